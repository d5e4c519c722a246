/*
 * Builds SQLite query text for article searches by joining string fragments. generateRequest
 * assembles a full SELECT from a select head, optional category joins, a condition, extra joins, a
 * GROUP BY, an optional ORDER BY and a LIMIT. The other static methods produce the WHERE clauses
 * and joins that are passed into it. Search terms are matched with LIKE or equality across label,
 * reference and barcode columns. Before a term enters a literal, its single quotes are doubled or
 * it goes through DatabaseUtils.sqlEscapeString. No static state is kept beyond constant
 * fragments, and each call returns a new string.
 */
package fr.zalritia.commons.utils;

import android.content.Context;
import android.database.DatabaseUtils;

import fr.zalritia.commons.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.MetaFilter.ArticleFilters;
import fr.zalritia.core.model.MetaFilter.LMBArticleFilter;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.query.articles.PromotionFilter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Ensemble statique de fonctions permettant de générer les requêtes d'extraction des articles depuis la base
 */
public class SearchRequestGenerator {

//    sql query
    public static final String fullArticleSelect = "SELECT DISTINCT articles.* FROM articles ";

    /**
     * Keeps only each article's principal category link (principal != 0) and drops categories
     * whose actif is the text 'false' or 0. The text ends inside the ON clause of
     * catalogue_categories, so the ' AND ...' text from getCategoryCondition, appended right after
     * it, becomes part of that join condition.
     */
    public static final String categsJoins = " INNER JOIN articles_categories ON articles.id_article = articles_categories.id_article AND articles_categories.principal != 0  INNER JOIN catalogue_categories ON articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie AND ( catalogue_categories.actif != 'false' AND catalogue_categories.actif != 0) ";

    /**
     * Sort choices offered in the catalogue. Each constant holds the string resource id of its
     * display label, and getOrderClause maps it to its ORDER BY text.
     */
    public enum SortParam {
        NO_SORT(R.string.catalogue_tri_none),
        ALPHABETIQUE(R.string.catalogue_tri_A_Z),
        INVERSE_ALPHABETIQUE(R.string.catalogue_tri_Z_A),
        PRIX_CROISSANT(R.string.catalogue_tri_prix_croissant),
        PRIX_DECROISSANT(R.string.catalogue_tri_prix_decroissant),
        REF_CROISSANT(R.string.catalogue_tri_ref_croissant),
        REF_DECROISSANT(R.string.catalogue_tri_ref_decroissant),
        MIEUX_NOTES(R.string.catalogue_tri_mieux_notes);

        int idLibFilter;
        SortParam(int idLibFilter){
            this.idLibFilter = idLibFilter;
        }

        public String getLib(Context context){
            // Resolves the label through the given context's resources, so the text follows the
            // current resource configuration.
            return context.getResources().getString(idLibFilter);
        }

    }

    public static String generateRequest(String condition, String join, int limit, LMBCategArticle currentcat, SortParam sort){
        // Uses the DISTINCT articles.* head; the overload below shows the order in which the
        // fragments are joined.
        return generateRequest(fullArticleSelect, condition, join, limit, currentcat, sort);
    }

    /**
     * Concatenates in a fixed order: select, category joins and bounds, condition, join, GROUP BY,
     * ORDER BY, LIMIT. Because condition comes before join, generateRequestCatalog passes its JOIN
     * text in the condition slot and its WHERE text in the join slot, so the joins come first.
     */
    public static String generateRequest(String select, String condition, String join, int limit, LMBCategArticle currentcat, SortParam sort){
        String request = select;

        if(currentcat != null){
            // Category joins go directly after the select head, so the bounds text lands inside
            // the catalogue_categories ON clause.
            request += categsJoins + getCategoryCondition(currentcat);
        }
        request += condition;
        request += join;

        // Grouping by id keeps one row per article even when the joins match several rows for it.
        request += " GROUP BY articles.id_article";

        if(sort != null){
            request += getOrderClause(sort);
        }

        // Zero or a negative limit, such as the -1 from generateRequestCatalog, adds no LIMIT.
        if(limit > 0){
            request += " LIMIT " + limit;
        }

        return request;
    }

