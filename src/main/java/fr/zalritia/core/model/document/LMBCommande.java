/*
 * Models an order document stored in the commandes table, with its lines in commandes_contenu and
 * its characteristics saved per order id, on top of the inherited document machinery. Each line
 * carries a preparation order. The document keeps the current one in ORDRE_PREPARATION, which new
 * orders start at -1, plus a JSON array of orders already served. generateNextBDP advances the
 * current order and builds the slip for the lines at that order. An order can be split into notes:
 * each note is tied to its source by a liaisons_cdc_cdc row of type LIAISON_NOTES and each note
 * line to its source line, which getSumQteInNotes and getToPayValue rely on.
 */
package fr.zalritia.core.model.document;

import android.content.ContentValues;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMagasin;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBStock;
import fr.zalritia.core.model.caracteristique.CommandeCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.remises.RemiseInstanceType;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Commande (table, à emporter, à livrer) : table commandes, lignes dans commandes_contenu,
 * caractéristiques dans commandes_caracs. Une commande se prépare par ordres successifs (envoi en
 * cuisine) et peut être partagée en notes payées séparément (liaisons_cdc_cdc, type 5).
 */
public class LMBCommande extends LMDocumentWithCarac<LMBDocLineCdc, CommandeCarac> implements fr.zalritia.core.model.WithBarCode {

    public static final String SQL_TABLE = "commandes";
    public static final String PRIMARY = "id_commande";
    public static final String COMMANDE_STATUT = "commande_statut";
    public static final String REF_COMMANDE = "ref_commande";
    public static final String REF_EXTERNE = "ref_externe";
    public static final String CODE_BARRE = "code_barre";
    public static final String ORDRE_PREPARATION = "ordre_preparation";
    public static final String ORDRES_SERVIS = "ordres_servis";
    public static final String ID_LIVRAISON_MODE = "id_livraison_mode";
    public static final String ID_MAGASIN_LIVRAISON = "id_magasin_livraison";
    public static final String ID_STOCK_DEPART = "id_stock_depart";
    public static final String DATE_LIVRAISON = "date_livraison";
    public static final String LIVRAISON_ADRESSE = "livraison_adresse";
    public static final String LIVRAISON_CP = "livraison_cp";
    public static final String LIVRAISON_VILLE = "livraison_ville";
    public static final String TELEPHONE_CLIENT = "telephone_client";
    public static final String REF_CAISSE = "ref_caisse";
    public static final String EVT_MODEL_NAME = "caisse_commande";
    /**
     * Prefix that getReferenceWithoutPrefix strips, so a reference such as "CDC-12" is shown as
     * "12"; references without it pass through unchanged.
     */
    public static final String PREFIX = "CDC-";
    /**
     * Link type shared by every note query and link in this class (isSource, isNote,
     * getRelatedNotes, getCommandeSource, getSumQteInNotes); changing it detaches existing notes
     * from their sources.
     */
    public static final int LIAISON_NOTES = 5;

    /**
     * Statuses are stored by name in COMMANDE_STATUT, while getIdentifiant returns the ordinal, so
     * reordering the constants changes the identifiers but not stored data.
     */
    public enum CmdStatus implements withDisplayableLib {
        ensaisie(R.string.doc_state_brouillon), enattente(R.string.status_cdc_new), encours(R.string.status_cdc_in_delivering),
        apreparer(R.string.status_to_be_prepared), prete(R.string.status_cdc_ready), traitee(R.string.status_cdc_deliver_end),
        division(R.string.doc_state_validated), divisionencour(R.string.status_vente_active), annulee(R.string.doc_state_cancel);

        private final int idRes;

        CmdStatus(int idRes) {
            this.idRes = idRes;
        }

        @Override
        public int getIdentifiant() {
            return ordinal();
        }

        @Override
        public String getDisplayableLib(Context context) {
            return CommonsCore.getResourceString(context, idRes);
        }

        /**
         * valueOf throws on null or on an unknown name; both fall back to ensaisie, so a blank or
         * unrecognised stored status reads as a draft.
         */
        public static CmdStatus get(String value) {
            try {
                return valueOf(value);
            } catch (Exception e) {
                return ensaisie;
            }
        }
    }

    /**
     * Les modifications de la commande peuvent être envoyées au back-office.
     */
    protected boolean can = true;

    /**
     * Only this constructor and the client one set the draft status and the -1 preparation order;
     * the map and Parcel constructors take whatever the source holds.
     */
    public LMBCommande() {
        super();
        setData(COMMANDE_STATUT, CmdStatus.ensaisie.name());
        setData(ORDRE_PREPARATION, -1); // -1: not yet sent to the kitchen (first send prints the full ticket)
    }

    /**
     * No defaults are applied here, so a map without a status reads as ensaisie through
     * CmdStatus.get.
     */
    public LMBCommande(HashMap<String, Object> datas) {
        super(datas);
    }

