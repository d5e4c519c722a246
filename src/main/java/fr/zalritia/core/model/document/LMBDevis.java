/*
 * Models a quote (devis) document on top of LMDocument, keeping its lifecycle status as an enum
 * value under "devis_statut" in the inherited data map. Constructors start it as ensaisie (draft).
 * validate moves it to encours. setAccepted, setRejected and setCancelled move it to valide,
 * refuse and annule, and all but setAccepted save at once. Lines are built as LMBDocLineDevis
 * bound to this document's key, and may only be removed while it is a draft. Related commandes and
 * ventes are reached through the link tables liaisons_devis_commandes and liaisons_devis_ventes.
 * The static factories copy another document's header, discounts and lines into a new saved devis.
 */
package fr.zalritia.core.model.document;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.remises.RemiseInstanceType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class LMBDevis extends LMDocument<LMBDocLineDevis> {

    /**
     * Key name that content lines use to point at their parent devis; it holds the same value as
     * PRIMARY.
     */
    public static final String CONTENT_DOC_KEY_REF_NAME = "id_devis";

    /**
     * Parcel rebuilding goes through the private Parcel constructor, which only delegates to the
     * superclass, and writeToParcel adds nothing, so all parcelled state belongs to the
     * superclass.
     */
    public static final Parcelable.Creator<LMBDevis> CREATOR = new Parcelable.Creator<LMBDevis>() {
        @Override
        public LMBDevis createFromParcel(Parcel in) {
            return new LMBDevis(in);
        }

        @Override
        public LMBDevis[] newArray(int size) {
            return new LMBDevis[size];
        }
    };

	public static final String LIBELLE = "devis";
    public static final String EVT_MODEL_NAME = "caisse_devis";
    public static final String DEV_SOURCE_TYPE = "DEV";
    public static final String SQL_TABLE = "devis";
    public static final String DEVIS_STATUS = "devis_statut";
    public static final String REF_DEVIS = "ref_devis";
    public static final String PRIMARY = "id_devis";

    /**
     * A payments object bound to this document is set before the status so that a fresh quote
     * starts as a draft with an empty payment set.
     */
    public LMBDevis() {
        super();
        setPayments(new Reglements(this));
        setData(DEVIS_STATUS, DevisStatut.ensaisie);
    }

    public LMBDevis(Client client, LMBVendeur vendeur, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        super(client, vendeur, date, modeCalcul, idTarif);
        setPayments(new Reglements(this));
        setData(DEVIS_STATUS, DevisStatut.ensaisie);
    }


    /**
     * super.setDatas runs first so that "detail_reglements" is read from the freshly loaded data;
     * the payments built by the constructor are then replaced by those parsed from that JSON.
     */
    @Override
    public void setDatas(HashMap<String, Object> lineData) {
        super.setDatas(lineData);
        setPayments(Reglements.fromJSON(this, getDataAsString("detail_reglements")));
    }

    /**
     * The new line takes the article's own taxes and default sale characteristics, the next free
     * line number and this document's tarif.
     */
    @Override
    public LMBDocLineDevis requestNewDocLineArticle(LMBArticle article, BigDecimal quantite, DetailPuObject detailPu, BigDecimal puDevise, String deviseTaux) {
        return new LMBDocLineDevis(getKeyValue() , getModeCalcul(), article, quantite, detailPu, puDevise, deviseTaux, article.getTaxes(), article.getDefaultVenteCaracs(), this.getNextNumLine(), getIdTarif());
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_DEVIS;
    }

    /**
     * Column names persisted for the header row; the uuid column name is supplied by the
     * superclass.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{"ref_devis", "ref_lmb", "ref_externe_1", "id_vendeur", "id_client", "nom_client",
                "date_saisie", "date_validation", "devis_statut", "montant_ht", "montant_ttc", "detail_taxes",
                "signature_base64", "note", "codec_remise_globale", "detail_fidelites", "id_tarif",
                "contact_ref_interne", getUuidCol(), "mode", "is_degrade", "details_actions_lmb", "client_uuid_lm"};
    }

    @Override
    public String getAMKeyName() {
        return "id_am_devis";
    }

    @Override
    public String getAMTableName() {
        return "am_devis";
    }

    @Override
    public String getContentKeyName() {
        return "id_devis_contenu";
    }

    @Override
    public String getContentParentKeyName() {
        // Yields "parent_id_devis_contenu", the column that links a content line to a parent
        // content line.
        return "parent_" + getContentKeyName();
    }

    @Override
    public String getContentTableName() {
        return "devis_contenu";
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    /**
     * Returns every commande linked to this devis through liaisons_devis_commandes;
     * getRelatedCommand uses the same table, constant and key pair, so the two must be kept in
     * step.
     */
    public List<LMBCommande> getAllRelatedCommandes() {
        return getLiaisons(new MultipleLiaison<>(ModelBridge.getInstance().newCommande(), "liaisons_devis_commandes", 3, "id_devis", "id_commande"));
    }

    /**
     * Returns a single linked commande, or null when there is none; hasRelatedDocs relies on that
     * null.
     */
    public LMBCommande getRelatedCommand(){
        return getLiaison(new UnitaryLiaison<LMBCommande>(new LMBCommande(), "liaisons_devis_commandes", 3, "id_devis", "id_commande"));
    }

    public List<LMBVente> getAllRelatedVentes() {
        return getLiaisons(new MultipleLiaison<>(ModelBridge.getInstance().newVente(), "liaisons_devis_ventes", 6, "id_devis", "id_vente"));
    }

    public LMBVente getRelatedVente(){
        return getLiaison(new UnitaryLiaison<LMBVente>(new LMBVente(), "liaisons_devis_ventes", 6, "id_devis", "id_vente"));
    }

    /**
     * Walks one hop through each linked commande and vente and gathers their related documents.
     * Only this devis itself is skipped, and nothing removes duplicates, so a document reached
     * through both a commande and a vente is listed twice.
     */
    @Override
    public List<LMBAbstractDocument> getAllRelatedDocs() {
        List<LMBAbstractDocument> ret = new ArrayList<>();
        // Documents linked through commandes and ventes, excluding this devis itself
        for (LMBCommande commande : getAllRelatedCommandes()) {
            for (LMBAbstractDocument doc : commande.getAllRelatedDocs()) {
                if (!(doc instanceof LMBDevis) || doc.getKeyValue() != getKeyValue()) {
                    ret.add(doc);
                }
            }
        }
        for (LMBVente vente:getAllRelatedVentes()) {
            for (LMBAbstractDocument doc : vente.getAllRelatedDocs()) {
                if (!(doc instanceof LMBDevis) || doc.getKeyValue() != getKeyValue()) {
                    ret.add(doc);
                }
            }
        }
        return ret;
    }

    @Override
    public boolean hasRelatedDocs() {
        // Only the commande link is checked, so a devis linked solely to a vente reports false
        // here even though getAllRelatedDocs may return documents.
        return getRelatedCommand() != null;
    }

    @Override
    public boolean canBePartiallyPaid() {
        return true;
    }

    @Override
    public boolean canAttachSignature() {
        return true;
    }

    /**
     * setCancelled already saves the annule status; saveAndSend then runs on the saved state.
     */
    @Override
    public void cancelDocument() {
        setCancelled();
        saveAndSend();
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        // Adds commande link rows keyed by this devis to the superclass's delete list; vente link
        // rows are not added here.
        List<LMBExtraDelete> ret = super.getExtraDeletes();
        ret.add(new LMBExtraDelete("liaisons_devis_commandes", "id_devis", getKeyValue()));
        return ret;
    }

    @Override
    public String getReference() {
        return getDataAsString("ref_devis");
    }

    @Override
    public String getHeaderTicketLib(Context context) {
        return CommonsCore.getResourceString(context, R.string.print_note);
    }

    @Override
    public String getDocTypeString() {
        return DocTypes.dev.name();
    }

    @Override
    public LMBWrapper.WrapperType getWrapperType() {
        return LMBWrapper.WrapperType.dev;
    }

    @Override
    public String getDisplayableLabel() {
        return CommonsCore.getResourceString(R.string.label_devis);
    }

    @Override
    public String getContentDocKeyRefName() {
        return CONTENT_DOC_KEY_REF_NAME;
    }

    @Override
    public String getLibDoc(Context context, boolean isTicketPrinting) {
        return "";
    }

    /**
     * Lines can only be removed while the devis is a draft; for a null line or any other status
     * nothing changes and null is returned. Standard lines go through removeDocLine, and if it
     * refuses, the method returns null before the database row is touched. Other lines are dropped
     * from the info lines. Prices are recomputed after the row is deleted.
     */
    @Override
    public LMBDocLine remove(LMBDocLine line, OnDeleteDocLineListener listener) {
        if(line != null && getStatut().equals(DevisStatut.ensaisie)) {
            if (line instanceof LMBDocLineStandard) {
                if (!removeDocLine((LMBDocLineDevis) line)) {
                    return null;
                }
            } else {
                getInfoLines().remove(line);
            }
            line.deleteRowInDatabase();
            updatePrices();
            return line;
        }
        return null;
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, OnResultAddDocLine onResultAddDocLine) {
        // Uses a quantity of exactly 1.
        return addDocLineStdImpl(article, new BigDecimal(1), onResultAddDocLine);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, OnResultAddDocLine onResultAddDocLine) {
        // DetailLineHelper derives the TTC unit price and the price detail from the article, the
        // quantity and this document's tarif, and both are handed to the inherited overload.
        DetailLineHelper dlh = new DetailLineHelper(article, qte, getIdTarif());
        return addDocLineStdImpl(article, dlh.getPuTtc(), dlh.getDetailPu(), qte, onResultAddDocLine);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, List<DocLineCarac> caracs, OnResultAddDocLine onResultAddDocLine) {
        DetailLineHelper dlh = new DetailLineHelper(article, qte, getIdTarif());
        // Uses an empty currency rate and the given characteristics, delegating to the
        // seven-argument overload below.
        return addDocLineStdImpl(article, dlh.getPuTtc(), dlh.getDetailPu(), qte, "", caracs, onResultAddDocLine);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, DetailPuObject detailPu, BigDecimal puDevise, long idParentLine, List<DocLineCarac> caracs, OnResultAddDocLine onResultAddDocLine) {
        // Builds the line with an empty currency rate and the given characteristics, then sets the
        // parent line id before the line is added.
        LMBDocLineDevis line = new LMBDocLineDevis(getKeyValue(), getModeCalcul(), article, qte, detailPu, puDevise, "", article.getTaxes(), caracs, this.getNextNumLine(), getIdTarif());
        line.setIdParentLine(idParentLine);
        return addDocLineStdImpl(line, onResultAddDocLine);
    }

    @Override
    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, DetailPuObject detailPu, BigDecimal puDevise, String deviseTaux, OnResultAddDocLine onResultAddDocLine) {
        // Uses the article's default sale characteristics, unlike the overload below, which takes
        // them from the caller.
        return addDocLineStdImpl(new LMBDocLineDevis(getKeyValue(), getModeCalcul(), article, qte, detailPu, puDevise, deviseTaux, article.getTaxes(), article.getDefaultVenteCaracs(), this.getNextNumLine(), getIdTarif()), onResultAddDocLine);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, DetailPuObject detailPu, BigDecimal puDevise, String deviseTaux, List<DocLineCarac> caracs, OnResultAddDocLine onResultAddDocLine) {
        return addDocLineStdImpl(new LMBDocLineDevis(getKeyValue(), getModeCalcul(), article, qte, detailPu, puDevise, deviseTaux, article.getTaxes(), caracs, this.getNextNumLine(), getIdTarif()), onResultAddDocLine);
    }

    @Override
    public long addDocLineStdImpl(SourceAddArticle sourceAddArticle, LMBArticle article, BigDecimal qte, DetailPuObject detailPu, BigDecimal puDevise, String deviseTaux, OnResultAddDocLine onResultAddDocLine) {
        // The source of the addition is not used; the call is the same as the overload without it.
        return addDocLineStdImpl(article, qte, detailPu, puDevise, deviseTaux, onResultAddDocLine);
    }

    /**
     * Marks the quote as refuse, not annule (which cancelDocument uses). setRejected already
     * saves, and the status is saved once more here.
     */
    @Override
    public void cancel() {
        super.cancel();
        setRejected();
        doSaveOrUpdate(true);
    }

    @Override
    public LMBMetaContent fromJsonObject(JSONObject jObject) {
        // Lines rebuilt from JSON are bound to this devis's key and calculation mode.
        return new LMBDocLineDevis(getKeyValue(), getModeCalcul(), jObject);
    }

    @Override
    public AMDocLine createAMLine(long idAM, long idDocContent, long idAMRef, JSONObject jObject) {
        return new AMDocLine.Devis(idAM, getKeyValue(), idDocContent, idAMRef, jObject);
    }

    @Override
    public AMDocLine createAMLine(JSONObject jObject) {
        return new AMDocLine.Devis(jObject);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getRefColName() {
        return REF_DEVIS;
    }

    @Override
    public String getNicePrefix() {
        return "DEV-";
    }

    @Override
    public boolean printTva() {
        return false;
    }

    /**
     * Only standard source lines are copied; any other kind yields null. The copy keeps the
     * article, price detail, comment, taxes, characteristics, line number and tarif. It duplicates
     * the source's unitaire, ligne and multilignes discounts and copies the libelle.
     */
    @Override
    LMBDocLineDevis createLineFrom(LMBDocLineWithCarac sourceLine, BigDecimal factor, int decimals) {
        if(sourceLine instanceof LMBDocLineStandard){
            LMBDocLineStandard srcLine = (LMBDocLineStandard) sourceLine;
            LMBDocLineDevis line = new LMBDocLineDevis(getKeyValue(), getModeCalcul(), srcLine.getArticle(), srcLine.getPuTtc(), srcLine.getDetailPu(), factor, srcLine.getComment(), srcLine.getTaxes(), srcLine.getDocLineCaracs(), srcLine.getNumLine(), srcLine.getIdTarif());
            line.setRemises(srcLine.duplicateRemise(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes));
            line.setLibelle(sourceLine.getLibelle());
            return line;
        }
        return null;
    }

    private LMBDevis(Parcel in) {
        super(in);
    }

    @Override
    public String getStatusesColName() {
        return "devis_statut";
    }

    @Override
    public void validate() {
        // The superclass validation runs first, then setValidated sets encours and saves.
        super.validate();
        setValidated();
    }

    /**
     * This sets encours, not valide, so isValidated stays false after validation until setAccepted
     * is called.
     */
    @Override
    public void setValidated() {
        super.setValidated();
        setData(DEVIS_STATUS, DevisStatut.encours);
        doSaveOrUpdate(true);
    }

    /**
     * Unlike setRejected and setCancelled, this does not save; the caller must persist the change.
     */
    public void setAccepted(){
        setData(DEVIS_STATUS, DevisStatut.valide);
    }

    public boolean isAccepted(){
        // Compares the stored text without regard to case, while getStatut needs an exact constant
        // name, so the two can disagree on a value such as "VALIDE".
        return StringUtils.equalsIgnoreCase(getDataAsString(DEVIS_STATUS), DevisStatut.valide.toString());
    }

    public void setRejected(){
        setData(DEVIS_STATUS, DevisStatut.refuse);
        doSaveOrUpdate(true);
    }

    public boolean isRejected(){
        return StringUtils.equalsIgnoreCase(getDataAsString(DEVIS_STATUS), DevisStatut.refuse.toString());
    }

    @Override
    public boolean isCancelled() {
        return getStatut() == DevisStatut.annule;
    }

    /**
     * Only IllegalArgumentException is caught, so a stored string that is not an exact constant
     * name gives a null status.
     */
    @Override
    public DevisStatut getStatut(){
        DevisStatut ret = null;
        try {
            ret = DevisStatut.valueOf(getDataAsString(DEVIS_STATUS));
        } catch (IllegalArgumentException ignored){}
        return ret;
    }

    @Override
    public String getDisplayableStatut(Context context) {
        // Uses the resource label of the parsed status.
        return getStatut().getName(context);
    }

    @Override
    public List<DevisStatut> getPossiblesStatus() {
        return Arrays.asList(DevisStatut.values());
    }

    @Override
    public boolean isValidated() {
        return getStatut() == DevisStatut.valide;
    }

    @Override
    public void setCancelled() {
        setData(DEVIS_STATUS, DevisStatut.annule);
        doSaveOrUpdate(true);
    }

    @Override
    public String getSourceType() {
        return DEV_SOURCE_TYPE;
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
    public boolean updateStockOnValidationAllowed() {
        return false;
    }

    @Override
    public ContentValues getContentValues() {
        // ref_devis is refreshed from getNiceId before the values are built, so the stored
        // reference follows the current nice id.
        setData("ref_devis", getNiceId());
        return super.getContentValues();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public void declencherArticlesEffets(LMBArticleEffetAssocie.Declenchement declenchement, ArticlesEffetsProcess.ListenerArticlesEffets listener) {
        // Quotes trigger no article effects; the listener is ended at once with an empty result.
        listener.onEnd(new ArticlesEffetsProcess.ResultArticleEffets());
    }

    @Override
    public List<DocumentOptions> getDocumentOptions() {
        // Options depend on the status. A draft offers only the global discount. encours and
        // valide both offer general options, sending and printing. annule and refuse offer only
        // general options.
        List<DocumentOptions> ret = new ArrayList<>();
        switch (getStatut()){
            case ensaisie:
                ret.add(DocumentOptions.REMISE_GLOBALE);
                break;
            case encours:
                ret.add(DocumentOptions.OPTIONS_GENERALES);
                ret.add(DocumentOptions.ENVOI);
                ret.add(DocumentOptions.IMPRESSION);
                break;
            case valide:
                ret.add(DocumentOptions.OPTIONS_GENERALES);
                ret.add(DocumentOptions.ENVOI);
                ret.add(DocumentOptions.IMPRESSION);
                break;
            case annule:
                ret.add(DocumentOptions.OPTIONS_GENERALES);
                break;
            case refuse:
                ret.add(DocumentOptions.OPTIONS_GENERALES);
                break;
        }
        return ret;
    }

    /**
     * Builds a devis dated now with the source's client, vendeur, calculation mode and tarif. It
     * copies the source's discounts, then its lines and info lines, enables saving and saves.
     */
    public static LMBDevis createDevisFrom(LMDocument doc){
        LMBDevis devis = new LMBDevis(doc.getClient(), doc.getVendeur(), Calendar.getInstance().getTime(), doc.getModeCalcul(), doc.getIdTarif());
        devis.setRemises(doc.getRemises());

        devis.addLinesFrom(doc);
        devis.setDocLineInfos(doc.getInfoLines());

        devis.enableSave(true);
        devis.doSaveOrUpdate(true);

        return devis;
    }

    public static LMBDevis transformIntoDevis(LMDocument doc){
        // createDevisFrom has already saved through doSaveOrUpdate, and save is then called once
        // more on the result.
        LMBDevis devis = createDevisFrom(doc);
        devis.save();
        return devis;
    }

    /**
     * The label ids differ from the constant names: encours shows the active sale label and annule
     * shows the cancelled label of another document type.
     */
    public enum DevisStatut implements withDisplayableLib{
        ensaisie(R.string.status_devis_brouillon), encours(R.string.status_vente_active), valide(R.string.status_devis_accepted),
        refuse(R.string.status_devis_rejected), annule(R.string.status_blc_cancelled);

        /**
         * String resource id, used both to load the label and as the value of getIdentifiant.
         */
        private int id;

        DevisStatut(int id) {
            this.id = id;
        }

        public String getName(Context context){
            return CommonsCore.getResourceString(context, id);
        }

        @Override
        public int getIdentifiant() {
            return id;
        }

        @Override
        public String getDisplayableLib(Context context) {
            return getName(context);
        }
    }
}
