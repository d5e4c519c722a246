/*
 * Builds the single-row NF record for an order note, holding company identity, staff and register
 * codes, totals and a chained signature. The constructor reads the company settings once from
 * MappingManager and picks the ticket status from the active profile. It then creates a
 * SignatureTicket from the order, the file id, the previous signature and the timestamp.
 * initContenu later assembles the row in a fixed column order, hands it to the inherited signature
 * handling and appends it. ITEM exposes the file name and its localized label.
 */
package fr.zalritia.core.nf525.modele.fr.note;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.MultipleLabelsItem;
import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.nf525.ConstantNF;
import fr.zalritia.core.nf525.modele.fr.ModelNF;
import fr.zalritia.core.nf525.modele.fr.signature.SignatureTicket;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.utils.StringsUtils;

import java.util.LinkedHashMap;

public class NoteNF extends ModelNF<LMBCommande> {

    public static final String FILE_NAME = "NoteNF";
    public static final MultipleLabelsItem ITEM = new MultipleLabelsItem() {
        @Override
        public String getLabel() {
            return FILE_NAME;
        }

        @Override
        public String getDisplayableLabel(Context context) {
            return context.getString(R.string.nf_notes);
        }
    };

    /**
     * Company identity fields are filled once in the constructor, so later changes to the settings
     * do not reach an existing instance.
     */
    private String nomSociete;
    private String adresseSociete;
    private String cpSociete;
    private String villeSociete;
    private String paysSociete;
    private String siret;
    private String nafSociete;
    private String tvaSociete;
    /**
     * Always 1 for a note, whereas TicketEntete derives the same column from the order's cover
     * count.
     */
    private long nbClients;
    private String statutTicket;

    public NoteNF(Context context, LMBCommande doc){
        super(doc);
        loadCompanyInfo();
        nbClients = 1;
        // A demo profile yields the nf_ticket_ecole string and any other profile nf_ticket_normal;
        // the value ends up in the STATUT_TICKET column.
        statutTicket = ProfileHolder.isActiveProfileDemo() ?
                CommonsCore.getResourceString(context, R.string.nf_ticket_ecole) :
                CommonsCore.getResourceString(context, R.string.nf_ticket_normal);
        // Runs only after the fields above are set, and receives the id, last signature and
        // timestamp as they are returned at this point.
        setSignatureNF(new SignatureTicket<>(doc, getIdFichier(), getLastSignature(), getGDH()));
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
    public void initContenu() {
        // LinkedHashMap keeps insertion order, so the order of the put calls below is the column
        // order of the written row.
        LinkedHashMap<String, Object> ligne = new LinkedHashMap<>();

        ligne.put(ConstantNF.ID.toString(), getIdFichier());
        ligne.put(ConstantNF.NUM_DOC.toString(), docNF.getNumDoc());
        ligne.put(ConstantNF.VERSION_LOGICIEL.toString(), getRcVersion());
        ligne.put(ConstantNF.NB_IMPRESSION.toString(), getNbImpression());
        ligne.put(ConstantNF.NOM_SOCIETE.toString(), nomSociete);
        ligne.put(ConstantNF.ADRESSE.toString(), adresseSociete);
        ligne.put(ConstantNF.CP.toString(), cpSociete);
        ligne.put(ConstantNF.VILLE.toString(), villeSociete);
        ligne.put(ConstantNF.PAYS.toString(), paysSociete);
        ligne.put(ConstantNF.SIRET.toString(), siret);
        ligne.put(ConstantNF.APE.toString(), nafSociete);
        ligne.put(ConstantNF.NUM_TVA.toString(), tvaSociete);
        ligne.put(ConstantNF.CODE_VENDEUR.toString(), getCodeVendeurs());
        ligne.put(ConstantNF.NOM_VENDEUR.toString(), getNomVendeur());
        ligne.put(ConstantNF.CODE_OPERATEUR.toString(), getCodeOperateur());
        ligne.put(ConstantNF.NOM_OPERATEUR.toString(), getNomOperateur());
        ligne.put(ConstantNF.CODE_CAISSE.toString(), getCodeCaisse());
        ligne.put(ConstantNF.NB_CLIENTS.toString(), nbClients);
        ligne.put(ConstantNF.TYPE_OP.toString(), getTypeOperation());
        ligne.put(ConstantNF.TYPE_DOC.toString(), getTypeDocument());
        ligne.put(ConstantNF.NB_LIGNES.toString(), getNbLignes());
        ligne.put(ConstantNF.STATUT_TICKET.toString(), statutTicket);
        // The total is turned into a string through formatBigDecimalToStringNF, while the ticket
        // parts store the document amount unformatted.
        ligne.put(ConstantNF.MONTANT_TTC.toString(), StringsUtils.formatBigDecimalToStringNF(docNF.getMontantTTC()));
        ligne.put(ConstantNF.GDH.toString(), getGDH());
        // The cast requires the order to implement WithBarCode; the identifier combines its
        // bar-code number with the register code.
        ligne.put(ConstantNF.NUM_IDENTIFICATION.toString(), ((WithBarCode)docNF).getCodeBarreNumber() + getCodeCaisse());

        // Called after every field is in place and before the row is stored, so the signature
        // handling sees the complete row.
        manageSignature(ligne);

        ajouterLigne(ligne);
    }

    @Override
    public String getNomFichier() {
        return FILE_NAME;
    }

    @Override
    public String getTypeOperation() {
        return getTypeOperation(getDocNF());
    }

    /**
     * A note is always reported as printed once, whereas TicketEntete writes 0 for every print
     * after the first.
     */
    public int getNbImpression(){
        return 1;
    }

}