    /**
     * Excludes system articles (systeme = 1) and unavailable ones (statut_dispo = 0). With
     * withDeclinaison it applies the variant display rule first. A blank search adds nothing more.
     * Each whitespace-separated term adds its own AND group, so every term must match some column:
     * 'red shoe' needs both 'red' and 'shoe' to be found.
     */
    public static String generateWhereClause(String search, boolean withDeclinaison){
        String query = " WHERE ";
        if(withDeclinaison){
            String declinaison = setWhereDeclinaison();
            // setWhereDeclinaison returns an empty string when the display variable matches
            // neither mode; this check keeps a dangling ' AND ' out of the clause.
            if(!declinaison.isEmpty()){
                query+=declinaison + " AND ";
            }
        }
        query += "articles.systeme != 1 ";

        query+= " AND articles.statut_dispo != 0 ";
        if(StringUtils.isNotBlank(search)) {
            String[] search_split = search.split("\\s+");
            for (String q : search_split) {
                // apostrophes doublées pour les littéraux SQL
                String term = q.replace("'", "''");
                // The label is searched in lib_ascii with accents stripped from the term, so
                // 'café' is looked up as 'cafe'. References and barcodes use the term as typed.
                query += " AND (( articles.lib_ascii LIKE '%" + StringUtils.stripAccents(term) + "%'" +
                        " OR articles.ref_erp LIKE '%" + term + "%'" +
                        " OR articles.reference1 LIKE '%" + term + "%'" +
                        " OR articles.reference2 LIKE '%" + term + "%'";

                query += " OR articles.code_barre1 LIKE '%" + term + "%'" +
                        " OR articles.code_barre2 LIKE '%" + term + "%'" +
                        " OR articles.code_barre3 LIKE '%" + term + "%'";
                        // Serial numbers are matched through a subquery on stocks_articles_sn.
                        // Here the raw term goes through sqlEscapeString, which adds the quotes
                        // and doubles apostrophes itself, so the pre-doubled term is not used.
                        query+=" OR (articles.id_article" +
                                " IN ( SELECT DISTINCT stocks_articles_sn.id_article" +
                                " FROM stocks_articles_sn" +
                                " WHERE stocks_articles_sn.numero_serie" +
                                " LIKE "+DatabaseUtils.sqlEscapeString("%"+q+"%")+"))";
                query += "))";
            }
            // isNumeric is false for any text containing whitespace, so this branch runs only for
            // a single digits-only term. Dropping the last character removes the closing
            // parenthesis of that term's group. The appended text then adds an OR on
            // articles_codebarres_supp and closes the group again: '(( ... ))' becomes '(( ... )
            // OR articles.id_article IN (...)) '.
            if (StringUtils.isNumeric(search)){
                query = query.substring(0, query.length() - 1) + " OR articles.id_article IN ( SELECT cbs.id_article FROM articles_codebarres_supp cbs WHERE code_barre LIKE '%" + search + "%')) ";
            }
        }
        return query;
    }

    /**
     * Same layout as generateWhereClause, but with exact equality on references and barcodes. It
     * has no label or serial-number match and no variant rule, and it adds an id_article > 0
     * condition.
     */
    public static String generateWhereClauseBarCode(String search){
        String query = " WHERE ";
        query += "articles.systeme != 1 AND articles.id_article > 0 ";

        query+= " AND articles.statut_dispo != 0 ";
        if(StringUtils.isNotBlank(search)) {
            String[] search_split = search.split("\\s+");
            for (String q : search_split) {
                // apostrophes doublées pour les littéraux SQL
                String term = q.replace("'", "''");
                query += " AND (( " +
                        "articles.ref_erp = '" + term + "'" +
                        " OR articles.reference1 = '" + term + "'" +
                        " OR articles.reference2 = '" + term + "'";

                query += " OR articles.code_barre1 = '" + term + "'" +
                        " OR articles.code_barre2 = '" + term + "'" +
                        " OR articles.code_barre3 = '" + term + "'" +
                        "))";

            }
            // As in generateWhereClause, only a single digits-only search reaches this branch. The
            // trailing parenthesis is removed so that the supplementary-barcode OR, still matched
            // with LIKE, lands inside the term's group.
            if (StringUtils.isNumeric(search)){
                query = query.substring(0, query.length() - 1) + " OR articles.id_article IN ( SELECT cbs.id_article FROM articles_codebarres_supp cbs WHERE code_barre LIKE '%" + search + "%')) ";
            }
        }
        return query;
    }

