/*
 * Writes the header row of a ticket or note: company identity from the settings, staff and
 * register codes, number of covers, operation and document types, line count, ticket status and a
 * first-print flag. The constructor gathers the company info and derives the cover count from the
 * order's characteristics. It also chooses the status from the active profile, sets a
 * SignatureTicket and records whether this is the first print. initContenu then emits one row in
 * insertion order. The part reports no signature and skips the last-line integrity check.
 */
package fr.zalritia.core.nf525.modele.fr.ticket;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.caracteristique.CommandeCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureTicket;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.GetterUtil;

import java.util.LinkedHashMap;

public class TicketEntete<T extends LMDocument & NormeNFBehavior> extends AbstractTicket<T> {

    public static final String FILE_NAME = "_Entete";
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Ticket" + FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_ticket_entete);
        }
    };

    public static final MultipleLabelsItem ITEM_NOTE = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return "Note" + FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_note_entete);
        }
    };

    /**
     * Company fields are read once at construction, in the same way as in NoteNF.
     */
    private String nomSociete;
    private String adresseSociete;
    private String cpSociete;
    private String villeSociete;
    private String paysSociete;
    private String siret;
    private String  nafSociete;
    private String  tvaSociete;

    /**
     * Number of covers from getNbClient, or 1 when the order does not carry it.
     */
    private long nbClients;
    private String statutTicket;

    private int nbImpression;

    public TicketEntete(Context context, T doc, boolean firstImpression){
        super(doc);
        loadCompanyInfo();
        nbClients = getNbClient(doc);
        // A demo profile gives nf_ticket_ecole, any other profile nf_ticket_normal.
        statutTicket = ProfileHolder.isActiveProfileDemo() ?
                CommonsCore.getResourceString(context, R.string.nf_ticket_ecole) :
                CommonsCore.getResourceString(context, R.string.nf_ticket_normal);
        // Built once the company data and status are set, from the id, previous signature and
        // timestamp available at this point.
        setSignatureNF(new SignatureTicket<>(doc, getIdFichier(), getLastSignature(), getGDH()));

        // L'impression est à 1 si c'est la premiere et 0 pour toutes les suivantes.
        // On n'a pas besoin d'avoir un vrai nombre mais juste de savoir si c'est la premiere impression ou pas dans la logique NF525.
        nbImpression = firstImpression ? 1 : 0;
    }

    private void loadCompanyInfo() {
        nomSociete = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_NAME);
        adresseSociete = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_ADDRESS);
        cpSociete = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_CP);
        villeSociete = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_CITY);
        paysSociete = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_COUNTRY);
        siret = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_SIRET);
        nafSociete = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_APE);
        tvaSociete = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.COMPANY_TVA);
    }

    @Override
    public String getNomFichier() {
        return docNF.getNomFichier() + FILE_NAME;
    }

    @Override
    public void initContenu() {
        // Insertion order defines the columns. Here GDH sits before TYPE_OP, unlike the note row,
        // so the column order differs between the two files.
        LinkedHashMap<String, Object> ligne = new LinkedHashMap<>();

        ligne.put(ConstantNF.ID.toString(), getIdFichier());
        ligne.put(ConstantNF.NUM_DOC.toString(), docNF.getNumDoc());
        ligne.put(ConstantNF.VERSION_LOGICIEL.toString(), getRcVersion());
        ligne.put(ConstantNF.NB_IMPRESSION.toString(), nbImpression);
        ligne.put(ConstantNF.NOM_SOCIETE.toString(), nomSociete);
        ligne.put(ConstantNF.ADRESSE.toString(), adresseSociete);
        ligne.put(ConstantNF.CP.toString(), cpSociete);
        ligne.put(ConstantNF.VILLE.toString(), villeSociete);
        ligne.put(ConstantNF.PAYS.toString(), paysSociete);
        ligne.put(ConstantNF.SIRET.toString(), siret);
        ligne.put(ConstantNF.APE.toString(), nafSociete);
        ligne.put(ConstantNF.NUM_TVA.toString(), tvaSociete);
        ligne.put(ConstantNF.CODE_VENDEUR.toString() ,getCodeVendeurs());
        ligne.put(ConstantNF.NOM_VENDEUR.toString() , getNomVendeur());
        ligne.put(ConstantNF.CODE_OPERATEUR.toString(), getCodeOperateur());
        ligne.put(ConstantNF.NOM_OPERATEUR.toString(), getNomOperateur());
        ligne.put(ConstantNF.CODE_CAISSE.toString(), getCodeCaisse());
        ligne.put(ConstantNF.NB_CLIENTS.toString(), nbClients);
        ligne.put(ConstantNF.GDH.toString(), getGDH());
        ligne.put(ConstantNF.TYPE_OP.toString(), getTypeOperation());
        ligne.put(ConstantNF.TYPE_DOC.toString(), getTypeDocument());
        ligne.put(ConstantNF.NB_LIGNES.toString(), getNbLignes());
        ligne.put(ConstantNF.STATUT_TICKET.toString(), statutTicket);

        ajouterLigne(ligne);
    }

    /**
     * Looks up the id of the characteristic whose reference matches ak_nombre_couverts, then
     * returns the value the order holds for it. A query result of -1 skips the scan. No matching
     * characteristic, or any exception while reading the order, falls back to 1. Example: if the
     * characteristic id is 12 and the order carries characteristic 12 with value 4, the result is
     * 4.
     */
    private long getNbClient(T doc){
        long res = 1;
        long carac_nb_couvert = GetterUtil.getLong(QueryExecutor.rawSelectValue("SELECT id_carac FROM caracs WHERE ref_carac LIKE 'ak_nombre_couverts'"));

        if(carac_nb_couvert != -1){
            try {
                // Reaching the order or its characteristic list may throw; the catch turns any
                // such failure into the default of 1.
                for (CommandeCarac c : doc.getCommande().getListOfCaracs()) {
                    if (c.getIdCarac() == carac_nb_couvert) {
                        // The first characteristic with the matching id wins, and any later ones
                        // with the same id are ignored.
                        return GetterUtil.getLong(c.getValue());
                    }
                }
            }catch (Exception e){
                return res;
            }
        }

        return res;
    }

    @Override
    public String getTypeOperation() {
        // Replaces the empty default of AbstractTicket with the operation type derived from the
        // document.
        return getTypeOperation(getDocNF());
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