    public LMBCommande(Client client, LMBVendeur vendeur, RemisesInstanceObject remises, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        super(client, vendeur, remises, date, modeCalcul, idTarif);
        setData(COMMANDE_STATUT, CmdStatus.ensaisie.name());
        setData(ORDRE_PREPARATION, -1); // -1: not yet sent to the kitchen (first send prints the full ticket)
    }

    /**
     * Used by CREATOR to rebuild an order passed between Android components.
     */
    protected LMBCommande(Parcel in) {
        super(in);
    }

    /**
     * Valeurs par défaut pour un client quelconque (seul un {@link LMBClient} porte une adresse).
     */
    protected void setDefaultValues(Client client) {
        // Any client that is not an LMBClient is mapped to null, so the overload below then leaves
        // the delivery fields untouched.
        setDefaultValues(client instanceof LMBClient ? (LMBClient) client : null);
    }

    /**
     * Valeurs par défaut d'une commande pour son client (adresse de livraison, téléphone).
     */
    protected void setDefaultValues(LMBClient client) {
        // Copies the client's address, postcode, city and first phone into the delivery columns,
        // overwriting what was there; a null client changes nothing.
        if (client != null) {
            setData(LIVRAISON_ADRESSE, client.getAdresse());
            setData(LIVRAISON_CP, client.getCp());
            setData(LIVRAISON_VILLE, client.getVille());
            setData(TELEPHONE_CLIENT, client.getTel1());
        }
    }

    // ------------------------------------------------------------------ description

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        // Columns this document maps to its row, including ones handled here only as string keys
        // such as nb_couvert, norme and ref_magasin; the uuid and contact column names are
        // resolved at call time.
        return new String[]{PRIMARY, REF_COMMANDE, REF_EXTERNE, CODE_BARRE, ID_VENDEUR, ID_CLIENT, NOM_CLIENT, DATE_SAISIE, DATE_VALIDATION,
                COMMANDE_STATUT, MONTANT_HT, MONTANT_TTC, MONTANT_REGLEMENTS, DETAIL_REGLEMENTS, DETAIL_TAXES, NOTE, CODEC_REMISE_GLOBALE,
                DETAIL_FIDELITES, ID_TARIF, MODE, getUuidCol(), ORDRE_PREPARATION, ORDRES_SERVIS, ID_LIVRAISON_MODE, ID_MAGASIN_LIVRAISON,
                ID_STOCK_DEPART, DATE_LIVRAISON, LIVRAISON_ADRESSE, LIVRAISON_CP, LIVRAISON_VILLE, REF_CAISSE, getContactRefInterneCol(),
                SIGNATURE, DETAILS_ACTIONS_LMB, IS_DEGRADE, CLIENT_UUID_LM, "is_cancelling", "nb_couvert", TELEPHONE_CLIENT, "norme", "ref_magasin"};
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public String getContentTableName() {
        return LMBDocLineCdc.SQL_TABLE;
    }

    @Override
    public String getContentKeyName() {
        return LMBDocLineCdc.PRIMARY;
    }

    @Override
    public String getContentParentKeyName() {
        return LMBDocLineCdc.PARENT_ID_COMMANDE_CONTENU;
    }

    @Override
    public String getContentDocKeyRefName() {
        return PRIMARY;
    }

    @Override
    public String getAMTableName() {
        return "am_commandes";
    }

    @Override
    public String getAMKeyName() {
        return "id_am_commande";
    }

    @Override
    public String getRefColName() {
        return REF_COMMANDE;
    }

    @Override
    public String getStatusesColName() {
        return COMMANDE_STATUT;
    }

    @Override
    public String getDocTypeString() {
        return DocTypes.cdc.name();
    }

    @Override
    public String getNicePrefix() {
        return PREFIX;
    }

    @Override
    public LMBWrapper.WrapperType getWrapperType() {
        return LMBWrapper.WrapperType.cdc;
    }

    @Override
    public String getHeaderTicketLib(Context context) {
        return CommonsCore.getResourceString(context, R.string.commande);
    }

    @Override
    public String getLibDoc(Context context, boolean courte) {
        // The number is appended only once the order has a key, for example "Commande 12" for
        // reference "CDC-12"; the courte flag has no effect here.
        return CommonsCore.getResourceString(context, R.string.commande) + (getKeyValue() > 0 ? " " + getReferenceWithoutPrefix() : "");
    }

    @Override
    public String getDisplayableLabel() {
        return CommonsCore.getResourceString(R.string.commande);
    }

    @Override
    public boolean isCommande() {
        return true;
    }

    @Override
    public boolean canBePartiallyPaid() {
        return true;
    }

    @Override
    public String getReference() {
        String ref = getDataAsString(REF_COMMANDE);
        // Falls back to getNiceId while REF_COMMANDE is blank; setValidated later stores that same
        // value as the reference.
        return StringUtils.isNotBlank(ref) ? ref : getNiceId();
    }