    /**
     * Interval bounds: a category with arbre_gauche 10 and arbre_droit 20 keeps the rows whose
     * category interval lies within 10..20. The text starts with AND because it is appended to the
     * ON clause from categsJoins.
     */
    public static String getCategoryCondition(LMBCategArticle currentcat) {
        String query = "";

        query += " AND arbre_gauche >= "+ currentcat.getArbreGauche() +
                " AND arbre_droit <= "+currentcat.getArbreDroit();

        return query;
    }
    /**
     * Returns an empty string when the display variable matches neither known value; callers then
     * append no condition.
     */
    public static String setWhereDeclinaison(){
        // matches needs the whole value to match the pattern. Neither pattern holds regex special
        // characters, so each acts as an exact comparison. Parent mode hides rows with
        // statut_declinaison 1, and child mode hides rows with 2.
        String orderByDeclinaison = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AFFICHAGE_DECLINAISON_ARTICLE);
        String query = "";
        if(orderByDeclinaison.matches("rovercash_affichage_article_parent")){//on affiche que les parents
            query += "articles.statut_declinaison != 1 ";
        }else if(orderByDeclinaison.matches("rovercash_affichage_articles_enfants")){ //on affiche que les enfants
            query += "articles.statut_declinaison != 2 ";
        }

        return query;
    }

    /**
     * Adds a tariff join only for the two price sorts, because getOrderClause orders those by
     * articles_tarifs.pu_ttc. The join takes the current tariff's row for quantity 1, and LEFT
     * keeps articles that have no such row. sort must not be null here, unlike in generateRequest.
     */
    public static String generateRequestCatalog(String request, LMBCategArticle currentcat, SortParam sort) {
        String join = "";
        if(sort.equals(SortParam.PRIX_CROISSANT) || sort.equals(SortParam.PRIX_DECROISSANT)) {
            join += " LEFT JOIN articles_tarifs ON articles.id_article = articles_tarifs.id_article";
            join += " AND articles_tarifs.id_tarif = " + DocHolder.getInstance().getCurrentIdTarif();
            join += " AND articles_tarifs.qte = 1";
        }
        // The promotion FROM fragment is added only when the request text names
        // articles_tarifs_promo, so the table it refers to is present.
        if(request.contains("articles_tarifs_promo")){
            join+=PromotionFilter.getFromClause(DocHolder.getInstance().getCurrentIdTarif());
        }
        // The joins go in the condition slot and the request in the join slot, so the joins come
        // before the request text; -1 means no LIMIT.
        return generateRequest(join, request, -1, currentcat, sort);
    }
    
    public static String generateWhereClauseTabModeCatalog(String search, List<LMBArticleFilter> filters, List<Long> brandIds, boolean withDeclinaison, boolean activeArchives, boolean activeGridBarcode){
        String sqliteQuery = "";

        // The barcode grid mode uses exact matching and skips the variant rule; the other mode
        // uses the LIKE search.
        if(!activeGridBarcode) {
            sqliteQuery = generateWhereClause(search, withDeclinaison);
        }else{
            sqliteQuery = generateWhereClauseBarCode(search);
        }

        // The base clause's availability condition is taken out and added back below unless
        // archives are shown.
        String sqliteTichoUnification = sqliteQuery.replace(" AND articles.statut_dispo != 0 ", " ");
        // Every filter is ANDed onto the base clause; selecting the archive filter turns
        // activeArchives on, so the availability condition below is not added.
        for(LMBArticleFilter filter : filters){
            sqliteTichoUnification+= " AND " + filter.getFilter().generateSqlitePart();
            if(filter.getId() == ArticleFilters.archiveFilter.getId()){
                activeArchives = true;
            }
        }
        String conditionOnArchive = "";
        if(!activeArchives){
            conditionOnArchive+= " AND articles.statut_dispo != 0 ";
        }
        sqliteTichoUnification+=conditionOnArchive;

        // Brand ids are joined with commas: ids 3 and 7 give ' AND articles.id_marque in (3,7)'.
        // An empty list adds nothing.
        if(brandIds.size() != 0){
            Long[] longs = new Long[brandIds.size()];
            for(int i = 0; i < longs.length; i++){
                longs[i] = brandIds.get(i);
            }
            String brandsIn = StringUtils.join(longs, ",");
            sqliteTichoUnification += " AND articles.id_marque in (" + brandsIn + ")";
        }

        return sqliteTichoUnification;
    }

    public static String initFilterWhereClause(LMBArticleFilter f) {
        // The filter's SQL part becomes the whole condition, with no availability or
        // system-article check.
        return " WHERE " + f.getFilter().generateSqlitePart();
    }

    public static String generateSearchIdArticleWhereClause(List<String> idArticles) {
        // Ids are inserted unquoted and comma-separated: ["4","9"] gives ' WHERE
        // articles.id_article IN (4,9)'.
        return " WHERE articles.id_article IN " + "(" + StringUtils.join(idArticles, ",") + ")";
    }

    /**
     * Create Brand article Where clause
     * @param idBrand Id search brand
     * @return where clause
     */
    public static String generateWhereClauseBrand(String idBrand) {
        // sqlEscapeString wraps the id in single quotes and doubles any inner quotes, so the brand
        // id is compared as a text literal.
        return " WHERE articles.id_marque=" + DatabaseUtils.sqlEscapeString(idBrand);
    }
    public static String initPromoArticleWhereClause() {
        // Keeps articles that have a promotion row whose start and end dates enclose the current
        // time, with both sides normalized through SQLite's Datetime.
        Date date = Calendar.getInstance().getTime();
        /** Faire de la comparaison de date nécessite de formater les dates au même format*/
        String dateSql = LMBDateFormatters.getFormatterForRequest().format(date);

        /*Request clause*/
        String requestWhere = " WHERE articles.id_article IN (" +
                "SELECT id_article " +
                "FROM articles_tarifs_promo " +
                "WHERE Datetime(date_debut) <= Datetime('" + dateSql + "') " +
                "AND  Datetime(date_fin) >= Datetime('" + dateSql + "'))";

        requestWhere+= " AND statut_dispo != 0";
        requestWhere+= " AND systeme < '1'";
        // setWhereDeclinaison may return an empty string, in which case no condition is
        // appended.
        String declinaison = setWhereDeclinaison();
        if(!declinaison.isEmpty()){
            requestWhere+= " AND "+ declinaison;
        }

        return requestWhere;
    }

    public static String initBarcodeArticleWhereClause(String codeScanne) {
        // sqlEscapeString returns the code already quoted, e.g. 12'3 becomes '12''3', so it is
        // inserted without extra quotes. It is compared for equality with the three barcode
        // columns and code_barre_lmb.
        String code = DatabaseUtils.sqlEscapeString(codeScanne);
        /*Barcode article query*/
        return " WHERE articles.statut_dispo != 0 " +
                " AND articles.systeme<'1' " +
                " AND (articles.code_barre1=" + code + " " +
                " OR articles.code_barre2=" + code + " " +
                " OR articles.code_barre3=" + code + " " +
                " OR articles.code_barre_lmb=" + code + ") ";
    }


    /**
     * NO_SORT returns an empty string, so nothing is appended. The price cases use articles_tarifs
     * columns, which exist only when the query joins articles_tarifs, as generateRequestCatalog
     * does for these two sorts.
     */
    public static String getOrderClause(SortParam sort) {
        if(sort.equals(SortParam.NO_SORT)){
            return "";
        }
        String orderByClause = " ORDER BY ";
        switch (sort){
            case REF_CROISSANT:
                orderByClause += "articles.ref_erp ASC";
                break;
            case REF_DECROISSANT:
                orderByClause += "articles.ref_erp DESC";
                break;
            case PRIX_CROISSANT:
                orderByClause += "articles_tarifs.pu_ttc ASC";
                break;
            case PRIX_DECROISSANT:
                orderByClause += "articles_tarifs.pu_ttc DESC";
                break;
            case INVERSE_ALPHABETIQUE:
                orderByClause += "articles.lib COLLATE UNICODE DESC";
                break;
            // ALPHABETIQUE and MIEUX_NOTES both land here and order by label ascending, using the
            // UNICODE collation.
            default:
                orderByClause += "articles.lib COLLATE UNICODE ASC";

        }
        return orderByClause;
    }

    /**
     * Same grouping text that generateRequest appends, for queries built without generateRequest.
     */
    public static String getGroupBy() {
        return " GROUP BY articles.id_article ";
    }

    /**
     * Create Tab Brand ( List header ) Where clause
     * @return Where clause
     */
    public static String initBrandArticleWhereClause() {
        // actif is unqualified, so it applies to whichever table the caller's query reads.
        return " WHERE actif = 1";
    }

    public static String initCategoryArticleWhereClause() {
        return " WHERE profondeur = '"+0+"'";
    }

}
