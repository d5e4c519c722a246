/*
 * Builds SQL for supplier documents, runs it through QueryExecutor or UIFront and turns the rows
 * into model objects. Document lists are filtered with SearchEngine. Order-line queries are joined
 * by hand from the shared fragments at the bottom of the class: statutClause, cmdLeftJoin,
 * fromCmdFLine, selectCmdFLine and endClause. Raw rows come back as maps keyed by the aliases in
 * the key fields, which mapToLMBCmdFLine and the pair builder read back. An order is open when its
 * status matches statutClause, and the line queries also keep only lines whose ordered quantity
 * exceeds the received quantity.
 */
package fr.zalritia.core.model.docFournisseur;

import android.util.Pair;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.model.LMBFournisseur;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.DateFilter;
import fr.zalritia.core.query.MultiAbstractFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DocFournisseurQuery {

    /**
     * Components
     */
    static String select = "SELECT ";
    /**
     * SQL pieces carry their own surrounding spaces, so the queries below concatenate them
     * directly.
     */
    static String as = " AS ";
    static String dot = ".";
    static String from = " FROM ";
    static String on = " ON ";
    static String innerJoin = " INNER JOIN ";
    static String coma = ", ";

    /**
     * modèles de clé
     */
    private static String primaryKey = "primaryKey";
    /**
     * Each alias is used twice: in the SELECT lists as " AS alias" and as the key when reading a
     * result row. Renaming one therefore changes both sides together.
     */
    private static String idCmdKey = "idCmdKey";
    private static String idArticleKey = "idArticle";
    private static String libArticleKey = "libArticle";
    private static String qteCmdKey = "qteCmd";
    private static String qteRecueKey = "qteRecue";
    private static String numLineKey = "numLine";
    private static String detailsKey = "details";
    private static String paHtKey = "paHt";

    /**
     * Adds up to three filters to a SearchEngine: a date_creation range only when both dates are
     * given, a status match only when selectedStatut is not blank, and one id_fournisseur match
     * per id in idsArtLink. It then selects rows of root's class with the generated WHERE clause.
     * idsArtLink must not be null because isEmpty is called on it; the shorter overloads pass an
     * empty list, which adds no supplier filter. root supplies only the table, the status column
     * and the class to load.
     */
    public static List<LMDocFournisseur> getDocFournisseurList(LMDocFournisseur root, Date dateStart, Date dateEnd, List<Long> idsArtLink, String selectedStatut){
        SearchEngine engine = new SearchEngine();
        if(dateStart != null && dateEnd != null){
            DateFilter dF = new DateFilter(root.getSQLTable(), "date_creation", dateStart, dateEnd);
            engine.addFilter(dF);
        }
        if (StringUtils.isNotBlank(selectedStatut)) {
            ColumnFilter colFilterStatut = new ColumnFilter(root.getSQLTable(), root.getStatutColName(), new UniqueValuable(selectedStatut));
            engine.addFilter(colFilterStatut);
        }
        if (!idsArtLink.isEmpty()) {
            // Every supplier id becomes its own ColumnFilter inside one MultiAbstractFilter, and
            // that group is added to the engine as a single filter.
            MultiAbstractFilter multiAbstractFilter = new MultiAbstractFilter();
            for (long idLinkArtToSupplier : idsArtLink) {
                ColumnFilter cF = new ColumnFilter(root.getSQLTable(), "id_fournisseur", new UniqueValuable(idLinkArtToSupplier));
                multiAbstractFilter.addFilter(cF);
            }
            engine.addFilter(multiAbstractFilter);
        }
        String whereClause = engine.generateWhereClause();
        LMBSimpleSelect ss = new LMBSimpleSelect(root.getClass(), whereClause);
        return UIFront.getListOf(ss);
    }

    public static List<LMDocFournisseur> getDocFournisseurList(LMDocFournisseur root) {
        // Resolves to the Date, Date, String overload. Null dates and an empty status add no
        // filter, so every row of root's table is returned.
        return getDocFournisseurList(root,null,null,"");
    }

    public static List<LMDocFournisseur> getDocFournisseurList(LMDocFournisseur root,Date dateStart, Date dateEnd) {
        return getDocFournisseurList(root, dateStart, dateEnd, "");
    }

    public static List<LMDocFournisseur> getDocFournisseurList(LMDocFournisseur root,Date dateStart, Date dateEnd, String selectedStatut) {
        return getDocFournisseurList(root, dateStart, dateEnd, new ArrayList<>(), selectedStatut);
    }

    public static List<LMDocFournisseur> getDocFournisseurList(LMDocFournisseur root,Date dateStart, Date dateEnd, List<Long> idLinkArtsToSupplier){
        return getDocFournisseurList(root,dateStart,dateEnd,idLinkArtsToSupplier,"");
    }

    public static List<LMBCmdFournisseurLine> getListOfCmdFournisseurInWaintingReception(long idLink) {
        return getListOfCmdFournisseurInWaintingReception(idLink, null,null);
    }

    /**
     * Returns the lines of open orders from supplier idLink that still await goods. The order's
     * date_creation is filtered only when both bounds are non-null. The query is selectCmdFLine,
     * then this WHERE, then endClause, and each row is wrapped in a JSONObject and mapped with
     * mapToLMBCmdFLine.
     */
    public static List<LMBCmdFournisseurLine> getListOfCmdFournisseurInWaintingReception(long idLink, Date dateStart, Date dateEnd) {
        // statutClause treats an order as open when its status is transmise, reception_partielle
        // or attente_reception.
        String where = " WHERE " + statutClause +  " AND achats_cdf" + dot + "id_fournisseur = " + idLink;
        if(dateStart != null && dateEnd != null){
            DateFilter dF = new DateFilter("achats_cdf","date_creation",dateStart,dateEnd);
            where += " AND " + dF.generateSqlitePart();
        }
        List<HashMap<String, Object>> resList = QueryExecutor.rawSelect(selectCmdFLine + where + endClause);
        List<LMBCmdFournisseurLine> list = new ArrayList<>();

        for(HashMap<String, Object> cmdLineData : resList){
            JSONObject cmdLineJSon = new JSONObject(cmdLineData);
            LMBCmdFournisseurLine lineF = mapToLMBCmdFLine(cmdLineJSon);
            list.add(lineF);
        }
        return list;
    }

    public static List<LMBCmdFournisseurLine> getListOfCmdFournisseurInWaintingReception(LMBCommandeFournisseur commandeFournisseur) {
        return getListOfCmdFournisseurInWaintingReception(commandeFournisseur,null,null);
    }

    public static List<LMBCmdFournisseurLine> getListOfCmdFournisseurInWaintingReception(LMBCommandeFournisseur commandeFournisseur, Date dateStart, Date dateEnd) {
        // Runs the same query as the supplier variant, but restricts it to one order through its
        // id_cdf key.
        String where = " WHERE " + statutClause + " AND achats_cdf" + dot + "id_cdf = " + commandeFournisseur.getKeyValue();
        if(dateStart != null && dateEnd != null){
            DateFilter dF = new DateFilter("achats_cdf","date_creation",dateStart,dateEnd);
            where += " AND " + dF.generateSqlitePart();
        }
        List<HashMap<String, Object>> resList = QueryExecutor.rawSelect(selectCmdFLine + where + endClause);
        List<LMBCmdFournisseurLine> list = new ArrayList<>();

        for(HashMap<String, Object> cmdLineData : resList){
            JSONObject cmdLineJSon = new JSONObject(cmdLineData);
            LMBCmdFournisseurLine lineF = mapToLMBCmdFLine(cmdLineJSon);
            list.add(lineF);
        }
        return list;
    }

    /**
     * Reads each aliased column from the row, then loads the order and the article by id, so every
     * mapped line costs two extra lookups. The row's key is set last so the line keeps its
     * database id.
     */
    private static LMBCmdFournisseurLine mapToLMBCmdFLine(JSONObject json) {
        long idKey = GetterUtil.getLong(json, primaryKey);
        long idCmd = GetterUtil.getLong(json, idCmdKey);
        long idArt = GetterUtil.getLong(json, idArticleKey);
        BigDecimal qteCmd = GetterUtil.getBigDecimal(json, qteCmdKey);
        BigDecimal qteRecue = GetterUtil.getBigDecimal(json, qteRecueKey);
        int numLign = GetterUtil.getInt(json, numLineKey);
        String details = GetterUtil.getString(json, detailsKey);
        BigDecimal paHt = GetterUtil.getBigDecimal(json, paHtKey);

        LMBCommandeFournisseur cmd = UIFront.getById(new LMBSimpleSelectById(LMBCommandeFournisseur.class, idCmd));
        LMBArticle art = UIFront.getById(new LMBSimpleSelectById(LMBArticle.class, idArt));

        LMBCmdFournisseurLine line = new LMBCmdFournisseurLine(cmd, art, paHt,qteCmd, qteRecue, numLign, details);
        line.setKeyValue(idKey);
        return line;
    }

    /**
     * Renvoie, pour un article et un fournisseur, les ids des commandes en attente de réception
     * avec leur quantité restante (qteCmd - qteRecue)
     *
     * @param supplier
     * @param article
     * @return pair<Long, BigDecimal>
     */
    public static List<Pair<Long, BigDecimal>> getRelatedCmdFournisseurAndQteCmd(LMBFournisseur supplier, LMBArticle article) {
        // Here select is a local variable that shadows the class field, which is why the field is
        // qualified as DocFournisseurQuery.select.
        String select = DocFournisseurQuery.select + LMBCmdFournisseurLine.SQL_TABLE + dot + LMBCmdFournisseurLine.ID_COMMANDE_FOURNISSEUR + as + idCmdKey
                + coma + LMBCmdFournisseurLine.SQL_TABLE + dot + "qte_recue" + as + qteRecueKey
                + coma + LMBCmdFournisseurLine.SQL_TABLE + dot + LMBCmdFournisseurLine.QTE_COMMANDEE + as + qteCmdKey;
        String where = " WHERE achats_cdf" + dot + "id_fournisseur = " + supplier.getKeyValue()
                + " AND " + LMBCmdFournisseurLine.SQL_TABLE + dot + "id_article = " + article.getKeyValue() + " AND " + statutClause;
        // Oldest orders come first, so callers walking the list meet the orders in creation order.
        String order = " ORDER BY achats_cdf" + dot + "date_creation ASC";
        String query = select + fromCmdFLine + where + order;
        List<HashMap<String, Object>> results = QueryExecutor.rawSelect(query);
        List<Pair<Long, BigDecimal>> relateds = new ArrayList<>();
        // Si aucune valeur n'est renvoyée on retourne une paire dont l'id est -1
        if(results.isEmpty()) {
            relateds.add(new Pair(-1L, BigDecimal.ZERO));
        }
        // sinon on renvoie la liste des Pair<id, qteRestante>
        for (HashMap<String, Object> data : results) {
            long idCmdF = GetterUtil.getLong(data.get(idCmdKey));
            BigDecimal qteCmd = GetterUtil.getBigDecimal(data.get(qteCmdKey));
            BigDecimal qteRecue = GetterUtil.getBigDecimal(data.get(qteRecueKey));
            BigDecimal qteRestante = qteCmd.subtract(qteRecue);
            relateds.add(new Pair(idCmdF, qteRestante));
        }
        return relateds;
    }

    /**
     * Récupérer le nombre de lignes de la commande restant à réceptionner
     * @param idCdf
     * @return long
     */
    public static long getNbUnvalidatedCmdLine(long idCdf) {
        // Counts the lines of order idCdf whose order is open and whose ordered quantity exceeds
        // the received one. For example, three lines at 5/5, 5/2 and 4/0 ordered/received count 2.
        // The string carries no WHERE keyword because it is passed to getCountOf as a separate
        // argument, next to the joined table.
        String where = statutClause + " AND achats_cdf" + DocFournisseurQuery.dot + "id_cdf = " + idCdf + " AND "
                + LMBCmdFournisseurLine.SQL_TABLE + ".qte_commandee > " + LMBCmdFournisseurLine.SQL_TABLE + ".qte_recue";

        String countQuery = "achats_cdf_contenu" + cmdLeftJoin;

        return QueryExecutor.getCountOf(countQuery, where);
    }

    /* ######################################## Components ############################################### */

    private static final String statutClause =
                              " (achats_cdf" + dot + "cdf_statut = 'transmise'"
                            + " OR achats_cdf" + DocFournisseurQuery.dot + "cdf_statut = 'reception_partielle'"
                            + " OR achats_cdf" + DocFournisseurQuery.dot + "cdf_statut = 'attente_reception') ";

    /**
     * These fragments are set in source order when the class loads, and each one needs the earlier
     * ones already set. So cmdLeftJoin must stay above fromCmdFLine, and fromCmdFLine above
     * selectCmdFLine. The join is an INNER JOIN on id_cdf, so lines whose order row is missing
     * drop out.
     */
    private static String cmdLeftJoin = innerJoin + "achats_cdf" + on + LMBCmdFournisseurLine.SQL_TABLE + dot + LMBCmdFournisseurLine.ID_COMMANDE_FOURNISSEUR + "=achats_cdf" + DocFournisseurQuery.dot + "id_cdf";
    private static String fromCmdFLine = from + LMBCmdFournisseurLine.SQL_TABLE + cmdLeftJoin;

    /**
     * Selects every column that mapToLMBCmdFLine reads, each under its alias, with the line and
     * order tables already joined.
     */
    private static String selectCmdFLine = select + LMBCmdFournisseurLine.SQL_TABLE + dot + LMBCmdFournisseurLine.PRIMARY + as + primaryKey
            + coma + LMBCmdFournisseurLine.SQL_TABLE + dot + LMBCmdFournisseurLine.ID_COMMANDE_FOURNISSEUR + as + idCmdKey
            + coma + LMBCmdFournisseurLine.SQL_TABLE + dot + "id_article" + as + idArticleKey
            + coma + LMBCmdFournisseurLine.SQL_TABLE + dot + "lib_article" + as + libArticleKey
            + coma + LMBCmdFournisseurLine.SQL_TABLE + dot + LMBCmdFournisseurLine.QTE_COMMANDEE + as + qteCmdKey
            + coma + LMBCmdFournisseurLine.SQL_TABLE + dot + "qte_recue" + as + qteRecueKey
            + coma + LMBCmdFournisseurLine.SQL_TABLE + dot + "numero_ligne" + as + numLineKey
            + coma + LMBCmdFournisseurLine.SQL_TABLE + dot + LMBCmdFournisseurLine.DETAILS + as + detailsKey
            + coma + LMBCmdFournisseurLine.SQL_TABLE + dot + "pa_ht" + as + paHtKey
            + fromCmdFLine;

    /**
     * Grouping by the line key gives one row per order line. HAVING then keeps only lines with
     * qte_commandee above qte_recue, which are the lines still awaiting goods.
     */
    private static String endClause = " GROUP BY " +LMBCmdFournisseurLine.SQL_TABLE+ ".id_cdf_contenu HAVING achats_cdf_contenu.qte_commandee > " +LMBCmdFournisseurLine.SQL_TABLE+ ".qte_recue";

    /* ########################################## Liaison entre commandes et réceptions ######################################### */

    /**
     * Renvoie la liste des Bons de Reception associés à la commande d'achat passée en argument
     * @param commande
     */
    public static List<LMBReceptionFournisseur> getRelatedReceptions(LMBCommandeFournisseur commande) {
        // Joins receptions to the link table and places the order id test in the ON condition.
        // With an inner join this filters the same way a WHERE would.
        return UIFront.getListOf(LMBReceptionFournisseur.class, "SELECT achats_brf.*" + from + "achats_brf"
                + innerJoin + "liaison_achats_cdf_brf" + on + "achats_brf" + dot + "id_brf = liaison_achats_cdf_brf" + dot + "id_brf"
                + " AND id_cdf = " + commande.getKeyValue());
    }

    /**
     * Renvoie la liste des commandes d'achat associées à la réception passée en argument
     * @param reception
     */
    public static List<LMBCommandeFournisseur> getRelatedCommandes(LMBReceptionFournisseur reception) {
        // Mirrors getRelatedReceptions, going from one reception to its orders through the same
        // link table.
        return UIFront.getListOf(LMBCommandeFournisseur.class, "SELECT achats_cdf.*" + from + "achats_cdf"
                + innerJoin + "liaison_achats_cdf_brf" + on + "achats_cdf" + dot + "id_cdf = liaison_achats_cdf_brf" + dot + "id_cdf"
                + " AND id_brf = " + reception.getKeyValue());
    }
}
