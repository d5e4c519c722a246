/*
 * Represents one catalogue article on top of the generic LMBMetaModel key/value row and gathers
 * related data kept in other tables. Prices go through a lazily created ArticleTarifsManager keyed
 * by article, tariff and quantity. The current tariff comes from DocHolder, so price getters and
 * setters without an explicit tariff depend on the document in progress. Taxes are loaded once and
 * cached, and their rates are summed to convert between net and gross prices. Category, taxes and
 * prices changed in memory are written only when save runs, after the article row itself.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcel;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articlePiecesJointes.LMBPieces;
import fr.zalritia.core.model.caracteristique.ArticleCarac;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.caracteristique.OptionPersonnalisationVente;
import fr.zalritia.core.model.document.DocLineCarac;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import android.content.ContentValues;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Article du catalogue (table articles) : libellé, références, prix par tarif (articles_tarifs,
 * via ArticleTarifsManager), taxes (taxes_articles), promotions (articles_tarifs_promo),
 * catégorie (articles_categories), stock (stocks_articles), caractéristiques et options.
 */
public class LMBArticle extends LMBMetaModel {

    public static final String SQL_TABLE = "articles";
    public static final String PRIMARY = "id_article";
    public static final String LIB = "lib";
    public static final String LIB_ASCII = "lib_ascii";
    public static final String DESCRIPTION = "description";
    public static final String REFERENCE1 = "reference1";
    public static final String REFERENCE2 = "reference2";
    public static final String REF_ERP = "ref_erp";
    public static final String CODE_BARRE1 = "code_barre1";
    public static final String CODE_BARRE2 = "code_barre2";
    public static final String CODE_BARRE3 = "code_barre3";
    public static final String CODE_BARRE_LMB = "code_barre_lmb";
    public static final String ID_MARQUE = "id_marque";
    public static final String ID_ART_CATEG_GENERAL = "id_art_categ_general";
    public static final String ID_ARTICLE_COMPOSITION = "id_article_composition";
    public static final String ID_DECLINAISON_GROUPE = "id_declinaison_groupe";
    public static final String STATUT_DECLINAISON = "statut_declinaison";
    public static final String STATUT_DISPO = "statut_dispo";
    public static final String SYSTEME = "systeme";
    public static final String PA_PMP_HT = "pa_pmp_ht";
    public static final String GESTION_STOCK = "gestion_stock";
    public static final String GESTION_SN_FORMAT = "gestion_sn_format";
    public static final String ID_VALORISATION = "id_valorisation";
    public static final String QTE_NB_DECIMALES = "qte_nb_decimales";
    public static final String MODE_CALCUL = "mode_calcul";
    public static final String ORDRE_PREPARATION = "ordre_preparation";
    public static final String ID_PREPARATION_ZONE = "id_preparation_zone";
    public static final String IDS_ZONES = "ids_zones";
    public static final String VE_EDIT_QTE = "ve_edit_qte";
    public static final String VE_EDIT_LIB = "ve_edit_lib";
    public static final String VE_EDIT_PRIX = "ve_edit_prix";
    public static final String VE_EDIT_TVA = "ve_edit_tva";
    public static final String VE_EDIT_DESCRIPTION = "ve_edit_description";
    public static final String VE_ARTICLE_INCONNU = "ve_article_inconnu";
    public static final String VE_ALLOW_RETOURS = "ve_allow_retours";
    public static final String UUID_LM = "uuid_lm";

    /** statut_declinaison : article simple, déclinaison (enfant), article parent de déclinaisons. */
    public static final int DECLINAISON_AUCUNE = 0;
    public static final int DECLINAISON_ENFANT = 1;
    public static final int DECLINAISON_PARENT = 2;

    /**
     * Only this field and the superclass data survive parcelling; taxes and caracs are null
     * afterwards and reload on first use.
     */
    private ArticleTarifsManager tarifsManager;
    /**
     * Null until first read by getTaxes or replaced by upsertTVA; save rewrites taxes_articles
     * only when it is non-null.
     */
    private List<LMBTaxe> taxes;
    /**
     * Pending main category set by setIdCategPrincipale; null means save leaves
     * articles_categories alone.
     */
    private Long idCategPrincipale;
    private List<ArticleCarac> caracs;

    public LMBArticle() {
    }

    public LMBArticle(HashMap<String, Object> map) {
        super(map);
    }