    public String getReferenceWithoutPrefix() {
        return getReferenceWithoutPrefix(getReference());
    }

    public static String getReferenceWithoutPrefix(String reference) {
        // Null-safe: a null reference returns null and one without the prefix is returned as is.
        return reference != null && reference.startsWith(PREFIX) ? reference.substring(PREFIX.length()) : reference;
    }

    public String getReferenceExterne() {
        return getDataAsString(REF_EXTERNE);
    }

    @Override
    public String getCodeBarre() {
        return getDataAsString(CODE_BARRE);
    }

    @Override
    public void setCodeBarre(String codeBarre) {
        setData(CODE_BARRE, codeBarre);
    }

    @Override
    public String getBarCodeColName() {
        return CODE_BARRE;
    }

    @Override
    public String getBarCodeType() {
        return fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex.TYPE_COMMANDE;
    }

    @Override
    public String getIdBarCode() {
        return fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex.ID_TYPE_COMMANDE;
    }

    public String getRefCaisse() {
        return getDataAsString(REF_CAISSE);
    }

    public String getTelephoneClient() {
        return getDataAsString(TELEPHONE_CLIENT);
    }

    public String getLivraisonAdresse() {
        return getDataAsString(LIVRAISON_ADRESSE);
    }

    public String getLivraisonCp() {
        return getDataAsString(LIVRAISON_CP);
    }

    public String getLivraisonVille() {
        return getDataAsString(LIVRAISON_VILLE);
    }

    public void setLivraisonAdresse(String adresse) {
        setData(LIVRAISON_ADRESSE, adresse);
    }

    public void setLivraisonCp(String cp) {
        setData(LIVRAISON_CP, cp);
    }

    public void setLivraisonVille(String ville) {
        setData(LIVRAISON_VILLE, ville);
    }

