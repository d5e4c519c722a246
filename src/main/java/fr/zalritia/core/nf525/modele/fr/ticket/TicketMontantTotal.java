/*
 * Writes the total-amount part of a ticket or note: one row with the document number, the line
 * number from the MONTANT_TOTAL entry of mapNumLine, the HT and TTC amounts and the timestamp. As
 * with the other ticket parts, the file name is the document's name plus a suffix, and the part
 * reports no signature.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.printer.ticket_modele.param.InfoNfParam;
import fr.zalritia.core.utils.GetterUtil;

import java.util.LinkedHashMap;

public class TicketMontantTotal<T extends LMDocument & NormeNFBehavior> extends AbstractTicket<T> {

    public final static String FILE_NAME = "_Montant_Total";
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Ticket" + FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_ticket_montant_total);
        }
    };

    public static final MultipleLabelsItem ITEM_NOTE = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Note" + FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_note_montant_total);
        }
    };

    public TicketMontantTotal(T doc){
        super(doc);
    }

    /**
     * Requires setMapNumLine to have been called first; the value is the single line number of
     * this part.
     */
    public int getFirstNumLine(){
        return GetterUtil.getInt(mapNumLine.get(InfoNfParam.TypeLine.MONTANT_TOTAL));
    }

    @Override
    public void initContenu() {
        LinkedHashMap<String, Object> ligne = new LinkedHashMap<>();
        ligne.put(ConstantNF.ID.toString(), getIdFichier());
        ligne.put(ConstantNF.NUM_DOC.toString(), docNF.getNumDoc());
        ligne.put(ConstantNF.NUM_LIGNE.toString(), getFirstNumLine());
        // The amounts are stored as the document returns them, without the NF string formatting
        // that NoteNF applies.
        ligne.put(ConstantNF.MONTANT_HT.toString(), getDocNF().getMontantHT());
        ligne.put(ConstantNF.MONTANT_TTC.toString(), getDocNF().getMontantTTC());
        ligne.put(ConstantNF.GDH.toString(), getGDH());

        ajouterLigne(ligne);
    }

    @Override
    public String getNomFichier() {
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
