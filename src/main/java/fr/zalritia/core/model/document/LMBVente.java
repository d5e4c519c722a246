/*
 * Sale (till ticket) document: it names its table, columns, content table and status column,
 * builds its ventes_contenu lines, and moves the sale through its statuses. Validation runs the
 * parent validate, then setValidated, which sets the status, barcode and ticket reference and
 * saves, then validateNFDatas, and finally the optional stock update. Returns are
 * negative-quantity lines whose quantity details name the barcodes of the source sales;
 * getVentesSources, getQteCanBeReturned and isReturnedArticle read them back. Linked orders and
 * quotes come from liaison tables, and article effects are read per trigger from their own table.
 */
package fr.zalritia.core.model.document;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.appBridge.ModelBridge;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.model.LMBMetaContent;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.model.withDisplayableLib;
import fr.zalritia.core.model.animationMarketing.AMDocLine;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.articlesEffets.LMBVenteEffet;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.ModelCarac;
import fr.zalritia.core.model.caracteristique.VenteCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.payment.Reglements;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.remises.RemisesInstanceObject;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Vente (ticket de caisse) : table ventes, lignes dans ventes_contenu, caractéristiques dans
 * ventes_caracs.
 */
public class LMBVente extends LMDocumentWithCarac<LMBDocLineVente, VenteCarac> implements fr.zalritia.core.model.WithBarCode {

    public static final String SQL_TABLE = "ventes";
    public static final String PRIMARY = "id_vente";
    public static final String VENTE_STATUT = "vente_statut";
    public static final String REF_TICKET = "ref_ticket";
    public static final String CODE_BARRE = "code_barre";
    public static final String ID_MOTIF_ABANDON = "id_vente_motif_abandon";
    public static final String NUMERO_FIDELITE = "numero_fidelite";
    /**
     * Model name returned by getEvtModelName.
     */
    public static final String EVT_MODEL_NAME = "caisse_vente";

    /**
     * Statuses are stored by name in vente_statut, while getIdentifiant returns the ordinal, so
     * reordering the constants changes the identifiers.
     */
    public enum VenteStatus implements withDisplayableLib {
        encours(R.string.status_vente_active), enattente(R.string.doc_state_transmis), aregler(R.string.doc_state_ready),
        validee(R.string.doc_state_validated), annule(R.string.doc_state_cancel);

        private final int idRes;

        VenteStatus(int idRes) {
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
         * An unknown, blank or null name falls back to encours (valueOf throws on each of them),
         * so a sale with an unreadable status reads as active.
         */
        public static VenteStatus get(String value) {
            try {
                return valueOf(value);
            } catch (Exception e) {
                return encours;
            }
        }
    }

    /**
     * Result of isReturnedArticle.
     */
    public enum RetourArticleStatut { NOT_RETURNED, PARTIALLY_RETURNED, RETURNED }

    public LMBVente() {
        super();
        // New sales start as encours; the map constructor sets no status and relies on the loaded
        // data.
        setData(VENTE_STATUT, VenteStatus.encours.name());
    }

    public LMBVente(HashMap<String, Object> datas) {
        super(datas);
    }

    public LMBVente(Client client, LMBVendeur vendeur, RemisesInstanceObject remises, Date date, MODE_CALCUL modeCalcul, Long idTarif) {
        super(client, vendeur, remises, date, modeCalcul, idTarif);
        setData(VENTE_STATUT, VenteStatus.encours.name());
    }