    public Date getDateLivraison() {
        // A blank or unparsable value yields null; the setter writes an empty string for null, so
        // a null date round-trips.
        String value = getDataAsString(DATE_LIVRAISON);
        if (StringUtils.isBlank(value)) {
            return null;
        }
        try {
            return fr.zalritia.core.display.LMBDateFormatters.getFormatterForRequest().parse(value);
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    public void setDateLivraison(Date date) {
        setData(DATE_LIVRAISON, date == null ? "" : fr.zalritia.core.display.LMBDateFormatters.getFormatterForRequest().format(date));
    }

    /**
     * Enregistre les caractéristiques de la commande d'id donné (une commande pas encore enregistrée
     * les enregistre avec elle).
     */
    public void saveCaracs(long idCommande) {
        // An id of zero or less means the order is not saved yet, so nothing is written and the
        // characteristics stay in memory.
        if (idCommande <= 0) {
            return;
        }
        for (CommandeCarac carac : getListOfCaracs()) {
            carac.save(idCommande);
        }
    }

    public LMBModeLivraison getModeLivraison() {
        long id = getDataAsLong(ID_LIVRAISON_MODE);
        // Ids of zero or less mean no mode is set and return null without any lookup; the two
        // getters below follow the same rule.
        return id > 0 ? UIFront.getById(LMBModeLivraison.class, id) : null;
    }

    public LMBMagasin getMagasinLivraison() {
        long id = getDataAsLong(ID_MAGASIN_LIVRAISON);
        return id > 0 ? UIFront.getById(LMBMagasin.class, id) : null;
    }

    public LMBStock getStockDepart() {
        long id = getDataAsLong(ID_STOCK_DEPART);
        return id > 0 ? UIFront.getById(LMBStock.class, id) : null;
    }

    // ------------------------------------------------------------------ lignes

    @Override
    public LMBMetaContent fromJsonObject(JSONObject jsonObject) {
        // Builds a line bound to this order, using its current calculation mode.
        return new LMBDocLineCdc(this, getModeCalcul(), jsonObject);
    }

    @Override
    public LMBDocLineCdc requestNewDocLineArticle(LMBArticle article, BigDecimal puTtc, DetailPuObject detailPu, BigDecimal qte, String comment) {
        // A new article line gets no discount, the article's default sale characteristics, the
        // preparation order from getOrdrePreparation(article), the next line number and the
        // order's tariff.
        return new LMBDocLineCdc(this, getModeCalcul(), article, puTtc, detailPu, qte, BigDecimal.ZERO, comment, article.getTaxes(),
                article.getDefaultVenteCaracs(), getOrdrePreparation(article), getNextNumLine(), getIdTarif());
    }

    @Override
    LMBDocLineCdc createLineFrom(LMBDocLineWithCarac sourceLine, BigDecimal factor, int decimals) {
        // Only standard lines can be copied; any other type gives null.
        if (!(sourceLine instanceof LMBDocLineStandard)) {
            return null;
        }
        LMBDocLineStandard src = (LMBDocLineStandard) sourceLine;
        // The factor takes the quantity position, so the new line's quantity is the factor while
        // the unit price, preparation order, line number and tariff come from the source.
        LMBDocLineCdc line = new LMBDocLineCdc(this, src.getMode(), src.getArticle(), src.getPuTtc(), src.getDetailPu(), factor, BigDecimal.ZERO,
                src.getComment(), src.getTaxes(), src.getDocLineCaracs(), src.getOrdrePreparation(), src.getNumLine(), src.getIdTarif());
        // Unit, line and multi-line discounts are duplicated onto the new line.
        line.setRemises(src.duplicateRemise(RemiseInstanceType.unitaire, RemiseInstanceType.ligne, RemiseInstanceType.multilignes));
        line.setLibelle(src.getLibelle());
        // Keeps the quantity precision the caller rounded to.
        line.setQteNbDecimales(decimals);
        return line;
    }

    @Override
    public AMDocLine createAMLine(JSONObject jObject) {
        return new AMDocLine.Commande(jObject);
    }

    @Override
    public AMDocLine createAMLine(long idAM, long idDocContent, long idAMRef, JSONObject jObject) {
        return new AMDocLine.Commande(idAM, getKeyValue(), idDocContent, idAMRef, jObject);
    }

    @Override
    protected CommandeCarac newCarac(LMBCaracteristique carac, String value) {
        return new CommandeCarac(carac, value);
    }

    @Override
    protected CommandeCarac caracFromRow(HashMap<String, Object> row) {
        return new CommandeCarac(GetterUtil.getLong(row, CommandeCarac.ID_CARAC), GetterUtil.getString(row, CommandeCarac.VALEUR), "");
    }

    /**
     * Ajoute à cette note une part d'une ligne de la commande source, sans ses composants, et garde
     * le lien entre les deux lignes (liaison_cdc_cdc_contenu) ; la note est rattachée à sa source.
     */
    public long addDocLineFromCommandeWithoutCompos(LMBCommande source, LMBDocLineCdc sourceLine, BigDecimal qte, int qteNbDecimales) {
        // The quantity is first rounded HALF_UP, for example 0.3333 with 2 decimals becomes 0.33.
        LMBDocLineCdc line = createLineFrom(sourceLine, qte.setScale(qteNbDecimales, java.math.RoundingMode.HALF_UP), qteNbDecimales);
        // The copied line drops its components and its parent, so it sits in the note as a
        // top-level line on its own.
        line.setDocLineCompositions(new ArrayList<>());
        line.setIdParentLine(-1);
        long id = addDocLineStdImpl(line, null);
        // Applies only when the note already has a key; otherwise an id of zero or less is
        // returned with no link written.
        if (id <= 0 && !isSaveEnabled() && getKeyValue() > 0) {
            // Enregistrement de la note suspendu (parts égales) : la ligne est écrite pour porter son lien.
            id = line.insertRowInDatabase();
        }
        if (id > 0) {
            // isNote reads the database, so the order-to-order link is created with the first line
            // and skipped for later lines, avoiding duplicate liaisons_cdc_cdc rows.
            if (!isNote()) {
                DocLiaisons.CommandeNotes.createCdcCdcLiaison(source, this);
            }
            // This line-to-line row is what getSumQteInNotes joins on to count quantities already
            // moved into notes.
            ContentValues values = new ContentValues();
            values.put("id_cdc_contenu_source", sourceLine.getKeyValue());
            values.put("id_cdc_contenu_cible", id);
            DatabaseMaster.getInstance().insert("liaison_cdc_cdc_contenu", null, values);
        }
        return id;
    }

    /**
     * Quantité déjà reprise dans les notes d'une commande source pour une de ses lignes (notes
     * annulées exclues sauf withCancelled).
     */
    public static BigDecimal getSumQteInNotes(long idSource, boolean withCancelled, Long idLineSource) {
        // Sums the quantities of note lines linked to the given source line, restricted to notes
        // linked to the given source order with the notes link type. For example, a line of 3
        // split into two notes of 1, one of them cancelled, gives 1, or 2 when withCancelled is
        // true.
        String sql = "SELECT SUM(nc.qte) AS qte FROM commandes_contenu nc"
                + " JOIN liaison_cdc_cdc_contenu lc ON lc.id_cdc_contenu_cible = nc.id_commande_contenu AND lc.id_cdc_contenu_source = ?"
                + " JOIN liaisons_cdc_cdc l ON l.id_cdc_cible = nc.id_commande AND l.id_cdc_source = ? AND l.id_liaison_type = " + LIAISON_NOTES
                + " JOIN commandes c ON c.id_commande = nc.id_commande"
                + (withCancelled ? "" : " WHERE c." + COMMANDE_STATUT + " != '" + CmdStatus.annulee.name() + "'");
        // Parameters bind in the order the placeholders appear: the source line id, then the
        // source order id.
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect(sql, String.valueOf(idLineSource), String.valueOf(idSource));
        return rows.isEmpty() ? BigDecimal.ZERO : GetterUtil.getBigDecimal(rows.get(0).get("qte"));
    }

    /**
     * Uses this order as the source, so it is meant to be called on the source order rather than
     * on a note.
     */
    public BigDecimal getSumQteInNotes(LMBDocLineCdc lineSource, boolean withCancelled) {
        return getSumQteInNotes(getKeyValue(), withCancelled, lineSource.getKeyValue());
    }

    public int getSize() {
        return getContentList().size();
    }

    /**
     * Composants (à tous les niveaux) d'une ligne.
     */
    public List<LMBDocLineCdc> getAllChildrenLines(LMBDocLineCdc parent) {
        // Depth-first: each direct child is followed immediately by its own descendants. An
        // unsaved parent (key of zero or less) returns an empty list because children point to the
        // parent's key.
        List<LMBDocLineCdc> ret = new ArrayList<>();
        for (LMBDocLineCdc line : getContentList()) {
            if (parent.getKeyValue() > 0 && line.getIdParentLine() == parent.getKeyValue()) {
                ret.add(line);
                ret.addAll(getAllChildrenLines(line));
            }
        }
        return ret;
    }

    // ----- modification des lignes par position

    private LMBDocLineCdc lineAt(Integer position) {
        // A null, negative or out-of-range position gives null, so every update...Of method below
        // then does nothing.
        return position == null || position < 0 || position >= getContentList().size() ? null : getContentList().get(position);
    }

    private void saveLine(LMBDocLineCdc line) {
        // Only lines already in the database are written, and only while saving is enabled;
        // otherwise the change stays in memory.
        if (line.getKeyValue() > 0 && isSaveEnabled()) {
            line.updateRowInDatabase();
        }
    }

    /**
     * Tax, label and comment edits save the line only; price and discount edits below also call
     * updatePrices.
     */
    public void updateTvaOf(Integer position, fr.zalritia.core.model.articles.LMBTaxe tva) {
        LMBDocLineCdc line = lineAt(position);
        if (line != null) {
            line.upsertTVA(tva);
            saveLine(line);
        }
    }

    /**
     * La ligne reprend la TVA de son article.
     */
    public void removeTvaOf(Integer position) {
        LMBDocLineCdc line = lineAt(position);
        if (line != null) {
            line.refreshTaxeFromArticle();
            saveLine(line);
        }
    }

    public void updateLibelleOf(Integer position, String libelle) {
        LMBDocLineCdc line = lineAt(position);
        if (line != null) {
            line.setLibelle(libelle);
            saveLine(line);
        }
    }

    public void updatePuOf(Integer position, BigDecimal puTtc) {
        LMBDocLineCdc line = lineAt(position);
        if (line != null) {
            line.setPuTtc(puTtc);
            saveLine(line);
            // Totals are recomputed after the line is written, so the document amounts follow the
            // new unit price.
            updatePrices();
        }
    }

    public void updatePromOf(Integer position, fr.zalritia.core.remises.Remise remise) {
        LMBDocLineCdc line = lineAt(position);
        if (line != null) {
            // Added as a line-level discount.
            line.addRemise(RemiseInstanceType.ligne, remise.getCopie());
            saveLine(line);
            updatePrices();
        }
    }

    public void updateCommentOf(Integer position, String comment) {
        LMBDocLineCdc line = lineAt(position);
        if (line != null) {
            line.setComment(comment);
            saveLine(line);
        }
    }

    /**
     * Unlike the other update...Of methods, this one also saves the whole order through
     * updateOrdrePreparation.
     */
    public void updateOrdrePreparationOf(int position, int ordre) {
        LMBDocLineCdc line = lineAt(position);
        if (line != null) {
            updateOrdrePreparation(line, ordre);
        }
    }

    /**
     * Les composants optionnels choisis à l'ajout d'un article composé sont ajoutés sous sa ligne.
     */
    public void onArticleWithComposantsAdded(LMBArticle article, BigDecimal qte, List<DocLineOptionCompo> compositionsOpt, LMBDocLineWithCarac parentLine) {
        // Nothing is added without options or a parent line.
        if (compositionsOpt == null || parentLine == null) {
            return;
        }
        for (DocLineOptionCompo option : compositionsOpt) {
            DetailLineHelper helper = new DetailLineHelper(option.getArticle(), qte, getIdTarif());
            // Each option gets the same quantity as the composed article, a price from
            // DetailLineHelper for the order's tariff, and the parent line's key as its parent id,
            // so the parent needs a positive key for the link to hold.
            addDocLineStdImpl(option.getArticle(), helper.getPuTtc(), helper.getDetailPu(), qte, parentLine.getKeyValue(), option.getCaracs(), null);
        }
    }

    /**
     * Relit les lignes de la commande en base.
     */
    public void refreshVenteDoclines() {
        // Lines are read again before repricing, so the totals reflect what was loaded.
        selectContentLines();
        updatePrices();
    }

    public void sortLineAccordingOrdrePreparation() {
        // Collections.sort is stable, so lines with the same preparation order keep their relative
        // order.
        Collections.sort(getContentList(), (a, b) -> Integer.compare(a.getOrdrePreparation(), b.getOrdrePreparation()));
    }

    // ------------------------------------------------------------------ préparation

    public int getOrdrePreparation() {
        return getDataAsInt(ORDRE_PREPARATION);
    }

    public void setOrdrePreparation(int ordre) {
        setData(ORDRE_PREPARATION, ordre);
    }

    /**
     * Ordre de préparation d'un nouvel article : celui de l'article (sa catégorie), jamais avant l'ordre en cours.
     */
    protected int getOrdrePreparation(LMBArticle articleToAdd) {
        // The current order is floored at 0. For example, current -1 and article 2 give 2; current
        // 3 and article 1 give 3, so an article added late joins the order under way instead of
        // one already sent.
        return Math.max(Math.max(getOrdrePreparation(), 0), articleToAdd.getOrdrePreparation());
    }

    /**
     * The line row is written only if it exists, then the whole order is saved.
     */
    public void updateOrdrePreparation(LMBDocLineCdc docLine, int ordrePreparation) {
        docLine.setOrdrePreparation(ordrePreparation);
        if (docLine.getKeyValue() > 0) {
            docLine.updateRowInDatabase();
        }
        doSaveOrUpdate();
    }

    /**
     * Passage à l'ordre suivant (le premier ordre de ligne après l'ordre en cours), qui devient
     * l'ordre en cours, et son bon (lignes de cet ordre). Null quand plus rien n'est à préparer.
     */
    public LMBBonPreparation generateNextBDP() {
        // Finds the smallest line order strictly above the current one. For example, with current
        // -1 and lines at 1, 1 and 3, the first call picks 1, the next picks 3, and after that
        // nothing is left above.
        int ordre = -1;
        for (LMBDocLineCdc line : getContentList()) {
            if (line.getOrdrePreparation() > getOrdrePreparation() && (ordre < 0 || line.getOrdrePreparation() < ordre)) {
                ordre = line.getOrdrePreparation();
            }
        }
        List<LMBDocLineCdc> lines = new ArrayList<>();
        for (LMBDocLineCdc line : getContentList()) {
            if (line.getOrdrePreparation() == ordre) {
                lines.add(line);
            }
        }
        // When no order is found, ordre stays -1. Lines added through getOrdrePreparation(article)
        // are never negative, so the list is then empty and null is returned.
        if (lines.isEmpty()) {
            return null;
        }
        // The new current order is only set in memory here; it reaches the database with the next
        // doSaveOrUpdate.
        setOrdrePreparation(ordre);
        return generateBDP(ordre, lines);
    }

    private JSONArray getOrdresServis() {
        return getDataAsJsonArray(ORDRES_SERVIS);
    }

    public LMBBonPreparation getBonPreparationForOrdre(int ordre) {
        return getBdpForOrdre(ordre);
    }

    public List<LMBBonPreparation> getRelatedBons() {
        if (getKeyValue() <= 0) {
            return new ArrayList<>();
        }
        // An unsaved order returns an empty list without a query. Otherwise this returns the slips
        // whose source type and id match this order, sorted by preparation order.
        return UIFront.getListOf(LMBBonPreparation.class, "SELECT * FROM " + LMBBonPreparation.SQL_TABLE + " WHERE " + LMBBonPreparation.SOURCE_KEY
                + " = '" + getDocTypeString() + "' AND " + LMBBonPreparation.SOURCE_ID + " = " + getKeyValue() + " ORDER BY " + LMBBonPreparation.ORDRE_PREPARATION, false);
    }

    public int getMinOrder() {
        // An empty order gives 0 rather than Integer.MAX_VALUE.
        int min = Integer.MAX_VALUE;
        for (LMBDocLineCdc line : getContentList()) {
            min = Math.min(min, line.getOrdrePreparation());
        }
        return min == Integer.MAX_VALUE ? 0 : min;
    }

    public int getLastOrder() {
        // Starting at 0 means an empty order, or one with only negative orders, reports 0.
        int max = 0;
        for (LMBDocLineCdc line : getContentList()) {
            max = Math.max(max, line.getOrdrePreparation());
        }
        return max;
    }

    public boolean hasNextOrdre() {
        // The current order is floored at 0. For example, current -1 and last 2 give true, while
        // current 2 and last 2 give false.
        return getLastOrder() > Math.max(getOrdrePreparation(), 0);
    }

    public boolean containLineServed() {
        for (LMBDocLineCdc line : getContentList()) {
            if (orderHasBeenDeliver(line.getOrdrePreparation())) {
                return true;
            }
        }
        return false;
    }

    /**
     * An empty order returns false, so it never counts as fully served.
     */
    public boolean containOnlyLineServed() {
        if (getContentList().isEmpty()) {
            return false;
        }
        for (LMBDocLineCdc line : getContentList()) {
            if (!orderHasBeenDeliver(line.getOrdrePreparation())) {
                return false;
            }
        }
        return true;
    }

    public boolean orderHasBeenDeliver(int ordre) {
        JSONArray servis = getOrdresServis();
        for (int i = 0; i < servis.length(); i++) {
            // Entries that are not numbers are read as -2, which no line order produced by
            // getOrdrePreparation(article) can equal.
            if (servis.optInt(i, -2) == ordre) {
                return true;
            }
        }
        return false;
    }

    public void setOrderServed(int ordre) {
        // An order already listed is not added twice, and nothing is saved in that case.
        if (!orderHasBeenDeliver(ordre)) {
            JSONArray servis = getOrdresServis();
            servis.put(ordre);
            setData(ORDRES_SERVIS, servis.toString());
            doSaveOrUpdate();
        }
    }

    public void cancelServed(int ordre) {
        // Rebuilds the array without every entry equal to ordre and saves even when none was
        // found.
        JSONArray servis = getOrdresServis();
        JSONArray kept = new JSONArray();
        for (int i = 0; i < servis.length(); i++) {
            if (servis.optInt(i, -2) != ordre) {
                kept.put(servis.opt(i));
            }
        }
        setData(ORDRES_SERVIS, kept.toString());
        doSaveOrUpdate();
    }

    /**
     * Lignes des ordres pas encore servis.
     */
    public List<LMBDocLineStandard> getLinesNotServed() {
        // Lines are kept by their order's served state, so components and added lines of an
        // unserved order are included.
        List<LMBDocLineStandard> lines = new ArrayList<>();
        for (LMBDocLineCdc line : getContentList()) {
            if (!orderHasBeenDeliver(line.getOrdrePreparation())) {
                lines.add(line);
            }
        }
        return lines;
    }

    // ------------------------------------------------------------------ notes

    /**
     * Une commande source a été partagée en notes (elle est la source de liaisons de notes).
     */
    public boolean isSource() {
        // Both checks count link rows in the database and are false for an unsaved order. A note
        // is a source only if it was split again.
        return getKeyValue() > 0 && QueryExecutor.getCountOf("liaisons_cdc_cdc", "id_cdc_source = " + getKeyValue() + " AND id_liaison_type = " + LIAISON_NOTES) > 0;
    }

    @Override
    public boolean isNote() {
        return getKeyValue() > 0 && QueryExecutor.getCountOf("liaisons_cdc_cdc", "id_cdc_cible = " + getKeyValue() + " AND id_liaison_type = " + LIAISON_NOTES) > 0;
    }

    @SuppressWarnings("unchecked")
    public <N extends LMBCommande> List<N> getRelatedNotes() {
        List<N> notes = new ArrayList<>();
        // Cancelled notes are left out, so the payments and validation checks below ignore them.
        // The cast to N is unchecked.
        for (LMBCommande note : getLiaisons(new MultipleLiaison<LMBCommande>(ModelBridge.getInstance().newCommande(), "liaisons_cdc_cdc", LIAISON_NOTES, "id_cdc_source", "id_cdc_cible"))) {
            if (note.getStatut() != CmdStatus.annulee) {
                notes.add((N) note);
            }
        }
        return notes;
    }

    public LMBCommande getCommandeSource() {
        // Follows the same link in the other direction, from note to source.
        return getLiaison(new UnitaryLiaison<LMBCommande>(ModelBridge.getInstance().newCommande(), "liaisons_cdc_cdc", LIAISON_NOTES, "id_cdc_cible", "id_cdc_source"));
    }

    public boolean allNotesAreValidated() {
        // An order with no active notes is never reported as fully validated.
        List<LMBCommande> notes = getRelatedNotes();
        if (notes.isEmpty()) {
            return false;
        }
        for (LMBCommande note : notes) {
            if (!note.isValidated()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reste à payer : le total moins les règlements de la commande et, pour une commande partagée
     * en notes, ceux de ses notes (une fois toutes les notes payées, elle peut être clôturée).
     */
    @Override
    public BigDecimal getToPayValue() {
        // The payments of active notes are subtracted from the inherited amount. For example, a
        // total of 60 with no own payment and notes paid 20 and 25 leaves 15.
        BigDecimal toPay = super.getToPayValue();
        if (isSource()) {
            for (LMBCommande note : getRelatedNotes()) {
                toPay = toPay.subtract(note.getMontantReglementsFromPayments());
            }
        }
        return toPay;
    }

    public BigDecimal getCloturationToPayValue() {
        return getToPayValue();
    }

    // ------------------------------------------------------------------ liens

    public LMBVente getRelatedVente() {
        // Sale linked through liaisons_commandes_ventes with link type 4, the same link that
        // validateCommandeAndCreateVenteRC creates.
        return getLiaison(new UnitaryLiaison<LMBVente>(ModelBridge.getInstance().newVente(), "liaisons_commandes_ventes", 4, "id_commande", "id_vente"));
    }

    @Override
    public List<LMBAbstractDocument> getAllRelatedDocs() {
        List<LMBAbstractDocument> ret = new ArrayList<>();
        LMBVente vente = getRelatedVente();
        if (vente != null) {
            ret.add(vente);
        }
        // Linked quotes use link type 3 in liaisons_devis_commandes.
        ret.addAll(getLiaisons(new MultipleLiaison<LMBDevis>(new LMBDevis(), "liaisons_devis_commandes", 3, "id_commande", "id_devis")));
        return ret;
    }

    /**
     * Annule les bons de livraison encore ouverts tirés de cette commande.
     */
    public void cancelLinkedBlcs() {
        // Sets every delivery note linked to this order to annule, except those already livre; the
        // values are bound as parameters.
        DatabaseMaster.getInstance().getDatabase().execSQL("UPDATE blcs SET blc_statut = ? WHERE id_blc IN (SELECT id_blc FROM liaisons_commandes_blcs WHERE id_commande = ?) AND blc_statut != ?",
                new Object[]{"annule", getKeyValue(), "livre"});
    }

    /**
     * Valide la commande ; pour une vente sur place, crée la vente correspondante (mêmes lignes
     * et règlements) et la lie à la commande.
     */
    public LMBVente validateCommandeAndCreateVenteRC(boolean createVente) {
        // The order is validated, marked traitee and saved before the sale is built, so the link
        // below uses a saved order key.
        super.validate();
        setData(COMMANDE_STATUT, CmdStatus.traitee.name());
        doSaveOrUpdate();
        if (!createVente) {
            return null;
        }
        LMBVente vente = LMBVente.createVenteFrom(this);
        // The sale is saved before linking so that its key is available for the link row.
        vente.doSaveOrUpdate();
        new UnitaryLiaison<LMBVente>(vente, "liaisons_commandes_ventes", 4, "id_commande", "id_vente").create(getKeyValue(), vente.getKeyValue());
        vente.validate();
        // Saved again: its NF data (norme), set at validation, is read back by its printed ticket.
        vente.doSaveOrUpdate();
        return vente;
    }

    // ------------------------------------------------------------------ statut

    @Override
    public CmdStatus getStatut() {
        // The status may be held as the enum itself or as its stored name; both are handled.
        Object raw = getData(COMMANDE_STATUT);
        if (raw instanceof CmdStatus) {
            return (CmdStatus) raw;
        }
        return CmdStatus.get(getDataAsString(COMMANDE_STATUT));
    }

    @Override
    public List<CmdStatus> getPossiblesStatus() {
        return Arrays.asList(CmdStatus.values());
    }

    @Override
    public boolean isValidated() {
        CmdStatus statut = getStatut();
        // Both traitee and division count as validated, which allNotesAreValidated relies on for
        // notes.
        return statut == CmdStatus.traitee || statut == CmdStatus.division;
    }

    @Override
    public boolean isCancelled() {
        return getStatut() == CmdStatus.annulee;
    }

    @Override
    public void setWaiting() {
        // Only sets the status in memory; unlike setEnCours and setCancelled, no save happens
        // here.
        setData(COMMANDE_STATUT, CmdStatus.enattente.name());
    }

    @Override
    public void setEnCours() {
        setData(COMMANDE_STATUT, CmdStatus.encours.name());
        doSaveOrUpdate();
    }

    @Override
    public void validate() {
        // Runs the inherited validation, then the status, reference and save steps of
        // setValidated.
        super.validate();
        setValidated();
    }

    @Override
    public void setValidated() {
        super.setValidated();
        setData(COMMANDE_STATUT, CmdStatus.traitee.name());
        // When the reference is blank, the order is saved before getNiceId is read, then saved
        // again with that value as REF_COMMANDE.
        if (StringUtils.isBlank(getDataAsString(REF_COMMANDE))) {
            doSaveOrUpdate();
            setData(REF_COMMANDE, getNiceId());
        }
        doSaveOrUpdate();
    }

    @Override
    public void setCancelled() {
        setData(COMMANDE_STATUT, CmdStatus.annulee.name());
        doSaveOrUpdate();
    }

    /**
     * Rebuilds orders from a Parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<LMBCommande> CREATOR = new Parcelable.Creator<LMBCommande>() {
        @Override
        public LMBCommande createFromParcel(Parcel in) {
            return new LMBCommande(in);
        }

        @Override
        public LMBCommande[] newArray(int size) {
            return new LMBCommande[size];
        }
    };
}