    protected LMBArticle(Parcel in) {
        super(in);
        // Reads after the superclass, matching the order writeToParcel uses.
        tarifsManager = in.readParcelable(ArticleTarifsManager.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Goes through getTarifsManager so an article never priced still writes a manager, never
        // null.
        dest.writeParcelable(getTarifsManager(), flags);
    }

    public static final Creator<LMBArticle> CREATOR = new Creator<LMBArticle>() {
        @Override
        public LMBArticle createFromParcel(Parcel in) {
            return new LMBArticle(in);
        }

        @Override
        public LMBArticle[] newArray(int size) {
            return new LMBArticle[size];
        }
    };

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
        return new String[]{PRIMARY, LIB, LIB_ASCII, DESCRIPTION, REFERENCE1, REFERENCE2, REF_ERP, CODE_BARRE1, CODE_BARRE2, CODE_BARRE3,
                CODE_BARRE_LMB, ID_MARQUE, ID_ART_CATEG_GENERAL, ID_ARTICLE_COMPOSITION, ID_DECLINAISON_GROUPE, STATUT_DECLINAISON,
                STATUT_DISPO, SYSTEME, PA_PMP_HT, GESTION_STOCK, GESTION_SN_FORMAT, ID_VALORISATION, QTE_NB_DECIMALES, MODE_CALCUL,
                ORDRE_PREPARATION, ID_PREPARATION_ZONE, IDS_ZONES, VE_EDIT_QTE, VE_EDIT_LIB, VE_EDIT_PRIX, VE_EDIT_TVA,
                VE_EDIT_DESCRIPTION, VE_ARTICLE_INCONNU, VE_ALLOW_RETOURS, UUID_LM};
    }

    @Override
    public String getEvtModelName() {
        return "article";
    }

    @Override
    public int getIdRefType() {
        return 2;
    }

    /** Paramètres envoyés : les colonnes, les prix par tarif et les taxes. */
    @Override
    public Map<String, Object> getParams() {
        // Copies the superclass params so adding tarifs and taxes leaves the returned map
        // untouched; getTaxes may query the database here.
        HashMap<String, Object> params = new HashMap<>(super.getParams());
        params.put("tarifs", getTarifsManager().toJSONArray());
        params.put("taxes", LMBTaxe.toJSON(getTaxes()));
        return params;
    }

    // ------------------------------------------------------------------ identité

    public String getLibelle() {
        return getDataAsString(LIB);
    }

    public void setLibelle(String libelle) {
        setData(LIB, libelle);
        // Keeps lib_ascii in step with lib with accents removed, e.g. "Crème brûlée" becomes
        // "Creme brulee".
        setData(LIB_ASCII, StringUtils.stripAccents(libelle));
    }

    public void setReference1(String reference) {
        setData(REFERENCE1, reference);
    }

    public void setCodeBarre1(String codeBarre) {
        setData(CODE_BARRE1, codeBarre);
    }

    public String getRefErp() {
        return getDataAsString(REF_ERP);
    }

    public String getCodeBarreLmb() {
        return getDataAsString(CODE_BARRE_LMB);
    }

