/*
 * Models an invoice whose header values (customer identity and address, status, barcode, linked
 * sale, norm data) live in the key/value store inherited from LMDocument, read with
 * getDataAsString and written with setData. Its lines are kept in the factures_contenu table.
 * Building an invoice from a client sets the status to brouillon, setInfosClient copies the
 * customer fields into the header, and setValidated moves the status to validee. Most document
 * hooks return fixed answers: no marketing-animation lines, no payments, no fidelity, no stock
 * update and no-op line-adding overloads, so lines come only from createLineFrom or
 * requestNewDocLineArticle. Printing goes through getDocWrapper.
 */
package fr.zalritia.core.model.document;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBCivilite;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBPays;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.WithBarCode;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.printer.wrappers.document.LMBDocumentWrapperNew;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

import org.json.JSONObject;

/**
 * The barcode contract stores its value in code_barre_facture. The NF norm hooks initNormeNFDatas
 * and validateNFDatas are empty; getNorme only reads back the stored norme JSON.
 */
public class LMBFacture extends LMDocument<LMBDocLineFacture> implements WithBarCode, NormeNFBehavior {

    public static final String FAC_SOURCE_TYPE = "FAC";
    public static final String PRIMARY = "id_facture";
    public static final String SQL_TABLE = "factures";
    public static final String UUID_FACTURE = "uuid_facture";
    public static final String REF_EXTERNE_FACTURE = "ref_externe_facture";
    public static final String REF_LMB_FACTURE = "ref_lmb_facture";
    public static final String FACTURE_STATUT = "facture_statut";
    public static final String CIVILITE = "civilite";
    public static final String NOM = "nom";
    public static final String PRENOM = "prenom";
    public static final String ORGANISATION_TYPE = "organisation_type";
    public static final String ORGANISATION = "organisation";
    public static final String ORGANISATION_LEGAL_ID = "organisation_legal_id";
    public static final String ORGANISATION_FISCAL_ID = "organisation_fiscal_id";
    public static final String CLIENT_REF_INTERNE = "client_ref_interne";
    public static final String ADRESSE = "adresse";
    public static final String CP = "cp";
    public static final String VILLE = "ville";
    public static final String PAYS = "pays";
    public static final String ID_PAYS = "id_pays";
    public static final String CAB_FACTURE = "code_barre_facture";
    public static final String BASE_CALCUL = "base_calcul";
    public static final String EVT_MODEL_NAME = "caisse_facture";
    /**
     * The sale link columns: uuid_vente is what getLinkedVente searches on, while date_vente and
     * code_barre_vente are only stored and read back as strings.
     */
    public static final String VENTE_UUID = "uuid_vente";
    public static final String DATE_VENTE = "date_vente";
    public static final String NORME = "norme";
    public static final String VENTE_CODE_BARRE = "code_barre_vente";

    /**
     * Rebuilds through the protected Parcel constructor. writeToParcel only delegates to the
     * parent, so all invoice state travels in the parent's parcel format.
     */
    public static final Parcelable.Creator<LMBFacture> CREATOR = new Parcelable.Creator<LMBFacture>() {
        @Override
        public LMBFacture createFromParcel(Parcel in) {
            return new LMBFacture(in);
        }

        @Override
        public LMBFacture[] newArray(int size) {
            return new LMBFacture[size];
        }
    };

    /**
     * Leaves the status column unset. getStatut then falls back to validee through
     * FactureStatus.get until setStatus is called.
     */
    public LMBFacture() {
    }

    public LMBFacture(Client client, LMBVendeur vendeur, RemisesInstanceObject remises, Date date, LMDocument.MODE_CALCUL modeCalcul, Long id_tarifarie) {
        super(client, vendeur, remises, date, modeCalcul, id_tarifarie);
        // Runs after the parent constructor, so a freshly built invoice always starts as a draft,
        // whatever the parent stored.
        this.setStatus(FactureStatus.brouillon);
    }

