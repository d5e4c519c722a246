/*
 * Builds raw SQL for inventory lines, runs it through QueryExecutor.rawSelect and turns each
 * returned row map into an LMBInventaireLine that carries a partly filled LMBArticle. SELECT and
 * FROM are shared by both request builders. The aliases in SELECT are the same keys that
 * mapToInventaireLine reads back, so a column and its alias must change together. One path lists
 * the lines of a single inventory, optionally ordered. The other lists lines whose counted
 * quantity differs from the previous quantity, filtered by brand or category ids and by an
 * inventory date range.
 */
package fr.zalritia.core.model.utils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.inventaire.LMBInventaire;
import fr.zalritia.core.model.inventaire.LMBInventaireLine;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class InventaireLinesQueryUtils {

    /**
     * Chooses the ORDER BY used by generateSortedInvLinesRequest; noOrder, like null, adds no
     * ordering.
     */
    public enum SortedInvLineParam {
        noOrder, brand, categ, date
    }

    /**
     * Says which table column the ids given to getEcartInventaireLinesBetween are matched against;
     * noParam ignores the ids.
     */
    public enum EcartInventaireFor {
        noParam, forCategs, forBrands
    }

    /**
     * Picks which inventaires date column the date range is applied to.
     */
    public enum DateEcartParam {
        dateCreation, DateValidation
    }

    private static String dot = ".";
    private static String as = " AS ";

    /**
     * Each key below is both the column alias written into SELECT and the map key read in
     * mapToInventaireLine.
     */
    private static String primaryKey = "id_inv_line";
    private static String idInventaireKey = "id_inventaire";
    private static String idArticleKey = "id_article";
    private static String qteBeforeKey = "qte_before";
    private static String qteInventaireKey = "qte_inventaire";
    private static String emplacementKey = "emplacement";
    private static String dateAjoutKey = "date_ajout";
    private static String dateMajKey = "date_maj_qte";
    private static String barCodeKey = "barCode";
    private static String idUserKey = "id_user";
    private static String idZoneKey = "id_zone";
    private static String refKey = "refKey";
    private static String libKey = "libKey";
    private static String priceKey = "priceKey";
    private static String brandIdKey = "brandKey";
    private static String categIdKey = "categIdKey";

    private static String from = " FROM ";
    private static String leftJoin = " LEFT JOIN ";
    private static String on = " ON ";

    /**
     * Has no trailing space, so it relies on FROM starting with a space when the two are joined.
     */
    private static final String SELECT = "select " +
            "inv_lines" + dot + "id_inv_line" + as + primaryKey + "," +
            "inv_lines" + dot + "id_inventaire" + as + idInventaireKey + ","+
            "inv_lines" + dot + "id_article" + as + idArticleKey + ","+
            "inv_lines" + dot + "qte_before" + as + qteBeforeKey + ","+
            "inv_lines" + dot + "qte_inventaire" + as + qteInventaireKey + ","+
            "inv_lines" + dot + "emplacement" + as + emplacementKey + ","+
            "inv_lines" + dot + "date_ajout" + as + dateAjoutKey + ","+
            "inv_lines" + dot + "date_maj_qte" + as + dateMajKey + ","+
            "inv_lines" + dot + "code_barre" + as + barCodeKey + ","+
            "inv_lines" + dot + "id_user" + as + idUserKey + ","+
            "inv_lines" + dot + "id_zone" + as + idZoneKey + ","+
            "articles" + dot + "ref_erp" + as + refKey + "," +
            "articles" + dot + "lib" + as + libKey + ","+
            "articles" + dot + "id_marque" + as + brandIdKey + ","+
            "catalogue_categories" + dot + "id_catalogue_categorie" + as + categIdKey;


    /**
     * Left joins keep a line even when its article, brand or category row is absent, and those
     * columns then come back null. An article in several categories produces one joined row per
     * category before grouping.
     */
    private static final String FROM =
            from + "inv_lines" +
                    leftJoin + "articles" + on + "inv_lines.id_article = articles.id_article" +
                    leftJoin + "inventaires" + on + "inv_lines.id_inventaire = inventaires.id_inventaire" +
                    leftJoin + "catalogue_marques" + on + "articles.id_marque = catalogue_marques.id_marque" +
                    leftJoin + "articles_categories" + on + "articles" + dot + "id_article = articles_categories" + dot + "id_article" +
                    leftJoin + "catalogue_categories" + on + "articles_categories" + dot + "id_catalogue_categorie = catalogue_categories" + dot + "id_catalogue_categorie";


    /**
     * Converts rows that were already fetched elsewhere, using the same aliases; an empty list
     * gives an empty result.
     */
    public static List<LMBInventaireLine> getInventaireLinesFromHashMaps(List<HashMap<String, Object>> hashMaps) {
        List<LMBInventaireLine> result = new ArrayList();
        for (HashMap<String, Object> hashMap : hashMaps) {
            result.add(mapToInventaireLine(hashMap));
        }
        return result;
    }

    /**
     * inv must not be null, because its key is read to build the WHERE clause.
     */
    public static List<LMBInventaireLine> getSortedInvLines(LMBInventaire inv, SortedInvLineParam param) {
        List<HashMap<String, Object>> hashMaps = QueryExecutor.rawSelect(generateSortedInvLinesRequest(inv, param));

        List<LMBInventaireLine> result = new ArrayList();
        for (HashMap<String, Object> hashMap : hashMaps) {
            result.add(mapToInventaireLine(hashMap));
        }
        return result;
    }

    /**
     * Applies no brand or category filter, only the chosen date column and the quantity
     * difference.
     */
    public static List<LMBInventaireLine> getEcartInventaireLinesBetween(Date startDate, Date endDate, DateEcartParam param) {
        return getEcartInventaireLinesBetween(startDate, endDate, param, EcartInventaireFor.noParam, new ArrayList<Long>());
    }
    public static List<LMBInventaireLine> getEcartInventaireLinesBetween(Date startDate, Date endDate, DateEcartParam param, EcartInventaireFor type, List<Long> ids) {
        List<HashMap<String, Object>> hashMaps = QueryExecutor.rawSelect(generateEcartInventaireLinesRequest(startDate, endDate, param, type, ids));

        List<LMBInventaireLine> result = new ArrayList();
        for (HashMap<String, Object> hashMap : hashMaps) {
            result.add(mapToInventaireLine(hashMap));
        }
        return result;
    }

    /**
     * Null param and null type skip both the date filter and the id filter, so only the
     * quantity-difference HAVING clause is left.
     */
    public static List<LMBInventaireLine> getAllEcartInventaireLines() {
        return getEcartInventaireLinesBetween(null, null, null, null, new ArrayList<>());
    }

    /**
     * When the zone or user is absent, -1 is used; every other field falls back to GetterUtil's
     * default.
     */
    private static LMBInventaireLine mapToInventaireLine(HashMap hashMap) {
        long keyValue = GetterUtil.getLong(hashMap.get(primaryKey));
        long inventaireId = GetterUtil.getLong(hashMap.get(idInventaireKey));
        long articleId = GetterUtil.getLong(hashMap.get(idArticleKey));
        BigDecimal qteBefore = GetterUtil.getBigDecimal(hashMap.get(qteBeforeKey));
        BigDecimal qteUpdate = GetterUtil.getBigDecimal(hashMap.get(qteInventaireKey));
        String emplacement = GetterUtil.getString(hashMap.get(emplacementKey));
        String dateAjout = GetterUtil.getString(hashMap.get(dateAjoutKey));
        String dateUpdate = GetterUtil.getString(hashMap.get(dateMajKey));
        long idZone = GetterUtil.getLong(hashMap.get(idZoneKey), -1L);
        long idUser = GetterUtil.getLong(hashMap.get(idUserKey), -1L);
        String ref = GetterUtil.getString(hashMap.get(refKey));
        String lib = GetterUtil.getString(hashMap.get(libKey));
        String barCode = GetterUtil.getString(hashMap.get(barCodeKey));
        long brandId = GetterUtil.getLong(hashMap.get(brandIdKey));
        long categId = GetterUtil.getLong(hashMap.get(categIdKey));

        LMBArticle article = new LMBArticle();
        article.setKeyValue(articleId);
        article.setLibelle(lib);
        article.setData("ref_erp", ref);
        // Called once for every row that is mapped, so large results repeat this tariff loading
        // per article.
        article.loadTarifs();
        article.setCodeBarre1(barCode);
        article.setData("id_marque", brandId);
        article.setData("id_catalogue_categorie", categId);

        // The line's own id is not a constructor argument and is set afterwards.
        LMBInventaireLine result = new LMBInventaireLine(inventaireId, article, qteBefore, qteUpdate, emplacement, dateAjout, dateUpdate, idZone, idUser);
        result.setKeyValue(keyValue);

        return result;
    }


    private static String generateSortedInvLinesRequest(LMBInventaire inv, SortedInvLineParam param) {

        String asc = " ASC";
        String sort = "";
        // The inventory id is concatenated into the SQL as a number, not bound as a parameter.
        String where = " WHERE inv_lines.id_inventaire = " + inv.getKeyValue();
        // Produces one row per article and zone, which collapses the duplicate rows that the
        // category join creates.
        String groupBy = " GROUP BY articles" + dot + "id_article, inv_lines" + dot + "id_zone";

        // Any value other than brand, categ or date leaves sort empty, so the request ends without
        // an ORDER BY.
        if (param == SortedInvLineParam.brand) {
            sort = " ORDER BY catalogue_marques.lib_marque" + asc;
        } else if (param == SortedInvLineParam.categ) {
            sort = " ORDER BY catalogue_categories.lib" + asc;
        } else if (param == SortedInvLineParam.date) {
            sort = " ORDER BY inv_lines.date_ajout" + asc;
        }

        // For example, inventory 5 sorted by brand gives "... WHERE inv_lines.id_inventaire = 5
        // GROUP BY articles.id_article, inv_lines.id_zone  ORDER BY catalogue_marques.lib_marque
        // ASC".
        String request = SELECT + " " + FROM + " " + where + groupBy + " " + sort;

        return request;
    }

    /**
     * For example, forBrands with ids [3, 7] and dateCreation gives "WHERE (articles.id_marque = 3
     * OR articles.id_marque = 7) AND " followed by the DateFilter part on
     * inventaires.date_creation.
     */
    private static String generateEcartInventaireLinesRequest(Date startDate, Date endDate, DateEcartParam param, EcartInventaireFor type, List<Long> ids) {
        String filters = "";

        // An empty id list, or any type other than forBrands or forCategs, leaves filters empty,
        // so no id condition is added.
        if (type == EcartInventaireFor.forBrands) {
            for (long id : ids) {
                if (StringUtils.isNotBlank(filters)) {
                    filters += " OR ";
                }
                filters += "articles" + dot + "id_marque = " + id;
            }
        } else if (type == EcartInventaireFor.forCategs) {
            for (long id : ids) {
                if (StringUtils.isNotBlank(filters)) {
                    filters += " OR ";
                }
                filters += "catalogue_categories" + dot + "id_catalogue_categorie = " + id;
            }
        }

        // Groups the OR conditions so the date filter applies to all of them
        if (StringUtils.isNotBlank(filters)) {
            filters = "(" + filters + ")";
        }

        // The AND is added only when an id group already exists, so a date-only filter starts
        // cleanly; a null param adds no date condition.
        if (param == DateEcartParam.dateCreation) {
            if (StringUtils.isNotBlank(filters)) {
                filters += " AND ";
            }
            DateFilter df = new DateFilter("inventaires", "date_creation", startDate, endDate);
            filters += df.generateSqlitePart();
        } else if (param == DateEcartParam.DateValidation) {
            if (StringUtils.isNotBlank(filters)) {
                filters += " AND ";
            }
            DateFilter df = new DateFilter("inventaires", "date_validation", startDate, endDate);
            filters += df.generateSqlitePart();
        }

        // When no condition was built, there is no WHERE, so lines from every inventory are
        // considered.
        if (StringUtils.isNotBlank(filters)) {
            filters = " WHERE " + filters;
        }

        // Keeps only the lines whose quantity before and counted quantity differ; under SQL rules,
        // a row where either value is null compares as unknown and is dropped.
        String having = " HAVING inv_lines" + dot + "qte_before != inv_lines" + dot + "qte_inventaire";

        // Grouping by the line id returns each line once, even when the category join has
        // duplicated it.
        String groupBy = " GROUP BY inv_lines" + dot + "id_inv_line";
        // No spaces are needed between these pieces, because filters, groupBy and having each
        // start with a space or are empty.
        String request = SELECT + FROM + filters + groupBy + having;

        return request;
    }
}
