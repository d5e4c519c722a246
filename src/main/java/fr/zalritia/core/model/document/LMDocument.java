/*
 * Base of the sales documents. Header values live in the inherited data map under the column-name
 * constants, and lines in a lazily loaded list of T. Global discounts, payments, price mode,
 * tariff and pending back-office actions are held in fields. setOtherDatas copies those fields
 * into the map and is called first by save, getContentValues, getParams and writeToParcel;
 * loadMetaDatas rebuilds them after loading or setDatas. Editing methods such as
 * addDocLineStdImpl, updateQtyOf and remove change the lines, call updatePrices to recompute line
 * amounts, the global discount and the stored totals, then persist through doSaveOrUpdate unless
 * enableSave(false) has suspended saving.
 */
package fr.zalritia.core.model.document;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.util.Base64;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.compta.Arrondis;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBImpression;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBReglements;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.nf525.Legislation;
import fr.zalritia.core.nf525.NormeNFBehavior;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.articles.EncaissementLibre;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.fidelity.fidelityDetails.DetailFidelite;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.utils.DocumentEditQteListener;
import fr.zalritia.core.model.utils.DocumentUtils;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;
import fr.zalritia.core.printer.wrappers.document.LMBDocumentWrapperNew;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.remises.Remise;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Document de vente (vente, commande, devis, facture...) : en-tête dans la table du document,
 * lignes dans sa table de contenu, remises globales, règlements et client.
 * <p>
 * Totaux : chaque ligne calcule son montant (prix, quantité, remises de ligne) ; le document
 * additionne les lignes, applique ses remises globales sur ce total et range montant_ht /
 * montant_ttc et le détail des taxes dans ses données.
 */
public abstract class LMDocument<T extends LMBDocLineStandard> extends LMBAbstractDocument<T> implements NormeNFBehavior, WithLmUuid {

    /**
     * Keys in the inherited data map, used as header column names; MONTANT_HT and MONTANT_TTC hold
     * the totals after global discounts, as written by computePrices.
     */
    public static final String ID_CLIENT = "id_client";
    public static final String NOM_CLIENT = "nom_client";
    public static final String ID_VENDEUR = "id_vendeur";
    public static final String DATE_SAISIE = "date_saisie";
    public static final String DATE_VALIDATION = "date_validation";
    public static final String MONTANT_HT = "montant_ht";
    public static final String MONTANT_TTC = "montant_ttc";
    public static final String MONTANT_REGLEMENTS = "montant_reglements";
    public static final String DETAIL_REGLEMENTS = "detail_reglements";
    public static final String DETAIL_TAXES = "detail_taxes";
    public static final String CODEC_REMISE_GLOBALE = "codec_remise_globale";
    public static final String DETAIL_FIDELITES = "detail_fidelites";
    public static final String ID_TARIF = "id_tarif";
    public static final String MODE = "mode";
    public static final String NOTE = "note";
    public static final String SIGNATURE = "signature_base64";
    public static final String DETAILS_ACTIONS_LMB = "details_actions_lmb";
    public static final String IS_DEGRADE = "is_degrade";
    public static final String CLIENT_UUID_LM = "client_uuid_lm";

    // ------------------------------------------------------------------ types

    public enum MODE_CALCUL {
        TTC, HT;

        /**
         * Relit le mode de calcul par défaut des documents dans la configuration.
         */
        public static MODE_CALCUL refresh() {
            return getDefault();
        }

        /**
         * Upper-cases the configured value so that "ht" maps to HT; any exception, such as an
         * unknown name, falls back to TTC.
         */
        public static MODE_CALCUL getDefault() {
            try {
                return valueOf(RoverCashVariableInstance.DOCUMENT_BASE_CALCUL.get().toUpperCase());
            } catch (Exception e) {
                return TTC;
            }
        }
    }

    /** Types of the documents, named as their printed wrappers (LMBWrapper.WrapperType): the print traces are matched on them. */
    public enum DocTypes {
        tic, cdc, dev, fac, blc, bdp
    }

    public enum DocumentOptions {
        OPTIONS_GENERALES, REMISE_GLOBALE, IMPRESSION, ENVOI
    }

    /**
     * Outcomes of setClient, which tests them in this order: DOC_VALIDATED, then CLIENT_NOT_ACTIF,
     * otherwise SUCCESS.
     */
    public enum ResultSetClient {
        SUCCESS, CLIENT_NOT_ACTIF, CLIENT_REFUSE, DOC_VALIDATED
    }

    /**
     * Used by remove(line, listener): onDeleted runs after each successful removal, then
     * onDeleteLastLine when no article line remains (info lines are not counted).
     */
    public interface OnDeleteDocLineListener {
        void onDeleteLastLine();

        default void onDeleted(LMBDocLine line) {
        }
    }

    /**
     * Origine de l'ajout d'un article : mode de saisie (scanné, saisi, catalogue) et valeur saisie.
     */
    public static class SourceAddArticle {
        public enum ModeSaisie { catalogue, scanned, saisie, recherche }

        /**
         * Intent extras written by add and read by get; the mode travels as its enum name.
         */
        private static final String EXTRA_MODE = "source_add_article_mode";
        private static final String EXTRA_VALEUR = "source_add_article_valeur";

        private ModeSaisie modeSaisie = ModeSaisie.catalogue;
        private String valeurSaisie = "";
        private String motifRecherche = "";

        public SourceAddArticle() {
        }

        public SourceAddArticle(ModeSaisie modeSaisie, String valeurSaisie) {
            this.modeSaisie = modeSaisie;
            // A null value is stored as an empty string, so getValeurSaisie never returns null.
            this.valeurSaisie = valeurSaisie == null ? "" : valeurSaisie;
        }

        public ModeSaisie getModeSaisie() {
            return modeSaisie;
        }

        public String getValeurSaisie() {
            return valeurSaisie;
        }

        public String getMotifRecherche() {
            return motifRecherche;
        }

        public void setMotifRecherche(String motif) {
            this.motifRecherche = motif == null ? "" : motif;
        }

        public static SourceAddArticle nonNull(SourceAddArticle source) {
            return source == null ? new SourceAddArticle() : source;
        }

        /**
         * Only mode and value are put in the intent; motifRecherche is not carried, so get always
         * rebuilds it empty.
         */
        public static void add(Intent intent, SourceAddArticle source) {
            SourceAddArticle s = nonNull(source);
            intent.putExtra(EXTRA_MODE, s.modeSaisie.name());
            intent.putExtra(EXTRA_VALEUR, s.valeurSaisie);
        }

        public static SourceAddArticle get(Intent intent) {
            // Without an intent or a mode extra, the default catalogue source is returned; a mode
            // string that is not a ModeSaisie name makes valueOf throw IllegalArgumentException.
            if (intent == null || !intent.hasExtra(EXTRA_MODE)) {
                return new SourceAddArticle();
            }
            return new SourceAddArticle(ModeSaisie.valueOf(intent.getStringExtra(EXTRA_MODE)), intent.getStringExtra(EXTRA_VALEUR));
        }
    }

    /**
     * Appel au back-office fait pendant la vente (porte-monnaie, avoirs) ; gardé dans le document
     * pour être rejoué quand il a échoué hors connexion.
     */
    public static class ActionLMB {
        public enum Type { PORTE_MONNAIE_ACTIVATION, PORTE_MONNAIE_TRANSACTION, AVOIR_CLIENT_GET }

        private final Type type;
        /**
         * Random for each action and serialized with it by toJSON.
         */
        private final String uuid;
        private final JSONObject params = new JSONObject();
        /**
         * Set only by LMDocument.setActionDegrade, which reaches this private field because the
         * class is nested.
         */
        private boolean degrade;

        public ActionLMB(Type type) {
            this.type = type;
            this.uuid = UUID.randomUUID().toString();
        }

        public Type getType() {
            return type;
        }