    /**
     * Calls the parent first, then overwrites or adds the invoice-specific header fields. Labels
     * for civility and country are resolved with the application context, not a caller context.
     */
    @Override
    protected void setInfosClient(Client client) {
        super.setInfosClient(client);
        this.setNom(client.getNom());
        this.setPrenom(client.getPrenom());
        // A null civility leaves any previous value in place. Otherwise the stored value is the
        // localised abbreviation, not an id.
        this.setCivilite(client.getCivilite(), CommonsCore.getContext());
        this.setAdresse(client.getAdresse());
        this.setCp(client.getCp());
        this.setVille(client.getVille());
        this.setPays(client.getPays(), CommonsCore.getContext());
        this.setOrganisation(client.getNom_organisation());
    }

    protected LMBFacture(Parcel in) {
        super(in);
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * The column list for the factures row. It mixes the constants above with literal names for
     * columns that have no constant in this class, such as seller, client, dates, totals and
     * signature.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, UUID_FACTURE, CAB_FACTURE, REF_LMB_FACTURE, REF_EXTERNE_FACTURE, FACTURE_STATUT, "id_vendeur", CIVILITE, PRENOM, NOM,
                ORGANISATION_TYPE, ORGANISATION, ORGANISATION_LEGAL_ID, ORGANISATION_FISCAL_ID, "id_client", CLIENT_REF_INTERNE, ADRESSE, CP, VILLE, PAYS, ID_PAYS, "date_saisie", "date_validation", "montant_ht",
                "montant_ttc", BASE_CALCUL, "detail_taxes", "montant_reglements", "detail_reglements", "codec_remise_globale", "signature_base64", NORME, DATE_VENTE, VENTE_UUID, VENTE_CODE_BARRE};
    }

    /**
     * Builds each line bound to this invoice's key and calculation mode, so lines parsed before
     * the invoice has a key carry whatever getKeyValue returns at that moment.
     */
    @Override
    public LMBMetaContent fromJsonObject(JSONObject jo) {
        return new LMBDocLineFacture(getKeyValue(), getModeCalcul(), jo);
    }

    @Override
    public String getHeaderTicketLib(Context context) {
        return CommonsCore.getResourceString(context, R.string.facture);
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    public String getCivilite() {
        return getDataAsString(CIVILITE);
    }

    public void setCivilite(LMBCivilite civilite, Context context) {
        if (civilite != null) {
            this.setData(CIVILITE, civilite.getAbrev(context));
        }
    }

    @Override
    public String getNomClient() {
        // Name comes first, then a space, then first name. If either getter returns null, string
        // concatenation writes the text null into the result.
        return getNom() + " " + getPrenom();
    }

    public String getNom() {
        return getDataAsString(NOM);
    }

    public void setNom(String nom) {
        this.setData(NOM, nom);
    }

    public String getPrenom() {
        return getDataAsString(PRENOM);
    }

    public void setPrenom(String prenom) {
        this.setData(PRENOM, prenom);
    }

    public void setAdresse(String adresse) {
        this.setData(ADRESSE, adresse);
    }

    public void setCp(String cp) {
        this.setData(CP, cp);
    }

    public void setVille(String ville) {
        this.setData(VILLE, ville);
    }

    /**
     * A null country changes nothing. The country id is always stored, but the label is written
     * only when the id differs from the configured store country. For example, if the configured
     * country id is 1, a country with id 1 keeps PAYS unchanged and sets ID_PAYS to 1.
     */
    public void setPays(LMBPays pays, Context context) {
        if (pays == null) return;
        if (pays.getKeyValue() != RoverCashVariableInstance.ROVERCASH_ID_COUNTRY.get()) {
            this.setData(PAYS, pays.getLib(context));
        }
        this.setData(ID_PAYS, pays.getKeyValue());
    }

    public void setOrganisation(String organisation) {
        this.setData(ORGANISATION, organisation);
    }

    public void setOrganisationType(String organisationType) {
        this.setData(ORGANISATION_TYPE, organisationType);
    }

    public void setOrganisationLegalId(String organisationId) {
        this.setData(ORGANISATION_LEGAL_ID, organisationId);
    }

    public void setOrganisationFiscalId(String organisationId) {
        this.setData(ORGANISATION_FISCAL_ID, organisationId);
    }

    public void setDateVente(String dateVente) {
        this.setData(DATE_VENTE, dateVente);
    }

    public String getDateVenteStr() {
        return getDataAsString(DATE_VENTE);
    }

    /**
     * Parses the stored string with the request date formatter. A ParseException is logged on the
     * vente logger and turned into null, so callers must handle a missing date.
     */
    @Nullable
    public Date getDateVente() {
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(getDateVenteStr());
        } catch (ParseException e) {
            Log_Dev.vente.w(LMBFacture.class, "getDateVente", e.getMessage());
            return null;
        }
    }

    /**
     * Lines live in factures_contenu, keyed by id_facture_contenu. They point back to the invoice
     * through id_facture and to a parent line through parent_id_facture_contenu.
     */
    @Override
    public String getContentTableName() {
        return "factures_contenu";
    }

    @Override
    public String getContentKeyName() {
        return "id_facture_contenu";
    }

    @Override
    public String getContentDocKeyRefName() {
        return PRIMARY;
    }

    @Override
    public String getContentParentKeyName() {
        return "parent_id_facture_contenu";
    }

    /**
     * No marketing-animation table or key, which matches manageAM returning false and createAMLine
     * returning null.
     */
    @Override
    public String getAMTableName() {
        return null;
    }

    @Override
    public String getAMKeyName() {
        return null;
    }

    @Override
    public String getRefColName() {
        return REF_LMB_FACTURE;
    }

    @Override
    public String getUuidCol() {
        return UUID_FACTURE;
    }

    @Override
    public String getSourceType() {
        return FAC_SOURCE_TYPE;
    }

    @Override
    public boolean manageAM() {
        return false;
    }

    @Override
    public String getStatusesColName() {
        return FACTURE_STATUT;
    }

    @Override
    public String getNumDoc() {
        return null;
    }

    @Override
    public boolean hasNumNote() {
        return false;
    }

    /**
     * The duplicate label embeds the invoice barcode in the duplicata_facture resource string.
     */
    @Override
    public String getDuplicataLabel(Context context) {
        return context.getString(R.string.duplicata_facture, this.getCodeBarre());
    }

    @Override
    public boolean hasDuplicataManagement() {
        return true;
    }

    @Override
    public String getNomFichier() {
        return null;
    }

    @Override
    public int getNbImprestion() {
        return 0;
    }

    @Override
    public boolean ticketForNF() {
        return false;
    }

    @Override
    public boolean acceptPayments() {
        return false;
    }

    @Override
    public boolean hasFidelityManagement() {
        return false;
    }

    @Override
    public String getModeCalculCol() {
        return BASE_CALCUL;
    }

    @Override
    public String getLibDoc(Context context, boolean isSigned) {
        return "";
    }

    @Override
    public List<DocumentOptions> getDocumentOptions() {
        return null;
    }

    /**
     * Every addDocLineStdImpl overload returns 0 without touching the document, so articles cannot
     * be added through the standard add path.
     */
    @Override
    public long addDocLineStdImpl(LMBArticle article, OnResultAddDocLine onResultAddDocLine) {
        return 0;
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal quantite, OnResultAddDocLine onResultAddDocLine) {
        return 0;
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal quantite, List listQuotaConsumedCaracs, OnResultAddDocLine onResultAddDocLine) {
        return 0;
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal quantite, @Nullable DetailPuObject detailPuObject, BigDecimal remiseUnitaireObject, String comment, OnResultAddDocLine onResultAddDocLine) {
        return 0;
    }

    @Override
    public long addDocLineStdImpl(SourceAddArticle source, LMBArticle article, BigDecimal quantite, @Nullable DetailPuObject detailPuObject, BigDecimal remiseUnitaireObject, String comment, OnResultAddDocLine onResultAddDocLine) {
        return 0;
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal quantite, @Nullable DetailPuObject detailPuObject, BigDecimal remiseUnitaireObject, long quotaEntreeDU, List listQuotaConsumedCaracs, OnResultAddDocLine onResultAddDocLine) {
        return 0;
    }

    @Override
    public AMDocLine createAMLine(JSONObject jo) {
        return null;
    }

    @Override
    public AMDocLine createAMLine(long id_doc, long id_doc_contenu, long parent_id_doc_contenu, JSONObject params) {
        return null;
    }

    /**
     * Only LMBDocLineStandard sources are copied. Any other line type yields null, which callers
     * must handle. The new line takes the source's article, TTC price, price detail, comment,
     * taxes, characteristics and line number, but uses nbToAdd as its quantity and this invoice's
     * tariff.
     */
    @Override
    LMBDocLineFacture createLineFrom(LMBDocLineWithCarac sourceLine, BigDecimal nbToAdd, int nbDecimalesQte) {
        if(sourceLine instanceof LMBDocLineStandard){
            LMBDocLineStandard sourceStandard = (LMBDocLineStandard)sourceLine;
            LMBDocLineFacture result = new LMBDocLineFacture(getKeyValue(), getModeCalcul(), sourceStandard.getArticle(),
                    sourceStandard.getPuTtc(), sourceStandard.getDetailPu(), nbToAdd, sourceStandard.getComment(), sourceStandard.getTaxes(), sourceStandard.getDocLineCaracs(), sourceStandard.getNumLine(),
                    getIdTarif());
            // Only unit, line and multi-line discounts are carried over. Other discount types on
            // the source line are dropped.
            result.setRemises(sourceStandard.duplicateRemise(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes));
            result.setQteNbDecimales(nbDecimalesQte);
            // Set after construction so the source label replaces whatever label the constructor
            // derived from the article.
            result.setLibelle(sourceLine.getLibelle());
            return result;
        }
        return null;
    }

    /**
     * Prices come from a DetailLineHelper built from the article, unit discount and tariff. The
     * line gets the article's taxes, an empty characteristic list and the next free line number.
     */
    @Override
    public LMBDocLineFacture requestNewDocLineArticle(LMBArticle article, BigDecimal quantite, DetailPuObject puObject, BigDecimal remiseUnitaire, String comment) {
        DetailLineHelper detail = new DetailLineHelper(article, remiseUnitaire, getIdTarif());
        return new LMBDocLineFacture(getKeyValue(), getModeCalcul(), article, detail, remiseUnitaire, comment, article.getTaxes(), new ArrayList<>(), getNextNumLine(), getIdTarif());
    }

    @Override
    public boolean updateStockOnValidationAllowed() {
        return false;
    }

    @Override
    public String getReference() {
        return getDataAsString(REF_LMB_FACTURE);
    }

    public void setStatus(FactureStatus status) {
        this.setData(FACTURE_STATUT, status);
    }

    @Override
    public void setCodeBarre(String codeBarre) {
        this.setData(CAB_FACTURE, codeBarre);
    }

    @Override
    public String getBarCodeColName() {
        return CAB_FACTURE;
    }

    /**
     * Type and id both come from the fac entry of the barcode index, which keeps them consistent
     * with getBarCodeColName.
     */
    @Override
    public String getBarCodeType() {
        return LMBCodeBarreIndex.CodeBarreTypes.fac.type;
    }

    @Override
    public String getIdBarCode() {
        return LMBCodeBarreIndex.CodeBarreTypes.fac.id;
    }

    @Override
    public String getCodeBarre() {
        return getDataAsString(CAB_FACTURE);
    }

    @Override
    public String getContactRefInterneCol() {
        return CLIENT_REF_INTERNE;
    }

    @Override
    public String getNicePrefix() {
        return "FACTURE-";
    }

    @Override
    public List<? extends withDisplayableLib> getPossiblesStatus() {
        return Arrays.asList(FactureStatus.values());
    }

    @Override
    public String getDisplayableLabel() {
        return CommonsCore.getResourceString(R.string.facture);
    }

    /**
     * Both checks go through getStatut, so an unset or unrecognised status counts as validated and
     * never as cancelled.
     */
    @Override
    public boolean isValidated() {
        return this.getStatut() == FactureStatus.validee;
    }

    @Override
    public boolean isCancelled() {
        return this.getStatut() == FactureStatus.annule;
    }

    @Override
    public FactureStatus getStatut() {
        return FactureStatus.get(getDataAsString(FACTURE_STATUT));
    }

    @Override
    public String getDisplayableStatut(Context context) {
        return getStatut().getName(context);
    }

    /**
     * The parent's validation runs before the status change, so the status flips to validee only
     * once that call returns.
     */
    @Override
    public void setValidated() {
        super.setValidated();
        setStatus(FactureStatus.validee);
    }

    /**
     * True as soon as one payment is related to the client. An empty payment list gives false.
     */
    @Override
    public boolean canAttachSignature() {
        for (Reglement reglement : getReglements().getList()){
            if (reglement.isRelatedToClient()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean canBePartiallyPaid() {
        return false;
    }

    @Override
    public void cancelDocument() {
        //Rien, pas possible d'annuler une facture.
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_FACTURE;
    }

    /**
     * The linked sale comes first and may be null, followed by this invoice. The list therefore
     * always holds two entries.
     */
    @Override
    public List<LMBAbstractDocument> getAllRelatedDocs() {
        List<LMBAbstractDocument> docList = new ArrayList<>();
        docList.add(getLinkedVente());//doc peut etre nul
        docList.add(this);
        return docList;
    }

    /**
     * Looks up the sale whose uuid_lm equals the stored uuid_vente, with the value inserted
     * directly into the where text.
     */
    public LMBVente getLinkedVente(){
        String uuid_vente = getDataAsString(VENTE_UUID);
        return UIFront.get(LMBVente.class, "uuid_lm='" + uuid_vente + "'", true);
    }

    public String getVenteCodeBarre(){
        return getDataAsString(VENTE_CODE_BARRE);
    }

    /**
     * Because getAllRelatedDocs always returns two entries, even when the sale is null, this is
     * always true.
     */
    @Override
    public boolean hasRelatedDocs() {
        return !getAllRelatedDocs().isEmpty();
    }

    @Override
    public String getDocTypeString() {
        return DocTypes.fac.name();
    }

    @Override
    public LMBCommande getCommande() {
        return null;
    }

    @Override
    public LMBWrapper.WrapperType getWrapperType() {
        return LMBWrapper.WrapperType.fac;
    }

    /**
     * The anonymous wrapper overrides the template choice: a template passed by the caller wins,
     * and otherwise the manager's invoice template is used.
     */
    @Override
    public DocumentWrapper getDocWrapper(LMBImpression.TypeImpressions type, boolean withDuplicata, int nbDuplicata, LMBImpressionTicketModele ticketModele) {
        return new LMBDocumentWrapperNew(this, type, withDuplicata, nbDuplicata, ticketModele) {
            @Override
            protected LMBImpressionTicketModele getTicketModele() {
                if(ticketModele != null){
                    return ticketModele;
                }
                return TicketModelManager.getInstance().getFactureModele();
            }
        };
    }

    @Override
    public void initNormeNFDatas(Context context) {}

    @Override
    public boolean printTva() {
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parses the norme column into JSON through GetterUtil.
     */
    @Override
    public JSONObject getNorme(){
        return GetterUtil.getJson(getDataAsString(NORME));
    }

    @Override
    public void validateNFDatas() {}

    @Override
    public void declencherArticlesEffets(LMBArticleEffetAssocie.Declenchement declenchement, ArticlesEffetsProcess.ListenerArticlesEffets onResult) {
    }

    /**
     * Each status holds a string resource id, which serves both as its displayed label and as its
     * identifiant.
     */
    public enum FactureStatus implements withDisplayableLib {
        brouillon(R.string.doc_state_brouillon), validee(R.string.doc_state_validated), annule(R.string.doc_state_cancel);

        private int id;

        FactureStatus(int id){
            this.id = id;
        }

        public String getName(Context context) {
            return CommonsCore.getResourceString(context, this.id);
        }

        @Override
        public int getIdentifiant() {
            return id;
        }

        @Override
        public String getDisplayableLib(Context context) {
            return getName(context);
        }

        /**
         * Any stored value that is not exactly a constant name, including null or empty, throws
         * inside valueOf and falls back to validee. For example, "BROUILLON" in capitals yields
         * validee, not brouillon.
         */
        public static FactureStatus get(String nomLib){
            try{
                return FactureStatus.valueOf(nomLib);
            }catch (Exception e) {
                return FactureStatus.validee;
            }
        }
    }

}