    /** Référence affichée selon la configuration (aucune, ou la première référence). */
    public String getRefDependingOnConfig() {
        return getRefDependingOnConfig(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_AFFICHAGE_REFERENCE_MODE));
    }

    public String getRefDependingOnConfig(String mode) {
        // Any mode other than the none value shows reference1, falling back to ref_erp when
        // reference1 is blank.
        if ("rovercash_affichage_reference_none".equals(mode)) {
            return "";
        }
        String ref = getDataAsString(REFERENCE1);
        return StringUtils.isNotBlank(ref) ? ref : getRefErp();
    }

    public boolean isArchived() {
        // Only an explicit 0 marks the article archived; a missing or null statut_dispo counts as
        // available, as with the archive filter condition statut_dispo = 0.
        return hasData(STATUT_DISPO) && getData(STATUT_DISPO) != null && getDataAsInt(STATUT_DISPO) == 0;
    }

    public boolean isParent() {
        // Only statut_declinaison 2 counts; simple articles (0) and variants (1) are not parents.
        return getDataAsInt(STATUT_DECLINAISON) == DECLINAISON_PARENT;
    }

    public long getIdDeclinaisonGroupe() {
        return getDataAsLong(ID_DECLINAISON_GROUPE);
    }

    public long getIdArticleComposition() {
        return getDataAsLong(ID_ARTICLE_COMPOSITION);
    }

    public boolean isVeEditQte() {
        // Any positive ve_edit_qte enables quantity editing.
        return getDataAsInt(VE_EDIT_QTE) > 0;
    }

    /** Mode de calcul imposé par l'article (HT/TTC), null s'il suit le document. */
    public LMDocument.MODE_CALCUL getMode_calcul() {
        String mode = getDataAsString(MODE_CALCUL);
        // Blank or unknown values give null instead of throwing, so the document's mode applies.
        if (StringUtils.isBlank(mode)) {
            return null;
        }
        try {
            return LMDocument.MODE_CALCUL.valueOf(mode);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ quantités, stock

    public LMBArticlesValorisations getValorisation() {
        return LMBArticlesValorisations.Liste.getByID(getDataAsLong(ID_VALORISATION));
    }

    /** Décimales de la quantité : celles de l'article, sinon celles de sa valorisation. */
    public int getQteNbDecimales() {
        // The article's value wins when present and non-null, even if it is 0; otherwise the
        // valorisation decides, and with no valorisation quantities have no decimals.
        if (hasData(QTE_NB_DECIMALES) && getData(QTE_NB_DECIMALES) != null) {
            return getDataAsInt(QTE_NB_DECIMALES);
        }
        LMBArticlesValorisations valorisation = getValorisation();
        return valorisation == null ? 0 : valorisation.getQteNbDecimales();
    }

    public boolean haveGestionStock() {
        return getDataAsInt(GESTION_STOCK) > 0;
    }

    public long getIdStock() {
        // Not tied to this article: returns the current stock id held by StocksHolder.
        return StocksHolder.getIdStock();
    }

    /** Quantité en stock dans le stock courant. */
    public BigDecimal getStock() {
        // Sums all rows for the article in the current stock, so several lines for the same stock
        // add up.
        return QueryExecutor.rawSelectBigDecimal("SELECT SUM(qte) FROM stocks_articles WHERE id_article = " + getKeyValue() + " AND id_stock = " + getIdStock());
    }

    /** Longueur imposée des numéros de série (0 : libre). */
    public Integer getGestionSNFormat() {
        return getDataAsInt(GESTION_SN_FORMAT);
    }

    public BigDecimal getPaHT() {
        return getDataAsBigDecimal(PA_PMP_HT);
    }

    // ------------------------------------------------------------------ catégorie, préparation

    /** Catégorie principale (articles_categories), sinon la catégorie générale de l'article. */
    public long getIdCateg() {
        // Orders by principal descending, so a flagged main category beats other links; with no
        // row or a non-positive id it falls back to id_art_categ_general.
        Long id = QueryExecutor.rawSelectLong("SELECT id_catalogue_categorie FROM articles_categories WHERE id_article = " + getKeyValue() + " ORDER BY principal DESC LIMIT 1");
        return id != null && id > 0 ? id : getDataAsLong(ID_ART_CATEG_GENERAL);
    }

    public LMBCategArticle getCateg() {
        long id = getIdCateg();
        // Each call reruns the query in getIdCateg and then loads the category; non-positive ids
        // give null without a lookup.
        return id > 0 ? UIFront.getById(LMBCategArticle.class, id) : null;
    }

    /** Change la catégorie principale de l'article (enregistrée avec l'article). */
    public void setIdCategPrincipale(long idCateg) {
        // Stores the id for save, which replaces the principal row in articles_categories, and
        // mirrors it into id_art_categ_general, the column getIdCateg falls back to.
        idCategPrincipale = idCateg;
        setData(ID_ART_CATEG_GENERAL, idCateg);
    }

    /** Ordre de préparation : celui de l'article, sinon celui de sa catégorie (-1 sans). */
    public int getOrdrePreparation() {
        // The article's value comes first, even 0; otherwise the category's, which is itself -1
        // when unset, and -1 when the article has no category.
        if (hasData(ORDRE_PREPARATION) && getData(ORDRE_PREPARATION) != null) {
            return getDataAsInt(ORDRE_PREPARATION);
        }
        LMBCategArticle categ = getCateg();
        return categ == null ? -1 : categ.getOrdrePreparation();
    }

    public void setOrdrePreparation(int ordre) {
        setData(ORDRE_PREPARATION, ordre);
    }

    public long getIdPreparationZone() {
        return getDataAsLong(ID_PREPARATION_ZONE);
    }

    public void setIdPreparationZone(long idPreparationZone) {
        setData(ID_PREPARATION_ZONE, idPreparationZone);
    }

    /** Zones de préparation de l'article (ids_zones, liste séparée par des virgules ou JSON), sinon celle de sa catégorie. */
    public List<Long> getListIdZones() {
        List<Long> ids = new ArrayList<>();
        // Strips brackets, quotes and spaces so both "3,5" and ["3", "5"] parse to [3, 5]; empty
        // pieces from blank input are skipped.
        for (String s : getDataAsString(IDS_ZONES).replaceAll("[\\[\\]\" ]", "").split(",")) {
            if (!s.isEmpty()) {
                ids.add(GetterUtil.getLong(s));
            }
        }
        // Without ids_zones entries, the single id_preparation_zone is used when positive.
        if (ids.isEmpty() && getIdPreparationZone() > 0) {
            ids.add(getIdPreparationZone());
        }
        // Sans zone propre, l'article suit la zone de sa catégorie.
        if (ids.isEmpty() && getCateg() != null && getCateg().getDataAsLong(ID_PREPARATION_ZONE) > 0) {
            ids.add(getCateg().getDataAsLong(ID_PREPARATION_ZONE));
        }
        return ids;
    }

    // ------------------------------------------------------------------ caractéristiques, pièces

    public List<ArticleCarac> getArticleCaracs(boolean withDeclinaisons) {
        // Returns a fresh list from loadForArticle on each call; with withDeclinaisons the
        // variant-defining caracs are appended after it.
        List<ArticleCarac> caracs = ArticleCarac.loadForArticle(getKeyValue());
        if (withDeclinaisons) {
            caracs.addAll(getAllCaracsOptionsDeclinaisons());
        }
        return caracs;
    }

    /** Caractéristiques de l'article, gardées sur l'objet (modifiables par addCarac). */
    public List<ArticleCarac> getListOfCaracs() {
        // Loaded once without variant caracs; later addCarac calls change only this cached list.
        if (caracs == null) {
            caracs = getArticleCaracs(false);
        }
        return caracs;
    }

    /** Ajoute une caractéristique (valeur à saisir si value est null) à celles de l'objet. */
    public void addCarac(LMBCaracteristique carac, String value) {
        getListOfCaracs().add(new ArticleCarac(carac, value));
    }

    /** Caractéristiques qui définissent les déclinaisons de l'article. */
    public List<ArticleCarac> getAllCaracsOptionsDeclinaisons() {
        List<ArticleCarac> caracs = new ArrayList<>();
        // The inner join keeps only caracs flagged defaut_declinaison = 1; each row is turned into
        // JSON, and rows that ArticleCarac.fromJson turns into null are dropped.
        for (HashMap<String, Object> row : QueryExecutor.rawSelect("SELECT a.id_carac, a.valeur FROM articles_caracs a JOIN caracs c ON a.id_carac = c.id_carac"
                + " AND c.defaut_declinaison = 1 WHERE a.id_article = " + getKeyValue())) {
            ArticleCarac carac = ArticleCarac.fromJson(new org.json.JSONObject(row));
            if (carac != null) {
                caracs.add(carac);
            }
        }
        return caracs;
    }

    /** Options de personnalisation proposées à la vente de l'article. */
    public List<OptionPersonnalisationVente> getLstOptions() {
        return OptionPersonnalisationVente.loadForArticle(getKeyValue());
    }

    /** Caractéristiques mises par défaut sur une ligne de vente : la première valeur de chaque option. */
    public List<DocLineCarac> getDefaultVenteCaracs() {
        List<DocLineCarac> caracs = new ArrayList<>();
        for (OptionPersonnalisationVente option : getLstOptions()) {
            // Option values are semicolon-separated and only the first is kept, e.g.
            // "Rare;Medium;Well done" gives "Rare". Options whose carac is missing or not
            // mandatory, or whose first value is blank, get no default.
            String value = StringUtils.substringBefore(option.getValue(), ";");
            if (option.getCarac() != null && option.getCarac().isObligatoire() && StringUtils.isNotBlank(value)) {
                List<String> values = new ArrayList<>();
                values.add(value);
                caracs.add(new DocLineCarac(option.getCarac(), values));
            }
        }
        return caracs;
    }

    public List<LMBArticlePhoto> getArticlePhotos() {
        return UIFront.getListOf(new LMBSimpleSelect<>(LMBArticlePhoto.class, LMBArticlePhoto.SQL_TABLE + ".id_article = " + getKeyValue(), -1, "ordre"));
    }

    /** Pièces jointes de l'article (articles_pieces). */
    public List<LMBPieces> getListPieceArticle() {
        return UIFront.getListOf(new LMBSimpleSelect<>(LMBPieces.class, "pieces.id_piece IN (SELECT id_piece FROM articles_pieces WHERE id_article = " + getKeyValue() + ")"));
    }

    // ------------------------------------------------------------------ prix

    public ArticleTarifsManager getTarifsManager() {
        // Created lazily so every price accessor can call it without a null check.
        if (tarifsManager == null) {
            tarifsManager = new ArticleTarifsManager();
        }
        return tarifsManager;
    }

    public void setTarifsManager(ArticleTarifsManager tarifsManager) {
        this.tarifsManager = tarifsManager;
    }

    /** Relit tous les prix de l'article. */
    public void loadTarifs() {
        // Loads into the current manager, creating it first if needed.
        getTarifsManager().loadArticleTarifs(getKeyValue());
    }

    public void putArticleTarif(ArticleTarif articleTarif) {
        // Changes the in-memory manager only; the row in articles_tarifs is written when save
        // runs.
        getTarifsManager().put(getKeyValue(), articleTarif);
    }

    private static long currentIdTarif() {
        // Tariff of the document held by DocHolder; every price method without an explicit tariff
        // uses it.
        return DocHolder.getInstance().getCurrentIdTarif();
    }

    public BigDecimal getPuTTC() {
        return getPuTTC(currentIdTarif());
    }

    public BigDecimal getPuTTC(long idTarif) {
        // Asks for the price at quantity 1.
        return getPuTTC(idTarif, 1);
    }

    public BigDecimal getPuTTC(long idTarif, int qte) {
        return getTarifsManager().get(getKeyValue(), idTarif, qte).getPuTTC();
    }

    public BigDecimal getPuHT() {
        return getPuHT(currentIdTarif());
    }

    public BigDecimal getPuHT(long idTarif) {
        // Unlike getPuTTC, no quantity is passed, so the manager's own default tier applies.
        return getTarifsManager().get(getKeyValue(), idTarif).getPuHT();
    }

    /** Prix TTC du tarif courant : la promotion en cours s'il y en a une. */
    public BigDecimal getCurrentPrice() {
        // A running promotion replaces only the gross price; there is no promotional net price.
        BigDecimal promo = getNativePuProm(currentIdTarif());
        return promo != null ? promo : getPuTTC();
    }

    /** Prix TTC affiché dans le catalogue pour ce tarif (promotion comprise). */
    public BigDecimal getPriceDisplay(Long idTarif) {
        BigDecimal promo = getNativePuProm(idTarif);
        return promo != null ? promo : getPuTTC(idTarif);
    }

    /** Change le prix TTC du tarif courant (le HT suit avec la TVA de l'article). */
    public void setPuTTC(BigDecimal puTTC) {
        // The new entry uses the default quantity 1 and shares the cached taxes list, which is
        // loaded first if needed.
        putArticleTarif(new ArticleTarif(currentIdTarif(), fromTTC(puTTC), puTTC, getTaxes()));
    }

    /** Change le prix HT du tarif courant (le TTC suit avec la TVA de l'article). */
    public void setPuHT(BigDecimal puHT) {
        putArticleTarif(new ArticleTarif(currentIdTarif(), puHT, toTTC(puHT), getTaxes()));
    }

    private BigDecimal tauxTaxes() {
        // Adds every tax rate, not just VAT, so all taxes of the article are summed into one
        // percentage.
        BigDecimal taux = BigDecimal.ZERO;
        for (LMBTaxe taxe : getTaxes()) {
            taux = taux.add(taxe.getTvaValue());
        }
        return taux;
    }

    private BigDecimal toTTC(BigDecimal puHT) {
        // Gross = net x (100 + rate) / 100, rounded half-up to 2 decimals; e.g. 10.00 at 20 gives
        // 12.00, and 9.99 gives 11.988, rounded to 11.99.
        return puHT.multiply(BigDecimal.valueOf(100).add(tauxTaxes())).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
    }

    private BigDecimal fromTTC(BigDecimal puTTC) {
        // Net = gross x 100 / (100 + rate) to 6 decimals; e.g. 12.00 at 20 gives 10.000000, the
        // same formula ArticleTarif.selectFor uses.
        return puTTC.multiply(BigDecimal.valueOf(100)).divide(BigDecimal.valueOf(100).add(tauxTaxes()), 6, RoundingMode.HALF_UP);
    }

    /** Prix TTC promotionnel en cours dans le tarif courant, ou null. */
    public BigDecimal getNativePuProm() {
        return getNativePuProm(currentIdTarif());
    }

    /** Prix TTC promotionnel en cours (articles_tarifs_promo) dans ce tarif, ou null. */
    public BigDecimal getNativePuProm(long idTarif) {
        // An article without a positive key skips the query and has no promotion.
        if (getKeyValue() <= 0) {
            return null;
        }
        // Now is formatted with the request formatter so SQLite's Datetime can compare it with
        // date_debut and date_fin; both bounds are inclusive.
        String now = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());
        // When several promotions overlap, ORDER BY pu_ttc LIMIT 1 picks the cheapest.
        String value = QueryExecutor.rawSelectValue("SELECT pu_ttc FROM articles_tarifs_promo WHERE id_article = " + getKeyValue()
                + " AND id_tarif = " + idTarif + " AND Datetime(date_debut) <= Datetime('" + now + "') AND Datetime(date_fin) >= Datetime('" + now + "')"
                + " ORDER BY pu_ttc LIMIT 1");
        return value == null ? null : GetterUtil.getBigDecimal(value);
    }

    public boolean hasPromo() {
        // Runs the promotion query on each call, against the current tariff.
        return getNativePuProm() != null;
    }

    public boolean hasPromo(long idTarif) {
        return getNativePuProm(idTarif) != null;
    }

    // ------------------------------------------------------------------ taxes

    /** Taxes de l'article (taxes_articles). */
    public List<LMBTaxe> getTaxes() {
        if (taxes == null) {
            // Queried once and then cached on the object.
            taxes = loadTaxes(getKeyValue());
        }
        return taxes;
    }

    public static List<LMBTaxe> loadTaxes(long idArticle) {
        // Non-positive ids return a new empty list without a query.
        if (idArticle <= 0) {
            return new ArrayList<>();
        }
        return UIFront.getListOf(new LMBSimpleSelect<>(LMBTaxe.class, "taxes.id_taxe IN (SELECT id_taxe FROM taxes_articles WHERE id_article = " + idArticle + ")"));
    }

    /** La TVA de l'article, ou null. */
    public LMBTaxe getTVA() {
        // Returns the first tax flagged as VAT; the other taxes are ignored here but still count
        // in tauxTaxes.
        for (LMBTaxe taxe : getTaxes()) {
            if (taxe.isTva()) {
                return taxe;
            }
        }
        return null;
    }

    /** Remplace la TVA de l'article (enregistrée avec l'article). */
    public void upsertTVA(LMBTaxe tva) {
        // Builds a new list that keeps all non-VAT taxes and appends the new VAT, so the article
        // ends with at most one VAT; a null tva just removes VAT. Nothing is written until save.
        List<LMBTaxe> list = new ArrayList<>();
        for (LMBTaxe taxe : getTaxes()) {
            if (!taxe.isTva()) {
                list.add(taxe);
            }
        }
        if (tva != null) {
            list.add(tva);
        }
        taxes = list;
    }

    /** Enregistre l'article, puis ses taxes et ses prix. */
    @Override
    public fr.zalritia.core.model.LMBEvent.Type save(boolean queued) {
        // Calls super.save(false) whatever the queued argument, then writes the related tables
        // using getKeyValue() after the row is saved.
        fr.zalritia.core.model.LMBEvent.Type type = super.save(false);
        if (taxes != null) {
            // Replaces all tax links: deletes every row for the article, then inserts one per
            // cached tax; skipped entirely when taxes were never loaded or set.
            DatabaseMaster.getInstance().delete("taxes_articles", "id_article = " + getKeyValue());
            for (LMBTaxe taxe : taxes) {
                ContentValues values = new ContentValues();
                values.put("id_article", getKeyValue());
                values.put("id_taxe", taxe.getKeyValue());
                DatabaseMaster.getInstance().insert("taxes_articles", null, values);
            }
        }
        if (idCategPrincipale != null) {
            String[] args = {String.valueOf(getKeyValue())};
            // Only the principal link is removed, so secondary category links survive.
            DatabaseMaster.getInstance().getDatabase().delete("articles_categories", "id_article = ? AND principal = 1", args);
            ContentValues values = new ContentValues();
            values.put("id_article", getKeyValue());
            values.put("id_catalogue_categorie", idCategPrincipale);
            values.put("principal", 1);
            DatabaseMaster.getInstance().insert("articles_categories", null, values);
        }
        // Prices are saved only if the manager was created in memory.
        if (tarifsManager != null) {
            tarifsManager.save(getKeyValue());
        }
        return type;
    }

    @Override
    public String toString() {
        return getLibelle();
    }
}