        public void addParam(String key, Object value) {
            // A JSONException, such as one for a non-finite double, is printed and that parameter
            // is skipped.
            try {
                params.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Goes through addParam key by key, so a key already present is overwritten; a null object
         * adds nothing.
         */
        public void addParams(JSONObject others) {
            if (others == null) {
                return;
            }
            java.util.Iterator<String> keys = others.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                addParam(key, others.opt(key));
            }
        }

        public boolean isDegrade() {
            return degrade;
        }

        /**
         * Package-private: setOtherDatas calls it to build the DETAILS_ACTIONS_LMB array.
         */
        JSONObject toJSON() {
            JSONObject json = new JSONObject();
            try {
                json.put("type", type.name());
                json.put("uuid", uuid);
                json.put("params", params);
                json.put("degrade", degrade);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    // ------------------------------------------------------------------ état

    protected List<T> contentList;
    /**
     * Filled in the same pass as contentList by selectContentLines.
     */
    protected List<LMBDocLineInfo> infoLines = new ArrayList<>();
    protected Client client;
    protected Reglements payments;
    /**
     * Global discounts, kept as JSON under CODEC_REMISE_GLOBALE and applied by computePrices.
     */
    protected RemisesInstanceObject remisesDoc = new RemisesInstanceObject.Doc();
    private MODE_CALCUL modeCalcul = MODE_CALCUL.TTC;
    /**
     * -1 until initNew sets it or loadMetaDatas reads ID_TARIF.
     */
    private long idTarif = -1;
    /**
     * When false, editing methods keep line changes in memory without inserting or updating rows,
     * and doSaveOrUpdate returns false; removals still delete existing rows.
     */
    private boolean saveEnabled = true;
    private final List<ActionLMB> actionsLMB = new ArrayList<>();
    /**
     * Kept out of the data map, so these values are neither saved nor sent.
     */
    private final HashMap<String, String> volatileDatas = new HashMap<>();
    /**
     * The three amounts are reset by each computePrices; totalAvantRemiseGlobaleTTC is the sum of
     * line TTC amounts before the global discount.
     */
    private BigDecimal remiseGlobaleTTC = BigDecimal.ZERO;
    private BigDecimal remiseGlobaleHT = BigDecimal.ZERO;
    private BigDecimal totalAvantRemiseGlobaleTTC = BigDecimal.ZERO;

    /**
     * A new document gets an empty line list, the current seller when a VendeurHolder exists, the
     * current time as entry date, the configured calculation mode and the default tariff.
     */
    public LMDocument() {
        super();
        initNew(null, VendeurHolder.getInstance() != null ? VendeurHolder.getInstance().getCurrent() : null, Calendar.getInstance().getTime(), MODE_CALCUL.getDefault(), null);
    }

    /**
     * Built from a loaded row: the fields are rebuilt from the map, and the client is left for
     * getClient to load.
     */
    public LMDocument(HashMap<String, Object> datas) {
        super(datas);
        loadMetaDatas();
    }

    public LMDocument(Client client, LMBVendeur vendeur, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        super();
        initNew(client, vendeur, date, modeCalcul, idTarif);
    }

    /**
     * Stores remises.copy() rather than the caller's object.
     */
    public LMDocument(Client client, LMBVendeur vendeur, RemisesInstanceObject remises, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        this(client, vendeur, date, modeCalcul, idTarif);
        if (remises != null) {
            remisesDoc = remises.copy();
        }
    }

    /**
     * The superclass restores the data map from the parcel, then loadMetaDatas rebuilds the fields
     * from it.
     */
    protected LMDocument(Parcel in) {
        super(in);
        loadMetaDatas();
    }

    /**
     * contentList and payments are created before setClient, whose updatePrices iterates the
     * lines; a null date means now and a null tariff takes the configured default.
     */
    private void initNew(Client client, LMBVendeur vendeur, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        contentList = new ArrayList<>();
        payments = new Reglements(this);
        this.modeCalcul = modeCalcul == null ? MODE_CALCUL.TTC : modeCalcul;
        this.idTarif = idTarif == null ? RoverCashVariableInstance.DEFAUT_ID_TARIF.get() : idTarif;
        setData(ID_VENDEUR, vendeur != null ? vendeur.getKeyValue() : 0L);
        setData(DATE_SAISIE, LMBDateFormatters.getFormatterForRequest().format(date == null ? Calendar.getInstance().getTime() : date));
        setData(MONTANT_HT, BigDecimal.ZERO);
        setData(MONTANT_TTC, BigDecimal.ZERO);
        if (client != null) {
            setClient(client, false);
        }
    }

    /**
     * Lit les champs du document depuis ses données (après chargement en base).
     */
    protected void loadMetaDatas() {
        try {
            // A blank MODE keeps the current mode; an unknown name falls back to TTC.
            if (StringUtils.isNotBlank(getDataAsString(MODE))) {
                modeCalcul = MODE_CALCUL.valueOf(getDataAsString(MODE));
            }
        } catch (IllegalArgumentException e) {
            modeCalcul = MODE_CALCUL.TTC;
        }
        if (hasData(ID_TARIF) && getData(ID_TARIF) != null) {
            idTarif = getDataAsLong(ID_TARIF);
        }
        // Discounts and payments are rebuilt from their JSON each time; client is reset so
        // getClient reloads it from ID_CLIENT.
        remisesDoc = RemisesInstanceObject.Doc.fromJSON(this, getDataAsJson(CODEC_REMISE_GLOBALE));
        payments = Reglements.fromJSON(this, getDataAsString(DETAIL_REGLEMENTS));
        client = null;
    }

    /**
     * Range les champs du document dans ses données avant l'enregistrement.
     */
    protected void setOtherDatas() {
        setData(MODE, modeCalcul.name());
        setData(ID_TARIF, idTarif);
        setData(CODEC_REMISE_GLOBALE, remisesDoc.toJSON().toString());
        if (payments != null) {
            setData(DETAIL_REGLEMENTS, payments.toJSON().toString());
            setData(MONTANT_REGLEMENTS, payments.getMontantReglements());
        }
        // DETAILS_ACTIONS_LMB is written only when actions exist, so an empty list leaves any
        // stored value in place.
        JSONArray actions = new JSONArray();
        for (ActionLMB action : actionsLMB) {
            actions.put(action.toJSON());
        }
        if (!actionsLMB.isEmpty()) {
            setData(DETAILS_ACTIONS_LMB, actions.toString());
        }
        // Called for its side effect: a blank uuid column is filled before the row is written.
        getLmUuid();
    }

    @Override
    public void setDatas(Map<String, Object> map) {
        // A map that is not a HashMap is copied into one, so the overload below also reloads the
        // fields.
        setDatas(map instanceof HashMap ? (HashMap<String, Object>) map : new HashMap<>(map));
    }

    public void setDatas(HashMap<String, Object> lineData) {
        super.setDatas(lineData);
        loadMetaDatas();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flushes the fields into the data map before the superclass writes the parcel; the Parcel
        // constructor reads them back through loadMetaDatas.
        setOtherDatas();
        super.writeToParcel(dest, flags);
    }

    // ------------------------------------------------------------------ description

    public abstract String getContentKeyName();

    public abstract String getContentParentKeyName();

    public abstract String getContentDocKeyRefName();

    public abstract String getAMTableName();

    public abstract String getAMKeyName();

    public abstract String getRefColName();

    public abstract String getStatusesColName();

    public abstract String getDocTypeString();

    public abstract String getNicePrefix();

    public abstract LMBWrapper.WrapperType getWrapperType();

    public abstract String getHeaderTicketLib(Context context);

    public abstract String getLibDoc(Context context, boolean courte);

    public abstract withDisplayableLib getStatut();

    public abstract T requestNewDocLineArticle(LMBArticle article, BigDecimal puTtc, DetailPuObject detailPu, BigDecimal qte, String comment);

    public abstract AMDocLine createAMLine(JSONObject jObject);

    public abstract AMDocLine createAMLine(long idAM, long idDocContent, long idAMRef, JSONObject jObject);

    /**
     * Factory used by addLinesFrom with the source line's quantity and its number of decimals; a
     * null result skips that line.
     */
    abstract T createLineFrom(LMBDocLineWithCarac sourceLine, BigDecimal factor, int decimals);

    @Override
    public String getUuidCol() {
        return "uuid_lm";
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return null;
    }

    @Override
    public String getLmUuid() {
        // getTypeObjectIdForLmUuid returns null here, so a random UUID is stored; a subclass
        // returning a type gets LMBUUID.generateUUID instead. Either way the value is created once
        // and then reused.
        if (StringUtils.isBlank(getDataAsString(getUuidCol()))) {
            setData(getUuidCol(), getTypeObjectIdForLmUuid() != null ? LMBUUID.generateUUID(this) : UUID.randomUUID().toString());
        }
        return getDataAsString(getUuidCol());
    }

    public String getSourceType() {
        return getDocTypeString().toUpperCase();
    }

    public String getModeCalculCol() {
        return MODE;
    }

    public String getContactRefInterneCol() {
        return "contact_ref_interne";
    }

    public String getDisplayableLabel() {
        return getDocTypeString();
    }

    public String getDisplayableDocType(Activity activity) {
        return getDisplayableLabel();
    }

    public String getDisplayableStatut(Context context) {
        withDisplayableLib statut = getStatut();
        return statut == null ? "" : statut.getDisplayableLib(context);
    }

    public List<? extends withDisplayableLib> getPossiblesStatus() {
        return new ArrayList<>();
    }

    /**
     * A new modifiable list on each call, so a subclass or caller can remove options from it.
     */
    public List<DocumentOptions> getDocumentOptions() {
        return new ArrayList<>(java.util.Arrays.asList(DocumentOptions.OPTIONS_GENERALES, DocumentOptions.REMISE_GLOBALE, DocumentOptions.IMPRESSION, DocumentOptions.ENVOI));
    }

    public boolean isVente() {
        return false;
    }

    public boolean isCommande() {
        return false;
    }

    public boolean isDevis() {
        // Decided by the concrete type instead of an overridden flag.
        return this instanceof LMBDevis;
    }

    public boolean isNote() {
        return false;
    }

    public boolean isOnTable() {
        return false;
    }

    public boolean acceptPayments() {
        return true;
    }

    public boolean canBePartiallyPaid() {
        return false;
    }

    public boolean canAttachSignature() {
        return false;
    }

    public boolean canDeleteReglements() {
        return true;
    }

    public boolean needSignatureForValidate() {
        return false;
    }

    public boolean manageAM() {
        // True as soon as a subclass names a marketing-animation table.
        return getAMTableName() != null;
    }

    public boolean hasFidelityManagement() {
        return true;
    }

    public boolean hasToBePrint() {
        return true;
    }

    public boolean printTva() {
        return true;
    }

    public boolean updateStockOnValidationAllowed() {
        return true;
    }

    public LMDocument getFinalDocumentToPrint() {
        return this;
    }

    public DocumentWrapper getDocWrapper(LMBImpression.TypeImpressions type, boolean withDuplicata, int nbDuplicata, LMBImpressionTicketModele ticketModele) {
        return new LMBDocumentWrapperNew(this, type, withDuplicata, nbDuplicata, ticketModele);
    }

    // ----- NF525

    @Override
    public String getDuplicataLabel(Context context) {
        return CommonsCore.getResourceString(context, R.string.duplicata) + " " + getReference();
    }

    @Override
    public String getNumDoc() {
        return getReference();
    }

    @Override
    public String getNomFichier() {
        // Type string and key joined by an underscore: a type "tic" with key 42 gives "tic_42".
        return getDocTypeString() + "_" + getKeyValue();
    }

    @Override
    public boolean hasNumNote() {
        return false;
    }

    @Override
    public boolean hasDuplicataManagement() {
        return true;
    }

    @Override
    public int getNbImprestion() {
        return getDataAsInt("nb_impressions");
    }

    @Override
    public boolean ticketForNF() {
        // Only sales count as NF tickets.
        return isVente();
    }

    /**
     * Données envoyées au back-office : l'entête et ses lignes (clé "contenu").
     */
    @Override
    public Map<String, Object> getMapForEDI() {
        // Each line contributes its own EDI sub-map in list order; the uuid is set explicitly so
        // it is present even when no save has happened yet.
        Map<String, Object> map = super.getMapForEDI();
        List<Map<String, Object>> lines = new ArrayList<>();
        for (T line : getContentList()) {
            lines.add(line.getSubMapForEDI());
        }
        map.put("contenu", lines);
        map.put(getUuidCol(), getLmUuid());
        return map;
    }

    @Override
    public JSONObject getNorme() {
        return getDataAsJson("norme");
    }

    public void initNormeNFDatas(Context context) {
    }

    /**
     * Signature et codes de la norme posés sur le document validé (législation active).
     */
    public void validateNFDatas() {
        if (Legislation.isActive()) {
            Legislation.getInstance().validateNFDatas(this);
        }
    }

    /**
     * Commande d'origine du document (une vente tirée d'une commande), sinon null.
     */
    public LMBCommande getCommande() {
        return null;
    }

    /**
     * Lignes du ticket telles qu'enregistrées dans le document, sinon telles qu'imprimées la
     * première fois (trace d'impression) : le duplicata les reproduit. Vide avant toute impression.
     */
    public JSONArray getTicketJSON() {
        // The query takes the print trace with the lowest positive print count for this document's
        // key and wrapper type; with no such trace, or with malformed JSON in it, the stored
        // (empty) array is returned.
        JSONArray ticket = getDataAsJsonArray("ticket");
        if (ticket.length() > 0) {
            return ticket;
        }
        try (android.database.Cursor c = DatabaseMaster.getInstance().getDatabase().rawQuery("SELECT " + LMBImpression.IMPRIME + " FROM " + LMBImpression.SQL_TABLE
                        + " WHERE " + LMBImpression.ID_OBJET + " = ? AND " + LMBImpression.TYPE_OBJET + " = ? AND " + LMBImpression.NB_IMPRESSION + " > 0 ORDER BY " + LMBImpression.NB_IMPRESSION + " LIMIT 1",
                new String[]{String.valueOf(getKeyValue()), getWrapperType().name()})) {
            return c.moveToFirst() ? new JSONArray(c.getString(0)) : ticket;
        } catch (JSONException e) {
            return ticket;
        }
    }

    // ------------------------------------------------------------------ références

    public String getReference() {
        return getDataAsString(getRefColName());
    }

    public String getNiceId() {
        return generateNiceId(this, getKeyValue());
    }

    public static String generateNiceId(LMDocument doc, long id) {
        // Zero-pads the id to six digits with Locale.ROOT: prefix "T" and id 42 give "T000042",
        // and an id of 1234567 keeps all seven digits.
        return doc.getNicePrefix() + String.format(java.util.Locale.ROOT, "%06d", id);
    }

    public String getCodeBarre() {
        return getDataAsString("code_barre");
    }

    /**
     * Le code barre d'un document annulé reçoit le préfixe d'annulation pour ne plus être retrouvé
     * par une lecture de ticket.
     */
    public void updateCodeBarre() {
        String code = getCodeBarre();
        // A code already starting with "A" is left alone, so a second call adds no second prefix;
        // a blank code is untouched.
        if (StringUtils.isNotBlank(code) && !code.startsWith("A")) {
            setData("code_barre", "A" + code);
        }
    }

    public String getCaisseRefInterne() {
        return RoverCashVariableInstance.CAISSE_ID.get();
    }

    public boolean isSameAs(LMDocument other) {
        // Compares the concrete class and the key only, not the content.
        return other != null && other.getClass() == getClass() && other.getKeyValue() == getKeyValue();
    }

    public static LMDocument getDocumentByIdAndType(long id, String type) {
        // A blank instance of the type supplies the class to load; when DocumentUtils returns no
        // instance for the type string, null is returned.
        LMDocument doc = DocumentUtils.docTypeToBlankDocument(type);
        if (doc == null) {
            return null;
        }
        return (LMDocument) UIFront.getById(doc.getClass(), id);
    }

    // ------------------------------------------------------------------ calcul

    public MODE_CALCUL getModeCalcul() {
        return modeCalcul;
    }

    public void setModeCalcul(MODE_CALCUL modeCalcul) {
        this.modeCalcul = modeCalcul;
    }

    public long getIdTarif() {
        return idTarif;
    }

    /**
     * Change le tarif du document et remet au prix de ce tarif les lignes dont le prix n'a pas été
     * saisi à la main.
     */
    public void setIdTarif(long idTarif) {
        if (this.idTarif == idTarif) {
            return;
        }
        this.idTarif = idTarif;
        for (T line : getContentList()) {
            // A line follows the new tariff only when its unit price still equals the price in its
            // detail: a line at 10.00 with detail 10.00 is repriced, while one changed by hand to
            // 8.00 keeps 8.00. compareTo ignores scale, so 10.0 and 10.00 count as equal.
            if (line.getArticle() != null && line.getDetailPu() != null && line.getPuTtc().compareTo(line.getDetailPu().getPuTtc()) == 0) {
                line.setIdTarif(idTarif);
                line.refreshPuFromArticle();
                // Only rows that already exist are rewritten here; newer lines are written by
                // their own insert.
                if (line.getKeyValue() > 0 && saveEnabled) {
                    line.updateRowInDatabase();
                }
            }
        }
        updatePrices();
    }

    /**
     * Recalcule les lignes, applique les remises globales et range les totaux.
     */
    public void updatePrices() {
        // le détail des taxes (TVAResume) relit les remises globales : pas de recalcul imbriqué
        if (updatingPrices) {
            return;
        }
        // Reset in finally so that an exception in computePrices does not block every later
        // recalculation.
        updatingPrices = true;
        try {
            computePrices();
        } finally {
            updatingPrices = false;
        }
    }

    /**
     * Reentrancy guard for updatePrices; true only while computePrices runs.
     */
    private transient boolean updatingPrices;

    private void computePrices() {
        BigDecimal totalTtc = BigDecimal.ZERO;
        BigDecimal totalHt = BigDecimal.ZERO;
        // computeMontants refreshes each line before its amounts are summed.
        for (T line : getContentList()) {
            line.computeMontants();
            totalTtc = totalTtc.add(line.getMontantTtc());
            totalHt = totalHt.add(line.getMontantHt());
        }
        totalAvantRemiseGlobaleTTC = totalTtc;
        boolean ttc = modeCalcul != MODE_CALCUL.HT;
        BigDecimal base = ttc ? totalTtc : totalHt;
        // The ratio converts the global discount from the base to the other side: in TTC mode it
        // is HT/TTC, in HT mode TTC/HT, and 1 when the TTC total is zero. With lines at 120 TTC
        // and 100 HT, TTC mode gives about 0.8333, so a 12 TTC discount becomes about 10.00 HT,
        // and the stored totals are 108 TTC and 90 HT.
        BigDecimal ratio = totalTtc.signum() == 0 ? BigDecimal.ONE : (ttc ? Arrondis.divide(totalHt, totalTtc) : Arrondis.divide(totalTtc, totalHt));
        // The global discounts are applied to the chosen base with a quantity of one; the returned
        // amount is the discount, which is subtracted from both totals below.
        BigDecimal remise = remisesDoc.apply(RemiseInstanceType.globale, base, BigDecimal.ONE, ttc, ratio);
        if (ttc) {
            remiseGlobaleTTC = Maths.arrondi(remise);
            remiseGlobaleHT = Maths.arrondi(remise.multiply(ratio));
        } else {
            remiseGlobaleHT = Maths.arrondi(remise);
            remiseGlobaleTTC = Maths.arrondi(remise.multiply(ratio));
        }
        setData(MONTANT_TTC, Maths.arrondi(totalTtc.subtract(remiseGlobaleTTC)));
        setData(MONTANT_HT, Maths.arrondi(totalHt.subtract(remiseGlobaleHT)));
        // Written last, so the tax detail is built from the totals and global discount just
        // computed.
        setData(DETAIL_TAXES, getDetailTaxes().toString());
    }

    private JSONArray getDetailTaxes() {
        // One object per VAT summary, with rate, base HT and tax amount as plain strings (no
        // exponent); a summary without VAT gets the rate "0".
        JSONArray array = new JSONArray();
        for (fr.zalritia.core.compta.TVAResume resume : fr.zalritia.core.compta.TVAResume.getListOfTvaResume(this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("taux", resume.getTva() == null ? "0" : resume.getTva().getTvaValue().toPlainString());
                json.put("base_ht", resume.getBaseHT().toPlainString());
                json.put("montant", resume.getTvaAmt().toPlainString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(json);
        }
        return array;
    }

    public BigDecimal getMontantTTC() {
        // Recomputes only when the total is missing, so a stored total is returned as is; the
        // editing methods call updatePrices themselves.
        if (!hasData(MONTANT_TTC) || getData(MONTANT_TTC) == null) {
            updatePrices();
        }
        return getDataAsBigDecimal(MONTANT_TTC);
    }

    public BigDecimal getMontantHT() {
        if (!hasData(MONTANT_HT) || getData(MONTANT_HT) == null) {
            updatePrices();
        }
        return getDataAsBigDecimal(MONTANT_HT);
    }

    public BigDecimal getMontant() {
        // The total that matches the document's calculation mode.
        return modeCalcul == MODE_CALCUL.HT ? getMontantHT() : getMontantTTC();
    }

    public void setMontantTTC(BigDecimal montant) {
        setData(MONTANT_TTC, montant);
    }

    public void setMontantHT(BigDecimal montant) {
        setData(MONTANT_HT, montant);
    }

    /**
     * Total avant (avecGlobales = false) ou après remises globales, TTC ou HT.
     */
    public BigDecimal getMontantWithGlobales(boolean avecGlobales, boolean ttc) {
        // Before global discounts, TTC is the saved sum of the lines, and HT is rebuilt as stored
        // HT plus the HT discount. With 120/100 and a 12 TTC discount, (false, true) gives 120 and
        // (false, false) gives 90 + 10 = 100.
        updatePrices();
        if (avecGlobales) {
            return ttc ? getMontantTTC() : getMontantHT();
        }
        return ttc ? totalAvantRemiseGlobaleTTC : getMontantHT().add(remiseGlobaleHT);
    }

    /**
     * Part (de 0 à 1) du total des lignes retirée par les remises globales.
     */
    public BigDecimal getRemiseMontantApplique() {
        updatePrices();
        if (totalAvantRemiseGlobaleTTC.signum() == 0) {
            return BigDecimal.ZERO;
        }
        // Ten decimals, HALF_UP: a 12 discount on 120 gives 0.1000000000; a zero total returns
        // zero instead of dividing by it.
        return remiseGlobaleTTC.divide(totalAvantRemiseGlobaleTTC, 10, RoundingMode.HALF_UP);
    }

    /**
     * Remises des lignes et du document, TTC.
     */
    public BigDecimal getTotalRemiseApplied() {
        updatePrices();
        // The global TTC discount plus the TTC discount of each line.
        BigDecimal total = remiseGlobaleTTC;
        for (T line : getContentList()) {
            total = total.add(line.getTotalRemiseAmtTTC());
        }
        return total;
    }

    public boolean haveRemise() {
        // Document-level discounts are checked first, then any line carrying one.
        if (!remisesDoc.isEmpty()) {
            return true;
        }
        for (T line : getContentList()) {
            if (line.haveRemise()) {
                return true;
            }
        }
        return false;
    }

    public BigDecimal getNbArticles(boolean onlyPositive) {
        BigDecimal nb = BigDecimal.ZERO;
        for (T line : getContentList()) {
            // Lines whose isComposant is true are skipped, and onlyPositive drops negative
            // quantities: quantities 2 and -1 plus a component of 1 give 1, or 2 with
            // onlyPositive.
            if (line.isComposant()) {
                continue;
            }
            if (!onlyPositive || line.getQuantity().signum() > 0) {
                nb = nb.add(line.getQuantity());
            }
        }
        return nb;
    }

    public int selectNbArticlesPositiveQte() {
        // intValue truncates: 2.5 articles give 2.
        return getNbArticles(true).intValue();
    }

    // ------------------------------------------------------------------ remises globales

    public RemisesInstanceObject getRemiseInstances() {
        return remisesDoc;
    }

    public void setRemisesInstanceObject(RemisesInstanceObject remises) {
        // null is replaced by an empty document discount set, so computePrices always has an
        // object to apply.
        this.remisesDoc = remises == null ? new RemisesInstanceObject.Doc() : remises;
        updatePrices();
    }

    public List<Remise> getRemises() {
        return remisesDoc.get(RemiseInstanceType.globale);
    }

    @SuppressWarnings("unchecked")
    public <R extends Remise> List<R> getRemises(Remise.Origine origine) {
        List<R> ret = new ArrayList<>();
        for (Remise remise : remisesDoc.get(RemiseInstanceType.globale)) {
            if (remise.getRaison() == origine) {
                ret.add((R) remise);
            }
        }
        return ret;
    }

    public void setRemises(List<Remise> remises) {
        // Replaces only the global discounts, adding each one's getCopie() rather than the
        // caller's object.
        remisesDoc.clear(RemiseInstanceType.globale);
        for (Remise remise : remises) {
            remisesDoc.add(RemiseInstanceType.globale, remise.getCopie());
        }
        updatePrices();
    }

    /**
     * Ajoute une remise globale au document.
     */
    public void addRemise(Remise remise) {
        // Unlike setRemises, stores the given instance itself, then recomputes and saves the
        // header.
        remisesDoc.add(RemiseInstanceType.globale, remise);
        updatePrices();
        doSaveOrUpdate();
    }

    public void removeRemise(Remise remise) {
        remisesDoc.remove(RemiseInstanceType.globale, remise);
        updatePrices();
        doSaveOrUpdate();
    }

    public void addRemiseToLine(LMBDocLineStandard line, Remise remise) {
        // The line's row is rewritten only if it already has a key; the document is then
        // recomputed and saved.
        line.addRemise(RemiseInstanceType.ligne, remise);
        if (line.getKeyValue() > 0 && saveEnabled) {
            line.updateRowInDatabase();
        }
        updatePrices();
        doSaveOrUpdate();
    }

    public void addRemisesToLines(HashMap<LMBDocLineStandard, Remise> remises) {
        for (Map.Entry<LMBDocLineStandard, Remise> entry : remises.entrySet()) {
            // Stored as multi-line discounts, each on its own line; rows with a key are rewritten
            // before a single recomputation.
            entry.getKey().addRemise(RemiseInstanceType.multilignes, entry.getValue());
            if (entry.getKey().getKeyValue() > 0 && saveEnabled) {
                entry.getKey().updateRowInDatabase();
            }
        }
        updatePrices();
        doSaveOrUpdate();
    }

    // ------------------------------------------------------------------ client et vendeur

    public long getIdClient() {
        return getDataAsLong(ID_CLIENT);
    }

    public Client getClient() {
        // Loaded once from ID_CLIENT and kept; an id of 0 or less gives null.
        if (client == null && getIdClient() > 0) {
            client = UIFront.getById(LMBClient.class, getIdClient());
        }
        return client;
    }

    /**
     * Rattache le client au document (nom, tarif du client, remise de sa catégorie) ; un client
     * inactif est refusé, un document déjà validé ne change plus de client.
     */
    public ResultSetClient setClient(Client client, boolean montrerMessages) {
        if (isValidated()) {
            return ResultSetClient.DOC_VALIDATED;
        }
        if (client != null && !client.isActif()) {
            return ResultSetClient.CLIENT_NOT_ACTIF;
        }
        this.client = client;
        // Clearing sets the id to 0 and empties name and uuid, so getClient then returns null; the
        // contact reference column keeps its value because setInfosClient is not called.
        if (client == null) {
            setData(ID_CLIENT, 0L);
            setData(NOM_CLIENT, "");
            setData(CLIENT_UUID_LM, "");
        } else {
            setData(ID_CLIENT, client.getKeyValue());
            // The ticket is named after the client (a row read from the directory fills only the datas).
            String nom = client.getDisplayableName();
            setData(NOM_CLIENT, StringUtils.isNotBlank(nom) ? nom : Client.getDisplayableName(client.getAllDatas()));
            setData(CLIENT_UUID_LM, client.getLmUuid());
            setInfosClient(client);
        }
        // Totals are recomputed after each successful change.
        updatePrices();
        return ResultSetClient.SUCCESS;
    }

    public void setClient(Client client) {
        setClient(client, true);
    }

    protected void setInfosClient(Client client) {
        setData(getContactRefInterneCol(), client.getRef_interne());
    }

    /**
     * Client désigné par son uuid LM (document reçu du back-office) ; inconnu de la caisse, seul
     * l'uuid est gardé.
     */
    public void initClientByUuid(String uuid) {
        Client found = fr.zalritia.core.model.clients.ClientUtils.getClientByUUID(uuid);
        if (found != null) {
            setClient(found, false);
        } else {
            setData(CLIENT_UUID_LM, uuid);
        }
    }

    public void setMagasin(String refMagasin) {
        setData("ref_magasin", refMagasin);
    }

    public void removeCurrentClient() {
        setClient(null, false);
    }

    public String getNomClient() {
        return getDataAsString(NOM_CLIENT);
    }

    public void setNomClient(String nom) {
        setData(NOM_CLIENT, nom);
    }

    public String getClientName(Context context) {
        // The stored name comes first, otherwise the loaded client's getNom; the result is never
        // null.
        String nom = getNomClient();
        if (StringUtils.isBlank(nom) && getClient() != null) {
            nom = getClient().getNom();
        }
        return nom == null ? "" : nom;
    }

    public String getClientUuidLm() {
        return getDataAsString(CLIENT_UUID_LM);
    }

    public String getContactRefInterne() {
        return getDataAsString(getContactRefInterneCol());
    }

    /**
     * Identifiant du client pour les conditions : sa référence interne, sinon son id.
     */
    public String getClientIdentifier() {
        // Reference "C12" gives "C12"; a blank reference with client id 34 gives "34"; neither
        // gives "".
        String ref = getContactRefInterne();
        return StringUtils.isNotBlank(ref) ? ref : (getIdClient() > 0 ? String.valueOf(getIdClient()) : "");
    }

    public long getIdVendeur() {
        return getDataAsLong(ID_VENDEUR);
    }

    public LMBVendeur getVendeur() {
        // Reads the seller from the database on each call.
        return getIdVendeur() > 0 ? UIFront.getById(LMBVendeur.class, getIdVendeur()) : null;
    }

    public void setVendeur(LMBVendeur vendeur) {
        setData(ID_VENDEUR, vendeur == null ? 0L : vendeur.getKeyValue());
    }

    public List<DetailFidelite> getDetailsFidelite() {
        return DetailFidelite.fromJSONArray(getDataAsJsonArray(DETAIL_FIDELITES));
    }

    /**
     * Points de fidélité consommés par les remises fidélité du document.
     */
    public BigDecimal getNbUsedPoints() {
        // Sums getUsedPoints over the details parsed from DETAIL_FIDELITES.
        BigDecimal points = BigDecimal.ZERO;
        for (DetailFidelite detail : getDetailsFidelite()) {
            points = points.add(detail.getUsedPoints());
        }
        return points;
    }

    // ------------------------------------------------------------------ lignes

    @Override
    protected String getContentRequest() {
        // The key is concatenated as a number, and rows come back ordered by the content key
        // column.
        return "SELECT * FROM " + getContentTableName() + " WHERE " + getContentDocKeyRefName() + " = " + getKeyValue()
                + " ORDER BY " + getContentKeyName();
    }

    /**
     * Relit les lignes du document en base (lignes d'articles et lignes d'information).
     */
    @SuppressWarnings("unchecked")
    public void selectContentLines() {
        // Both lists are reset first, so an unsaved document (key of 0 or less) gets empty lists
        // without a query.
        contentList = new ArrayList<>();
        infoLines = new ArrayList<>();
        if (getKeyValue() <= 0) {
            return;
        }
        for (HashMap<String, Object> row : QueryExecutor.rawSelect(getContentRequest())) {
            JSONObject json = new JSONObject(row);
            // Info rows are recognized by LMBDocLineInfo.isInfoLine; other rows go through
            // fromJsonObject and are kept only as standard lines, attached to this document.
            if (LMBDocLineInfo.isInfoLine(json)) {
                infoLines.add(new LMBDocLineInfo(this, json));
                continue;
            }
            LMBMetaContent line = fromJsonObject(json);
            if (line instanceof LMBDocLineStandard) {
                ((LMBDocLineStandard) line).setDocument(this);
                contentList.add((T) line);
            }
        }
    }

    /**
     * Lu en base : ses lignes sont celles de la base, lues à la demande (un document fait par son
     * constructeur sans argument part d'une liste vide).
     */
    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();
        // Drops any list held in memory, so the next getContentList reads this document's rows.
        contentList = null;
    }

    @Override
    public List<T> getContentList() {
        // null triggers a database read on first access.
        if (contentList == null) {
            selectContentLines();
        }
        return contentList;
    }

    public List<T> getContentListCopy() {
        // Shallow copy: the list can be changed freely, but the line objects are shared.
        return new ArrayList<>(getContentList());
    }

    public List<LMBDocLine> getDocLines() {
        return new ArrayList<>(getContentList());
    }

    /**
     * Lignes reçues toutes faites (message du back-office, autre caisse).
     */
    public void setDocLines(List<T> lines) {
        // A new list owned by the document, with each line attached to it; nothing is saved here.
        contentList = new ArrayList<>();
        for (T line : lines) {
            line.setDocument(this);
            contentList.add(line);
        }
        updatePrices();
    }

    @Override
    public void setContentList(List<T> lines) {
        // Keeps the caller's list itself, without attaching lines or recomputing totals.
        contentList = lines;
    }

    @Override
    public void reloadContent() {
        contentList = null;
    }

    @Override
    public void addLine(T line) {
        line.setDocument(this);
        // Appends without numbering, saving or recomputing, unlike addDocLineStdImpl.
        getContentList().add(line);
    }

    @Override
    public boolean removeLine(T line) {
        // Memory only: components and rows are untouched, unlike removeDocLine and remove.
        return getContentList().remove(line);
    }

    public List<LMBDocLineInfo> getInfoLines() {
        // Tests contentList rather than infoLines because selectContentLines loads both together.
        if (contentList == null) {
            selectContentLines();
        }
        return infoLines;
    }

    public void setDocLineInfos(List<LMBDocLineInfo> infos) {
        // Each info is recreated for this document from its title and description, then stored
        // through addDocLineInfo.
        for (LMBDocLineInfo info : infos) {
            addDocLineInfo(new LMBDocLineInfo(this, info.getTitle(), info.getDescription()));
        }
    }

    public T getDocLineByID(long id) {
        for (T line : getContentList()) {
            if (line.getKeyValue() == id) {
                return line;
            }
        }
        return null;
    }

    public T getDocLineByID(Long id) {
        return id == null ? null : getDocLineByID(id.longValue());
    }

    public boolean isEmpty() {
        return getContentList().isEmpty() && getInfoLines().isEmpty();
    }

    /**
     * Position de la première ligne de l'article, -1 s'il n'est pas dans le document.
     */
    public int indexOf(LMBArticle article) {
        List<T> lines = getContentList();
        for (int i = 0; i < lines.size(); i++) {
            // Matches on article id, so a null article matches nothing and -1 is returned.
            if (article != null && lines.get(i).getIdArticle() == article.getKeyValue()) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasDocLineRetour() {
        for (T line : getContentList()) {
            if (line.isRetour()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lignes composantes d'une ligne pour une règle de composition.
     */
    public LMBDocLineStandard[] getChildLinesOf(ArticleComposition.Regle regle, LMBDocLineStandard parent) {
        List<LMBDocLineStandard> ret = new ArrayList<>();
        DocLineComposition compo = parent.getDocLineComposition(regle);
        for (T line : getContentList()) {
            if (line.getIdParentLine() == parent.getKeyValue() && parent.getKeyValue() > 0
                    && (compo == null || compo.getIds().isEmpty() || compo.getIds().contains(line.getKeyValue()))) {
                ret.add(line);
            }
        }
        return ret.toArray(new LMBDocLineStandard[0]);
    }

    /**
     * Donnée du document gardée en mémoire seulement (jeton de paiement...), jamais enregistrée.
     */
    public void setDataVolatile(String key, String value) {
        volatileDatas.put(key, value);
    }

    public String getDataVolatile(String key) {
        return volatileDatas.get(key);
    }

    public int getNextNumLine() {
        // One past the highest number, so gaps left by removed lines are not reused: 1, 2, 5 give
        // 6, and an empty document gives 1.
        int max = 0;
        for (T line : getContentList()) {
            max = Math.max(max, line.getNumLine());
        }
        return max + 1;
    }

    public void addDocLineInfo(LMBDocLineInfo info) {
        // The info stays in memory even with saving off; with saving on, the document is saved
        // first so that the info row carries its key.
        getInfoLines().add(info);
        if (saveEnabled) {
            ensureSaved();
            info.setIdDocument(getKeyValue());
            info.insertRowInDatabase();
        }
    }

    public void addDocLineInfo(String info) {
        addDocLineInfo(new LMBDocLineInfo(this, info, ""));
    }

    /**
     * Le document est enregistré une première fois pour que ses lignes aient sa clé.
     */
    protected void ensureSaved() {
        // Runs only while the key is not positive; setOtherDatas first, so the first row already
        // holds mode, tariff, discounts and uuid.
        if (getKeyValue() <= 0) {
            setOtherDatas();
            save();
        }
    }

    // ----- ajout d'articles

    public long addDocLineStdImpl(LMBArticle article, OnResultAddDocLine onResultAddDocLine) {
        return addDocLineStdImpl(article, BigDecimal.ONE, onResultAddDocLine);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, OnResultAddDocLine onResultAddDocLine) {
        // DetailLineHelper prices the article for this quantity and the document tariff; the line
        // gets an empty comment.
        DetailLineHelper helper = new DetailLineHelper(article, qte, getIdTarif());
        return addDocLineStdImpl(article, helper.getPuTtc(), helper.getDetailPu(), qte, "", onResultAddDocLine);
    }

    public long addDocLineStdImpl(LMBArticle article, List<DocLineCarac> caracs, OnResultAddDocLine onResultAddDocLine) {
        return addDocLineStdImpl(article, BigDecimal.ONE, caracs, onResultAddDocLine);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal qte, List<DocLineCarac> caracs, OnResultAddDocLine onResultAddDocLine) {
        DetailLineHelper helper = new DetailLineHelper(article, qte, getIdTarif());
        // A parent of -1 makes a top-level line.
        return addDocLineStdImpl(article, helper.getPuTtc(), helper.getDetailPu(), qte, -1, caracs, onResultAddDocLine);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal puTtc, DetailPuObject detailPu, BigDecimal qte, OnResultAddDocLine onResultAddDocLine) {
        return addDocLineStdImpl(article, puTtc, detailPu, qte, "", onResultAddDocLine);
    }

    public long addDocLineStdImpl(LMBArticle article, BigDecimal puTtc, DetailPuObject detailPu, BigDecimal qte, String comment, OnResultAddDocLine onResultAddDocLine) {
        return addDocLineStdImpl(requestNewDocLineArticle(article, puTtc, detailPu, qte, comment), onResultAddDocLine);
    }

    public long addDocLineStdImpl(SourceAddArticle source, LMBArticle article, BigDecimal puTtc, DetailPuObject detailPu, BigDecimal qte, String comment, OnResultAddDocLine onResultAddDocLine) {
        return addDocLineStdImpl(article, puTtc, detailPu, qte, comment, onResultAddDocLine);
    }

    @SuppressWarnings("unchecked")
    public long addDocLineStdImpl(LMBArticle article, BigDecimal puTtc, DetailPuObject detailPu, BigDecimal qte, long idParentLine, List<DocLineCarac> caracs, OnResultAddDocLine onResultAddDocLine) {
        T line = requestNewDocLineArticle(article, puTtc, detailPu, qte, "");
        // The subclass could not build a line for this article.
        if (line == null) {
            if (onResultAddDocLine != null) {
                onResultAddDocLine.NOT_ADDED();
            }
            return -1;
        }
        line.setIdParentLine(idParentLine);
        if (caracs != null && !caracs.isEmpty()) {
            line.setDocLineCaracs(new ArrayList<>(caracs));
        }
        return addDocLineStdImpl(line, onResultAddDocLine);
    }

    /**
     * Ajoute la ligne : une ligne identique (même article, mêmes options, même prix) non
     * composante voit sa quantité augmentée, sinon la ligne est ajoutée. La ligne est enregistrée,
     * les totaux recalculés et le document enregistré.
     */
    public long addDocLineStdImpl(T line) {
        return addDocLineStdImpl(line, null);
    }

    public long addDocLineStdImpl(T line, OnResultAddDocLine onResultAddDocLine) {
        // Checks run in order, and each one stops the add with -1: no line, parent article,
        // free-amount article the caller prices first, top-level menu, options still to enter. The
        // last three apply only when a callback is given, so with a null callback the line is
        // added directly.
        if (line == null) {
            if (onResultAddDocLine != null) {
                onResultAddDocLine.NOT_ADDED();
            }
            return -1;
        }
        LMBArticle article = line.getArticle();
        if (article != null && article.isParent()) {
            if (onResultAddDocLine != null) {
                onResultAddDocLine.NOT_ADDED_PARENT_ARTICLE();
            }
            return -1;
        }
        if (article != null && article.getDataAsBoolean(EncaissementLibre.ENCAISSEMENT_LIBRE_KEY)
                && onResultAddDocLine != null && onResultAddDocLine.NOT_ADDED_MUST_BE_EDITED(article)) {
            // The free-amount article is priced first: the caller opened its popup, which adds the line.
            return -1;
        }
        if (article != null && line.getIdParentLine() <= 0 && onResultAddDocLine != null && ArticleComposition.isMenu(article.getKeyValue())) {
            // A menu is composed first: the caller adds it with its components (simple menu) or opens the menu editor.
            onResultAddDocLine.NOT_ADDED_IS_MENU(line);
            return -1;
        }
        if (article != null && line.getDocLineCaracs().isEmpty() && onResultAddDocLine != null && !article.getLstOptions().isEmpty()
                && onResultAddDocLine.NOT_ADDED_PERSONNALISATION(line)) {
            // The article's sale options are entered first: the caller opened their popup, which adds the line.
            return -1;
        }
        // The document is saved before the line takes its key, and a line without a positive
        // number gets the next one.
        line.setDocument(this);
        if (saveEnabled) {
            ensureSaved();
        }
        line.setIdDocument(getKeyValue());
        if (line.getNumLine() <= 0) {
            line.setNumLine(getNextNumLine());
        }
        getContentList().add(line);
        // Totals are recomputed before the insert, so the row is stored with the amounts from
        // computeMontants.
        updatePrices();
        if (saveEnabled) {
            line.insertRowInDatabase();
            doSaveOrUpdate();
        }
        onAdded(line);
        if (onResultAddDocLine != null) {
            onResultAddDocLine.ADDED(line);
        }
        return line.getKeyValue();
    }

    protected void onAdded(T docLine) {
    }

    /**
     * Ajoute un menu et ses composants : la ligne du menu puis une ligne par composant, rattachée
     * au menu.
     */
    public void addMenuAndContent(ArticleComposition composition, List<ArticleCaracsCompositions> components) {
        LMBArticle menu = composition.getArticle();
        if (menu == null) {
            return;
        }
        // The menu line has a null unit price with the menu's computed price detail; each
        // component is priced at its plus-value with a quantity of one.
        T menuLine = requestNewDocLineArticle(menu, null, new DetailLineHelper(menu, BigDecimal.ONE, getIdTarif()).getDetailPu(), BigDecimal.ONE, "");
        menuLine.setDocument(this);
        if (saveEnabled) {
            ensureSaved();
        }
        menuLine.setIdDocument(getKeyValue());
        menuLine.setNumLine(getNextNumLine());
        getContentList().add(menuLine);
        if (saveEnabled) {
            // The menu row is inserted before the loop, so its key can be set as each component's
            // parent.
            menuLine.insertRowInDatabase();
        }
        for (ArticleCaracsCompositions component : components) {
            LMBArticle article = component.getArticle();
            T line = requestNewDocLineArticle(article, component.getPlusValue(), null, BigDecimal.ONE, "");
            line.setIdParentLine(menuLine.getKeyValue());
            line.setDocLineCaracs(component.getCaracs());
            line.setIdDocument(getKeyValue());
            line.setDocument(this);
            line.setNumLine(getNextNumLine());
            getContentList().add(line);
            if (saveEnabled) {
                line.insertRowInDatabase();
            }
            // Each component key joins the menu's ComposantVariable composition, which is why the
            // menu row is updated again after the loop.
            menuLine.addDocLineComposition(ArticleComposition.Regle.ComposantVariable, line.getKeyValue());
        }
        updatePrices();
        if (saveEnabled) {
            menuLine.updateRowInDatabase();
            doSaveOrUpdate();
        }
    }

    /**
     * Copie les lignes d'un autre document (nouvelles lignes, ids d'origine gardés sur demande).
     */
    public void addLinesFrom(LMDocument reference) {
        addLinesFrom(reference, false);
    }

    @SuppressWarnings("unchecked")
    public void addLinesFrom(LMDocument reference, boolean keepOldIds) {
        // newIds maps source keys to new keys, so a child copied after its parent points to the
        // copy. Source parent 10 copied as 55 gives its child the parent 55; a parent coming after
        // its child, or not copied, keeps the source parent id.
        HashMap<Long, Long> newIds = new HashMap<>();
        for (Object o : reference.getContentList()) {
            LMBDocLineStandard source = (LMBDocLineStandard) o;
            T line = createLineFrom(source, source.getQuantity(), source.getQteNbDecimales());
            if (line == null) {
                continue;
            }
            line.setDocument(this);
            line.setComment(source.getComment());
            line.setDocLineCompositions(source.getComposition());
            // keepOldIds reuses the source keys and updates the rows with those keys instead of
            // inserting new ones.
            if (keepOldIds) {
                line.setKeyValue(source.getKeyValue());
            }
            if (source.getIdParentLine() > 0 && newIds.containsKey(source.getIdParentLine())) {
                line.setIdParentLine(newIds.get(source.getIdParentLine()));
            } else {
                line.setIdParentLine(source.getIdParentLine());
            }
            getContentList().add(line);
            if (saveEnabled) {
                ensureSaved();
                line.setIdDocument(getKeyValue());
                if (keepOldIds) {
                    line.updateRowInDatabase();
                } else {
                    line.insertRowInDatabase();
                }
            }
            newIds.put(source.getKeyValue(), line.getKeyValue());
        }
        updatePrices();
    }

    // ----- modification

    public boolean updateQtyOf(T docLine, BigDecimal newQte) {
        // The hook runs before the change. Children take the new quantity unscaled, so a menu
        // going from 1 to 3 sets each component to 3; the method always returns true.
        beforeUpdateQtyOf(docLine, newQte);
        docLine.setQuantity(newQte);
        for (T line : getContentList()) {
            if (line.getIdParentLine() > 0 && line.getIdParentLine() == docLine.getKeyValue()) {
                line.setQuantity(newQte);
                if (saveEnabled && line.getKeyValue() > 0) {
                    line.updateRowInDatabase();
                }
            }
        }
        updatePrices();
        if (saveEnabled) {
            docLine.updateRowInDatabase();
            doSaveOrUpdate();
        }
        return true;
    }

    public boolean updateQtyOf(T docLine, BigDecimal newQte, DocumentEditQteListener listener) {
        boolean ok = updateQtyOf(docLine, newQte);
        if (listener != null) {
            listener.onQteEdited(docLine, ok);
        }
        return ok;
    }

    protected void beforeUpdateQtyOf(LMBDocLineStandard docLine, BigDecimal newQty) {
    }

    public void onUpdatePuOrTvaOf(LMBDocLineStandard docLine, boolean puTtcChange, boolean tvaChange) {
        // Called once a line's price or VAT has changed: totals are recomputed, then the line and
        // the header are saved.
        updatePrices();
        if (saveEnabled) {
            docLine.updateRowInDatabase();
            doSaveOrUpdate();
        }
    }

    protected void beforeRemove(LMBDocLineStandard docLine) {
    }

    /**
     * Retire une ligne et ses composants ; la ligne est supprimée en base.
     */
    public boolean removeDocLine(T docLine) {
        beforeRemove(docLine);
        // Components are collected first and removed after the loop, because removing from the
        // list while iterating it would throw ConcurrentModificationException. An unsaved line
        // matches no components.
        List<T> composants = new ArrayList<>();
        for (T line : getContentList()) {
            if (docLine.getKeyValue() > 0 && line.getIdParentLine() == docLine.getKeyValue()) {
                composants.add(line);
            }
        }
        for (T composant : composants) {
            getContentList().remove(composant);
            if (composant.getKeyValue() > 0) {
                composant.deleteRowInDatabase();
            }
        }
        // The line's own row and the totals are left to the caller; remove handles both.
        return getContentList().remove(docLine);
    }

    @SuppressWarnings("unchecked")
    public LMBDocLine remove(LMBDocLine line) {
        // Standard lines go through removeDocLine, others are looked up in the info lines; a line
        // found in neither returns null, with nothing deleted or saved.
        if (line instanceof LMBDocLineStandard) {
            if (!removeDocLine((T) line)) {
                return null;
            }
        } else if (!getInfoLines().remove(line)) {
            return null;
        }
        if (line.getKeyValue() > 0) {
            line.deleteRowInDatabase();
        }
        updatePrices();
        if (saveEnabled) {
            doSaveOrUpdate();
        }
        return line;
    }

    public LMBDocLine remove(LMBDocLine line, OnDeleteDocLineListener listener) {
        LMBDocLine removed = remove(line);
        if (listener != null && removed != null) {
            listener.onDeleted(removed);
            // Empty here means no article line remains; info lines may still be present.
            if (getContentList().isEmpty()) {
                listener.onDeleteLastLine();
            }
        }
        return removed;
    }

    public LMBDocLine remove(LMBDocLineStandard line) {
        return remove((LMBDocLine) line);
    }

    public LMBDocLine remove(LMBDocLineInfo line) {
        return remove((LMBDocLine) line);
    }

    // ------------------------------------------------------------------ règlements

    public Reglements getReglements() {
        // Created empty on first use when none was loaded or set.
        if (payments == null) {
            payments = new Reglements(this);
        }
        return payments;
    }

    public List<Reglement> getReglementList() {
        return getReglements().getList();
    }

    public void setPayments(Reglements reglements) {
        // null is accepted; the next getReglements then creates an empty set.
        this.payments = reglements;
        if (reglements != null) {
            reglements.setDocument(this);
        }
    }

    public BigDecimal getMontantReglementsFromPayments() {
        return getReglements().getMontantReglements();
    }

    /**
     * Reste à payer : total TTC moins les règlements.
     */
    public BigDecimal getToPayValue() {
        return getReglements().getToPayValue();
    }

    public boolean isPaid() {
        // Exact zero only; a negative remainder is a refund, see isRefund.
        return getToPayValue().signum() == 0;
    }

    public boolean isRetour() {
        // A negative total, for example a document made only of returned items.
        return getMontantTTC().signum() < 0;
    }

    public boolean isRefund() {
        return getToPayValue().signum() < 0;
    }

    // ------------------------------------------------------------------ signature, actions

    public void attachSignature(Bitmap signature) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect; NO_WRAP keeps the Base64 on one
        // line for a single data value.
        signature.compress(Bitmap.CompressFormat.PNG, 100, out);
        setData(SIGNATURE, Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP));
        doSaveOrUpdate();
    }

    public boolean hasAttachedSignature() {
        return StringUtils.isNotBlank(getDataAsString(SIGNATURE));
    }

    public void addActionLMB(ActionLMB action) {
        // Kept in memory and written to DETAILS_ACTIONS_LMB by the next setOtherDatas;
        // loadMetaDatas does not read the actions back.
        actionsLMB.add(action);
    }

    public void setActionDegrade(ActionLMB action) {
        // Marks both the action and the document as degraded, then saves so the flag is stored.
        action.degrade = true;
        setData(IS_DEGRADE, 1);
        doSaveOrUpdate();
    }

    /**
     * Relit les paramètres complémentaires calculés au moment de la validation (taxes, totaux).
     */
    public void refreshExtraParams() {
        // Totals first, so that the flushed data includes fresh amounts and tax detail.
        updatePrices();
        setOtherDatas();
    }

    // ------------------------------------------------------------------ enregistrement

    public void enableSave(boolean enable) {
        this.saveEnabled = enable;
    }

    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    @Override
    public ContentValues getContentValues() {
        // Fields are flushed so that the values built by the superclass are current; getParams
        // does the same.
        setOtherDatas();
        return super.getContentValues();
    }

    @Override
    public Map<String, Object> getParams() {
        setOtherDatas();
        return super.getParams();
    }

    /**
     * Enregistre l'en-tête du document (création ou mise à jour), sans envoi.
     */
    public boolean doSaveOrUpdate() {
        return doSaveOrUpdate(false);
    }

    /**
     * Enregistre l'en-tête et les lignes pas encore en base ; send envoie aussi au back-office.
     * Faux quand l'enregistrement est suspendu (enableSave(false)).
     */
    public boolean doSaveOrUpdate(boolean send) {
        // The header is saved first so the lines get its key; each line is inserted when its key
        // is 0 or less, otherwise updated. The event type of the header save is passed to send.
        if (!saveEnabled) {
            return false;
        }
        setOtherDatas();
        LMBEvent.Type type = save();
        for (T line : getContentList()) {
            line.setIdDocument(getKeyValue());
            if (line.getKeyValue() <= 0) {
                line.insertRowInDatabase();
            } else {
                line.updateRowInDatabase();
            }
        }
        if (send) {
            send(type);
        }
        return true;
    }

    @Override
    public LMBEvent.Type save(boolean queued) {
        // Flushes the fields before each save, including the first one from ensureSaved.
        setOtherDatas();
        return super.save(queued);
    }

    public void sendToLMB() {
        doSaveOrUpdate(true);
    }

    /**
     * Enregistre les règlements du document dans la table reglements (une ligne par règlement,
     * retrouvée par son uuid).
     */
    public void saveReglements() {
        // Quotes in the uuid are doubled for the SQL literal. A row already holding that uuid
        // lends its key, so saving twice does not duplicate a payment; only a newly created row
        // adds an entry to the current drawer, with -1 when the holder has no drawer.
        for (Reglement reglement : getReglements().getList()) {
            LMBReglements row = new LMBReglements(this, reglement);
            String existing = QueryExecutor.rawSelectValue("SELECT " + LMBReglements.PRIMARY + " FROM " + LMBReglements.SQL_TABLE
                    + " WHERE " + LMBReglements.UUID_REGLEMENT + " = '" + reglement.getLmUuid().replace("'", "''") + "'");
            if (StringUtils.isNotBlank(existing)) {
                row.setKeyValue(GetterUtil.getLong(existing));
            }
            if (row.save() == LMBEvent.Type.CREATE) {
                // A new payment enters the drawer of this till (the count at closing reads it).
                fr.zalritia.core.model.terminalCaisse.LMBTiroirCaisse tiroir = fr.zalritia.core.holder.TerminalCaisseHolder.getInstance().getTiroirCaisse();
                new fr.zalritia.core.model.terminalCaisse.TiroirCaisseContenu(tiroir == null ? -1 : tiroir.getKeyValue(), row.getKeyValue(),
                        row.getIdReglementType(), row.getMontant(), row.getMontantDevise(), row.getIdDevise(), row.getDataAsString(LMBReglements.INFOS_SUPP)).save();
            }
        }
    }

    @Override
    public List<fr.zalritia.core.model.extras.LMBExtraDelete> getExtraDeletes() {
        // Adds the deletion of every content row that references this document's key.
        List<fr.zalritia.core.model.extras.LMBExtraDelete> ret = super.getExtraDeletes();
        ret.add(new fr.zalritia.core.model.extras.LMBExtraDelete(getContentTableName(), getContentDocKeyRefName(), getKeyValue()));
        return ret;
    }

    // ------------------------------------------------------------------ statut

    public boolean isValidated() {
        // Any non-blank validation date counts as validated.
        return StringUtils.isNotBlank(getDataAsString(DATE_VALIDATION));
    }

    public boolean isCancelled() {
        return false;
    }

    public boolean isCancelling() {
        // Only the value 1 means cancelling.
        return getDataAsInt("is_cancelling") == 1;
    }

    public void setCancelling(boolean cancelling) {
        setData("is_cancelling", cancelling ? 1 : 0);
    }

    public void setWaiting() {
    }

    public void setEnCours() {
    }

    /**
     * Valide le document : totaux figés, date de validation, règlements enregistrés.
     */
    public void validate() {
        // Totals first, then the date, then the payments; setValidated, by contrast, keeps an
        // existing date and saves nothing.
        updatePrices();
        setData(DATE_VALIDATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        saveReglements();
    }

    public void setValidated() {
        if (StringUtils.isBlank(getDataAsString(DATE_VALIDATION))) {
            setData(DATE_VALIDATION, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        }
    }

    /**
     * Validation automatique en fin de paiement : vrai quand il ne reste rien à payer.
     */
    public boolean autoValidate() {
        // Needs both an exact zero remainder and the configuration switch.
        return getToPayValue().signum() == 0 && RoverCashVariableInstance.ENCAISSEMENT_AUTO_VALIDATE_PAYMENT.get();
    }

    public void cancel() {
        setCancelled();
    }

    public void setCancelled() {
    }

    public void cancelDocument() {
        // setCancelled does nothing at this level; subclasses set their own status before the save
        // and send.
        setCancelled();
        saveAndSend();
    }

    /**
     * Supprime les effets d'articles en attente rattachés au document (ventes seulement).
     */
    public void removeRelatedEffetArticle() {
    }

    public void declencherArticlesEffets(LMBArticleEffetAssocie.Declenchement declenchement, ArticlesEffetsProcess.ListenerArticlesEffets listener) {
        // Reports an empty result at once, so the listener must not be null.
        listener.onEnd(new ArticlesEffetsProcess.ResultArticleEffets());
    }

    // ------------------------------------------------------------------ animations

    /**
     * Lignes d'animation marketing actives du document pour un effet.
     */
    public List<AMDocLine> getAMLines(AMEffetType.EFFETS effet) {
        List<AMDocLine> lines = new ArrayList<>();
        // Without a table or a saved key, an empty list is returned without a query; only rows
        // with actif = 1 are read, and a null effect keeps all of them.
        if (getAMTableName() == null || getKeyValue() <= 0) {
            return lines;
        }
        for (HashMap<String, Object> row : QueryExecutor.rawSelect("SELECT * FROM " + getAMTableName() + " WHERE " + getContentDocKeyRefName()
                + " = " + getKeyValue() + " AND actif = 1")) {
            AMDocLine line = createAMLine(new JSONObject(row));
            if (effet == null || AMEffetType.get(line.getIdAMEffetType()) == effet) {
                lines.add(line);
            }
        }
        return lines;
    }

    public AMDocLine getAMLine(long idAM, AMEffetType.EFFETS effet) {
        for (AMDocLine line : getAMLines(effet)) {
            if (line.getIdAM() == idAM) {
                return line;
            }
        }
        return null;
    }

    /**
     * Ordre d'affichage des lignes.
     */
    public java.util.Comparator<T> getComparator() {
        // Ascending line number.
        return (a, b) -> Integer.compare(a.getNumLine(), b.getNumLine());
    }

    public void fillAttributs() {
        // Calls fillTableAttribut on each line, loading them first if needed.
        for (T line : getContentList()) {
            line.fillTableAttribut();
        }
    }
}
