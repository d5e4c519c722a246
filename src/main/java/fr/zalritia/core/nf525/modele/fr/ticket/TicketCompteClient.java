/*
 * Writes the customer-account part of a ticket or note: one row linking the document to the
 * client's account, with the loyalty points earned and the client's current balance. The client
 * and the earned points are captured in the constructor. initContenu produces the row only for
 * LMBClient customers, so other clients add no row. The part reports no signature, and its
 * integrity check always passes.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.FideliteUtils;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.LinkedHashMap;

public class TicketCompteClient<T extends LMDocument & NormeNFBehavior> extends AbstractTicket<T> {

    private final static String FILE_NAME = "_Compte_Client";
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Ticket" + FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_ticket_compte_client);
        }
    };

    public static final MultipleLabelsItem ITEM_NOTE = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Note" + FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_note_compte_client);
        }
    };

    private Client client;
    /**
     * Points earned on this document, computed once at construction by
     * FideliteUtils.getNbPointsToWin.
     */
    private BigDecimal cumulPoints;

    public TicketCompteClient(T doc){
        super(doc);
        this.client = doc.getClient();
        this.cumulPoints = FideliteUtils.getNbPointsToWin(doc);
    }

    /**
     * Reads the CLIENT entry of mapNumLine, which setMapNumLine must have supplied beforehand.
     */
    public int getFirstNumLine(){
        return GetterUtil.getInt(mapNumLine.get(InfoNfParam.TypeLine.CLIENT));
    }

    @Override
    public void initContenu() {
        // The balance below needs the LMBClient type, so any other client, including null, adds no
        // row.
        if(client instanceof LMBClient) {
            LinkedHashMap<String, Object> ligne = new LinkedHashMap<>();
            ligne.put(ConstantNF.ID.toString(), getIdFichier());
            ligne.put(ConstantNF.NUM_DOC.toString(), docNF.getNumDoc());
            ligne.put(ConstantNF.NUM_LIGNE.toString(), getFirstNumLine());
            ligne.put(ConstantNF.MONTANT_TTC.toString(), getDocNF().getMontantTTC());
            ligne.put(ConstantNF.NUM_COMPTE_CLIENT.toString(), client.getKeyValue());
            ligne.put(ConstantNF.CUMUL_FIDELITE.toString(), cumulPoints);
            ligne.put(ConstantNF.SOLDE_FIDELITE.toString(), ((LMBClient) client).getNbFidelityPoints());
            ligne.put(ConstantNF.GDH.toString(), getGDH());

            ajouterLigne(ligne);
        }
    }

    @Override
    public String getNomFichier() {
        // The name is the document's file name followed by _Compte_Client.
        return docNF.getNomFichier() + FILE_NAME;
    }

    @Override
    public boolean checkLastLineIntegrite() {
        return true;
    }

    @Override
    public boolean hasSignature() {
        return false;
    }

}