    protected LMBVente(Parcel in) {
        super(in);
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
        // Columns read and written for the ventes table; the last few are plain names with no
        // constant in this class.
        return new String[]{PRIMARY, REF_TICKET, CODE_BARRE, ID_VENDEUR, ID_CLIENT, NOM_CLIENT, DATE_SAISIE, DATE_VALIDATION, VENTE_STATUT,
                MONTANT_HT, MONTANT_TTC, MONTANT_REGLEMENTS, DETAIL_REGLEMENTS, DETAIL_TAXES, NOTE, CODEC_REMISE_GLOBALE, DETAIL_FIDELITES,
                ID_TARIF, MODE, getUuidCol(), ID_MOTIF_ABANDON, NUMERO_FIDELITE, getContactRefInterneCol(), SIGNATURE, DETAILS_ACTIONS_LMB,
                IS_DEGRADE, CLIENT_UUID_LM, "is_cancelling", "eticket", "norme", "ref_magasin"};
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public String getContentTableName() {
        return LMBDocLineVente.SQL_TABLE;
    }

    @Override
    public String getContentKeyName() {
        return LMBDocLineVente.PRIMARY;
    }

    @Override
    public String getContentParentKeyName() {
        return LMBDocLineVente.PARENT_ID_VENTE_CONTENU;
    }

    @Override
    public String getContentDocKeyRefName() {
        return PRIMARY;
    }

    @Override
    public String getAMTableName() {
        return "am_ventes";
    }

    @Override
    public String getAMKeyName() {
        return "id_am_vente";
    }

    @Override
    public String getRefColName() {
        return REF_TICKET;
    }

    @Override
    public String getStatusesColName() {
        return VENTE_STATUT;
    }

    @Override
    public String getDocTypeString() {
        return DocTypes.tic.name();
    }

    @Override
    public String getNicePrefix() {
        return "TIC-";
    }

    @Override
    public LMBWrapper.WrapperType getWrapperType() {
        return LMBWrapper.WrapperType.tic;
    }

    @Override
    public String getHeaderTicketLib(Context context) {
        return CommonsCore.getResourceString(context, R.string.vente);
    }

    @Override
    public String getLibDoc(Context context, boolean courte) {
        // The reference is appended only once the sale has a key, that is after it has been saved.
        return CommonsCore.getResourceString(context, R.string.vente) + (getKeyValue() > 0 ? " " + getReference() : "");
    }

    @Override
    public String getDisplayableLabel() {
        return CommonsCore.getResourceString(R.string.vente);
    }

    @Override
    public String getReference() {
        String ref = getDataAsString(REF_TICKET);
        // Falls back to the formatted id while no ticket reference is stored.
        return StringUtils.isNotBlank(ref) ? ref : getNiceId();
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
        return fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex.TYPE_VENTE;
    }

    @Override
    public String getIdBarCode() {
        return fr.zalritia.core.model.codeBarre.LMBCodeBarreIndex.ID_TYPE_VENTE;
    }

    @Override
    public boolean isVente() {
        return true;
    }

    @Override
    public boolean canBePartiallyPaid() {
        return false;
    }

    @Override
    public List<VenteStatus> getPossiblesStatus() {
        return Arrays.asList(VenteStatus.values());
    }

    // ------------------------------------------------------------------ lignes

    @Override
    public LMBMetaContent fromJsonObject(JSONObject jsonObject) {
        // Each line gets the sale's current key and calculation mode and is linked back to this
        // sale.
        LMBDocLineVente line = new LMBDocLineVente(getKeyValue(), getModeCalcul(), jsonObject);
        line.setDocument(this);
        return line;
    }

    @Override
    public LMBDocLineVente requestNewDocLineArticle(LMBArticle article, BigDecimal puTtc, DetailPuObject detailPu, BigDecimal qte, String comment) {
        // New lines take the article's taxes, its default sale characteristics and the next line
        // number; no source is recorded.
        return new LMBDocLineVente(getKeyValue(), getModeCalcul(), null, article, puTtc, detailPu, qte, comment, article.getTaxes(), article.getDefaultVenteCaracs(), getNextNumLine(), getIdTarif());
    }

    @Override
    LMBDocLineVente createLineFrom(LMBDocLineWithCarac sourceLine, BigDecimal factor, int decimals) {
        // Only standard lines can be copied; any other line gives null.
        if (!(sourceLine instanceof LMBDocLineStandard)) {
            return null;
        }
        LMBDocLineStandard src = (LMBDocLineStandard) sourceLine;
        // factor becomes the new line's quantity. Unit, line and multi-line discounts are
        // duplicated, and the label and decimals are then overwritten from the source line and the
        // argument instead of the article.
        LMBDocLineVente line = new LMBDocLineVente(getKeyValue(), src.getMode(), null, src.getArticle(), src.getPuTtc(), src.getDetailPu(), factor,
                src.getComment(), src.getTaxes(), src.getDocLineCaracs(), src.getNumLine(), src.getIdTarif());
        line.setRemises(src.duplicateRemise(fr.zalritia.core.remises.RemiseInstanceType.unitaire, fr.zalritia.core.remises.RemiseInstanceType.ligne,
                fr.zalritia.core.remises.RemiseInstanceType.multilignes));
        line.setLibelle(src.getLibelle());
        line.setQteNbDecimales(decimals);
        return line;
    }

    @Override
    public AMDocLine createAMLine(JSONObject jObject) {
        return new AMDocLine.Vente(jObject);
    }

    @Override
    public AMDocLine createAMLine(long idAM, long idDocContent, long idAMRef, JSONObject jObject) {
        return new AMDocLine.Vente(idAM, getKeyValue(), idDocContent, idAMRef, jObject);
    }

    @Override
    protected VenteCarac newCarac(LMBCaracteristique carac, String value) {
        return new VenteCarac(carac, value);
    }

    @Override
    protected VenteCarac caracFromRow(HashMap<String, Object> row) {
        // The raw row is wrapped in a JSONObject so VenteCarac.fromJson can read it.
        return VenteCarac.fromJson(new JSONObject(row));
    }

    // ------------------------------------------------------------------ statut

    @Override
    public VenteStatus getStatut() {
        // The status is read from the data on every call, so the vente_statut value is its only
        // state.
        return VenteStatus.get(getDataAsString(VENTE_STATUT));
    }

    @Override
    public boolean isValidated() {
        return getStatut() == VenteStatus.validee;
    }

    @Override
    public boolean isCancelled() {
        return getStatut() == VenteStatus.annule;
    }

    @Override
    public void setWaiting() {
        // Unlike setEnCours and setCancelled, this does not save, so the caller must persist the
        // sale.
        setData(VENTE_STATUT, VenteStatus.enattente.name());
    }

    @Override
    public void setEnCours() {
        setData(VENTE_STATUT, VenteStatus.encours.name());
        doSaveOrUpdate();
    }

    /**
     * La vente soldée est validée : statut, date, code barre du ticket, règlements enregistrés.
     */
    @Override
    public void validate() {
        // Order matters: setValidated assigns the barcode and reference and saves before
        // validateNFDatas runs, and stock moves only after both.
        super.validate();
        setValidated();
        validateNFDatas();
        if (updateStockOnValidationAllowed()) {
            updateStocks();
        }
    }

    /**
     * The shop's stock of the stock-managed articles follows the sold quantities (a return's lines are negative).
     */
    private void updateStocks() {
        // Stock of the current shop, as given by StocksHolder.
        long idStock = StocksHolder.getIdStock();
        android.database.sqlite.SQLiteDatabase db = DatabaseMaster.getInstance().getDatabase();
        for (Object o : getContentList()) {
            // Lines that are not standard lines, have no article, or whose article has no stock
            // management are skipped.
            LMBArticle article = o instanceof LMBDocLineStandard ? ((LMBDocLineStandard) o).getArticle() : null;
            if (article == null || !article.haveGestionStock()) continue;
            BigDecimal qte = ((LMBDocLineStandard) o).getQuantity();
            // Subtracts the line quantity, so a return line of -2 adds 2 back; the quantity is
            // bound as plain decimal text.
            android.database.sqlite.SQLiteStatement update = db.compileStatement("UPDATE stocks_articles SET qte = qte - ? WHERE id_article = ? AND id_stock = ?");
            update.bindString(1, qte.toPlainString());
            update.bindLong(2, article.getKeyValue());
            update.bindLong(3, idStock);
            // When no row matched, one is inserted with the negated quantity, so selling 3 of an
            // article never stocked here leaves -3.
            if (update.executeUpdateDelete() == 0) {
                android.content.ContentValues values = new android.content.ContentValues();
                values.put("id_article", article.getKeyValue());
                values.put("id_stock", idStock);
                values.put("qte", qte.negate().toPlainString());
                db.insert("stocks_articles", null, values);
            }
        }
    }

    @Override
    public void setValidated() {
        super.setValidated();
        setData(VENTE_STATUT, VenteStatus.validee.name());
        if (StringUtils.isBlank(getCodeBarre())) {
            // The sale is saved before generateCodeBarre runs, so it already has its key at that
            // point.
            doSaveOrUpdate();
            // The ticket barcode comes from the "vente" index: type, terminal, check, year, index (the statistics filter on its terminal part).
            generateCodeBarre();
        }
        if (StringUtils.isBlank(getDataAsString(REF_TICKET))) {
            // The ticket reference defaults to the formatted id once, and is kept on later
            // validations.
            setData(REF_TICKET, getNiceId());
        }
        // This save persists the status, barcode and reference together.
        doSaveOrUpdate();
    }

    @Override
    public void setCancelled() {
        setData(VENTE_STATUT, VenteStatus.annule.name());
        doSaveOrUpdate();
    }

    @Override
    public void cancel() {
        // The cancelled status is saved before the payments.
        setCancelled();
        saveReglements();
    }

    // ------------------------------------------------------------------ abandon

    public String getMotifAbandonLibelle() {
        // No motive id (0 or less) or an unknown motive gives an empty label.
        long id = getDataAsLong(ID_MOTIF_ABANDON);
        if (id <= 0) {
            return "";
        }
        LMBVentesMotifsAbandon motif = UIFront.getById(LMBVentesMotifsAbandon.class, id);
        return motif == null ? "" : motif.getLibelle();
    }

    /**
     * L'abandon vient d'un transfert vers une autre vente (la vente continue ailleurs).
     */
    public boolean isMotifAbandonTransfert() {
        // The positive check stops a sale with no motive from matching when the transformation id
        // is also 0 or negative.
        return getDataAsLong(ID_MOTIF_ABANDON) > 0 && getDataAsLong(ID_MOTIF_ABANDON) == LMBVentesMotifsAbandon.getIdMotifTransformation();
    }

    // ------------------------------------------------------------------ fidélité, facture

    public String getNumCarteFidelite() {
        // The number stored on the sale wins; a blank one falls back to the client's card number,
        // and it stays blank or null with no client.
        String num = getDataAsString(NUMERO_FIDELITE);
        if (StringUtils.isBlank(num) && getClient() != null) {
            num = getClient().getNum_fidelite();
        }
        return num;
    }

    public boolean hasFacture() {
        // Counts rows in the sale-to-invoice link table that name this sale.
        return QueryExecutor.getCountOf("liaisons_ventes_factures", "id_vente = " + getKeyValue()) > 0;
    }

    /**
     * Une facture peut être tirée d'une vente validée, non annulée, avec un client.
     */
    public boolean canFacture() {
        // The status and client checks run first, so the database count only runs for validated
        // sales with a client.
        return isValidated() && !isCancelled() && getIdClient() > 0 && !hasFacture();
    }

    // ------------------------------------------------------------------ liens

    public LMBCommande getRelatedCommande() {
        // Single order linked through liaisons_commandes_ventes, with this sale in id_vente and
        // the order in id_commande.
        return getLiaison(new UnitaryLiaison<LMBCommande>(ModelBridge.getInstance().newCommande(), "liaisons_commandes_ventes", 4, "id_vente", "id_commande"));
    }

    @Override
    public LMBCommande getCommande() {
        return getRelatedCommande();
    }

    public boolean hasRelatedCommande() {
        return getRelatedCommande() != null;
    }

    @Override
    public List<LMBAbstractDocument> getAllRelatedDocs() {
        List<LMBAbstractDocument> ret = new ArrayList<>();
        LMBCommande commande = getRelatedCommande();
        if (commande != null) {
            ret.add(commande);
        }
        // Quotes linked through liaisons_devis_ventes, with this sale in id_vente and each quote
        // in id_devis.
        ret.addAll(getLiaisons(new MultipleLiaison<LMBDevis>(new LMBDevis(), "liaisons_devis_ventes", 6, "id_vente", "id_devis")));
        // The sale is among its own documents (as an invoice's list holds itself): the print popup offers it as the duplicata.
        ret.add(this);
        return ret;
    }

    @Override
    public boolean hasRelatedDocs() {
        // More than one, because the sale itself is always in the list.
        return getAllRelatedDocs().size() > 1;
    }

    public static LMBVente createVenteFrom(LMDocument reference) {
        // Builds a new sale from another document: the table columns, client, seller, tariff, a
        // copy of its discounts, its lines, its payments and its characteristics.
        LMBVente vente = ModelBridge.getInstance().newVente();
        // The order's table columns, set as data so that the sale's model reads them (AKVente keeps them in fields, loaded from its data).
        HashMap<String, Object> table = new HashMap<>();
        table.put("id_table", reference.getData("id_table"));
        table.put("lib_table", reference.getData("lib_table"));
        vente.setDatas(table);
        vente.setClient(reference.getClient(), false);
        vente.setVendeur(reference.getVendeur());
        vente.setIdTarif(reference.getIdTarif());
        vente.setRemisesInstanceObject(reference.getRemiseInstances().copy());
        vente.addLinesFrom(reference, false);
        vente.setPayments(Reglements.copy(reference, vente));
        if (reference instanceof LMDocumentWithCarac) {
            // The unchecked cast reads the source's characteristics, and each value is set on the
            // new sale.
            for (ModelCarac caracTmp : (List<ModelCarac>) ((LMDocumentWithCarac) reference).getListOfCaracs()) {
                vente.setCaracValue(caracTmp.getCarac(), caracTmp.getValue());
            }
        }
        // Prices are recomputed last, once lines, discounts and characteristics are all in place.
        vente.updatePrices();
        return vente;
    }

    // ------------------------------------------------------------------ retours

    /**
     * Ventes dont viennent les articles retournés de cette vente.
     */
    public List<LMBVente> getVentesSources() {
        List<LMBVente> ventes = new ArrayList<>();
        List<String> codes = new ArrayList<>();
        // Collects the distinct source-sale barcodes from the return lines' quantity details, then
        // loads one sale per barcode; barcodes with no local sale are skipped.
        for (LMBDocLineVente line : getContentList()) {
            if (line.isRetour()) {
                for (String code : line.getDetailsQte().getListCodeBarreVente()) {
                    if (!codes.contains(code)) {
                        codes.add(code);
                    }
                }
            }
        }
        for (String code : codes) {
            // Single quotes are doubled so the barcode stays one SQL string literal.
            LMBVente vente = UIFront.get(LMBVente.class, CODE_BARRE + " = '" + code.replace("'", "''") + "'");
            if (vente != null) {
                ventes.add(vente);
            }
        }
        return ventes;
    }

    /**
     * Quantité d'articles encore retournable : quantités vendues moins quantités déjà reprises
     * par des retours.
     */
    public BigDecimal getQteCanBeReturned() {
        BigDecimal vendu = BigDecimal.ZERO;
        for (LMBDocLineVente line : getContentList()) {
            // Only positive, non-component lines count, so return lines and menu parts are left
            // out. For example, lines of 2 and 1 with 1 already returned leave 2.
            if (line.getQuantity().signum() > 0 && !line.isComposant()) {
                vendu = vendu.add(line.getQuantity());
            }
        }
        return vendu.subtract(getQteRetournee(null));
    }

    private BigDecimal getQteRetournee(Long idArticle) {
        // Without a barcode, no return line can point at this sale, so the result is zero.
        if (StringUtils.isBlank(getCodeBarre())) {
            return BigDecimal.ZERO;
        }
        // Sums the opposite of the negative quantities on lines whose quantity details contain
        // this sale's barcode as text, e.g. return lines of -1 and -2 give 3; an article id
        // narrows it to that article.
        String sql = "SELECT SUM(-" + LMBDocLineWithCarac.QTE + ") FROM " + LMBDocLineVente.SQL_TABLE + " WHERE " + LMBDocLineWithCarac.QTE + " < 0 AND "
                + LMBDocLineStandard.DETAILS_QTE + " LIKE '%" + getCodeBarre().replace("'", "''") + "%'"
                + (idArticle != null ? " AND " + LMBDocLineWithCarac.ID_ARTICLE + " = " + idArticle : "");
        BigDecimal qte = QueryExecutor.rawSelectBigDecimal(sql);
        // SUM over no matching rows gives null, which is mapped to zero.
        return qte == null ? BigDecimal.ZERO : qte;
    }

    public RetourArticleStatut isReturnedArticle(long idArticle) {
        BigDecimal vendu = BigDecimal.ZERO;
        for (LMBDocLineVente line : getContentList()) {
            if (line.getIdArticle() == idArticle && line.getQuantity().signum() > 0) {
                vendu = vendu.add(line.getQuantity());
            }
        }
        BigDecimal retourne = getQteRetournee(idArticle);
        // Nothing returned gives NOT_RETURNED. Otherwise returned at least equal to sold gives
        // RETURNED, e.g. sold 3 and returned 3, while returned 1 gives PARTIALLY_RETURNED.
        if (retourne.signum() <= 0) {
            return RetourArticleStatut.NOT_RETURNED;
        }
        return retourne.compareTo(vendu) >= 0 ? RetourArticleStatut.RETURNED : RetourArticleStatut.PARTIALLY_RETURNED;
    }

    /**
     * À la validation d'un retour, chaque ligne retournée garde la trace de la vente d'origine.
     */
    public void setDetailsRetour() {
        for (LMBDocLineVente line : getContentList()) {
            // Only return lines without an origin are filled; a line of -2 records 2 against the
            // origin barcode and line uuid from its extra info and is saved at once.
            if (line.isRetour() && line.getDetailsQte().isEmpty()) {
                String code = line.getInfoSupp("code_barre_vente_origine") == null ? "" : line.getInfoSupp("code_barre_vente_origine").toString();
                if (!code.isEmpty()) {
                    line.getDetailsQte().addOrigine(code, GetterUtil.getString(line.getInfoSupp("uuid_ligne_origine")), line.getQuantity().negate());
                    line.updateRowInDatabase();
                }
            }
        }
    }

    /**
     * Une vente annulée ne retourne plus rien : les origines de ses lignes retournées sont
     * effacées.
     */
    public void removeDocLineOrigineDetailsQte() {
        for (LMBDocLineVente line : getContentList()) {
            // Clears the origins of every line that has any, not only return lines, and saves each
            // line.
            if (!line.getDetailsQte().isEmpty()) {
                line.getDetailsQte().clear();
                line.updateRowInDatabase();
            }
        }
    }

    /**
     * Charge les articles des lignes (articles inconnus localement compris) puis lance la suite.
     */
    public void loadFullArticleWithExterne(Runnable onLoaded) {
        // Each article loads synchronously, and the callback then runs on the same thread.
        for (LMBDocLineVente line : getContentList()) {
            line.loadFullArticle();
        }
        onLoaded.run();
    }

    // ------------------------------------------------------------------ effets d'articles

    @Override
    public void removeRelatedEffetArticle() {
        // Deletes every effect row recorded for this sale's id.
        DatabaseMaster.getInstance().getDatabase().delete(LMBVenteEffet.SQL_TABLE, LMBVenteEffet.ID_VENTE + " = ?", new String[]{String.valueOf(getKeyValue())});
    }

    @Override
    public void declencherArticlesEffets(LMBArticleEffetAssocie.Declenchement declenchement, ArticlesEffetsProcess.ListenerArticlesEffets listener) {
        // Copied to finals for the anonymous process, whose query selects this sale's effects for
        // the given trigger name.
        final long idVente = getKeyValue();
        final String decl = declenchement.name();
        new ArticlesEffetsProcess(this, listener) {
            @Override
            protected List<HashMap<String, Object>> getEffects() {
                return QueryExecutor.rawSelect("SELECT * FROM " + LMBVenteEffet.SQL_TABLE + " WHERE " + LMBVenteEffet.ID_VENTE + " = " + idVente
                        + " AND " + LMBVenteEffet.DECLENCHEMENT + " = '" + decl + "'");
            }

            @Override
            protected String getSqlTable() {
                return LMBVenteEffet.SQL_TABLE;
            }

            @Override
            protected String getPrimaryKey() {
                return LMBVenteEffet.PRIMARY;
            }
        };
    }

    /**
     * Parcel factory for sales rebuilt through the Parcel constructor.
     */
    public static final Parcelable.Creator<LMBVente> CREATOR = new Parcelable.Creator<LMBVente>() {
        @Override
        public LMBVente createFromParcel(Parcel in) {
            return new LMBVente(in);
        }

        @Override
        public LMBVente[] newArray(int size) {
            return new LMBVente[size];
        }
    };
}
