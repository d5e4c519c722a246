/*
 * Builds, for each kind of marketing-animation condition, the SQL that tells whether a document
 * meets that condition, plus the rows each kind keeps in its own side table. Every writeCondition
 * selects from am_conditions (alias amc), joined to the condition type named by refType, to its
 * group and to the animations whose ids are passed in. It computes 'ok' or 'ko' with the condition
 * id for each matching row and hands the query to CheckActiveAMProcess.endConditionCheck, or to
 * endConditionCheckWithCoupon for the code-based kinds. getExtraInsert, getExtraUpdates and
 * getExtraDelete wrap the rows from getContentValues as operations on getSqlTable, while
 * onValidate and manageConditionEvent write counters and codes straight to the database. The two
 * payment kinds hold an instance list that can be filled before writeCondition and is reset by it.
 */
package fr.zalritia.core.animationMarketing;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.animationMarketing.AMDoc;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.animationMarketing.LMBAMEvent;
import fr.zalritia.core.model.caracteristique.HasCarac;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementCard;
import fr.zalritia.core.process.animationMarketing.CheckActiveAMProcess;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.SQLUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AMConditionsCheck implements IConditions {
    private static final String CSV_FILENAME = "csv_filename";
    private static final String TABLE = "table";
    private static final String METHOD = "method";
    private static final String NBR_ELEMENTS = "nbr_elements";
    private static final String tempPath = AppFileStorage.getAppExternalFolderPath() +"/";

    /**
     * Wraps each ContentValues row from getContentValues as an insert into getSqlTable. With the
     * base getContentValues the list stays empty, so only subclasses that override it produce
     * inserts.
     */
    public final List<LMBExtraInsert> getExtraInsert(long refAmCondition, JSONObject params) {
        List<LMBExtraInsert> extras = new ArrayList<>();
        // aucune donnée à insérer lorsque les paramètres renvoient à un fichier
        if (!params.has("filename")) {
            List<ContentValues> insertValues = getContentValues(refAmCondition, params);
            for (ContentValues cv : insertValues) {
                extras.add(new LMBExtraInsert(getSqlTable(), cv));
            }
        }
        return extras;
    }

    /**
     * Every row is an update on id_am_condition = refAmCondition. The updates of one key replace
     * that key's rows, so a condition that yields several rows keeps each of them.
     */
    public final List<LMBExtraUpdate> getExtraUpdates(long refAmCondition, JSONObject params) {
        List<LMBExtraUpdate> extras = new ArrayList<>();
        // aucune donnée à mettre à jour lorsque les paramètres renvoient à un fichier
        if (!params.has("filename")) {
            List<ContentValues> updateValues = getContentValues(refAmCondition, params);
            for (ContentValues cv : updateValues) {
                extras.add(new LMBExtraUpdate(getSqlTable(), cv, "id_am_condition", refAmCondition));
            }
        }
        return extras;
    }

    /**
     * Returns a single delete that removes every row of getSqlTable tied to the condition, however
     * many rows getContentValues produced for it.
     */
    public final List<LMBExtraDelete> getExtraDelete(long refAmCondition) {
        List<LMBExtraDelete> extras = new ArrayList<>();
        extras.add(new LMBExtraDelete(getSqlTable(), "id_am_condition", refAmCondition));
        return extras;
    }

    /**
     * Empty by default; each subclass that keeps per-condition rows returns its side table here,
     * and the extra insert, update and delete lists all target it.
     */
    String getSqlTable() {
        return "";
    }

    /**
     * Maps the condition's JSON params to rows of the side table, each carrying id_am_condition =
     * refAmCondition; the base version yields no rows.
     */
    List<ContentValues> getContentValues(long refAmCondition, JSONObject params) {
        return new ArrayList<>();
    }

    /**
     * Returns the params text unchanged; no subclass here overrides it.
     */
    public String manageParams(String params) {
        return params;
    }

    /**
     * No-op by default; the coupon, promo-code and counter kinds override it to write the received
     * values into their side tables.
     */
    public void manageConditionEvent(Long id, JSONObject params) {

    }

    /**
     * Implementations return the outcome of a SELECT giving a result column of 'ok' or 'ko' and
     * amc.id_am_condition, limited to conditions of type refType in the animations listed in ams.
     */
    public abstract CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams );

    /**
     * Builds a correlated subquery that reads the params column of the row aliased amc and casts
     * it, so it only works inside a query that names am_conditions as amc. For example
     * castParamsAs("INTEGER") gives CAST ((SELECT params FROM am_conditions am2 WHERE
     * am2.id_am_condition = amc.id_am_condition) AS INTEGER).
     */
    String castParamsAs(String type) {
        return
                " CAST (" +
                        "(SELECT params" +
                        " FROM am_conditions" +
                        " am2 WHERE am2.id_am_condition = amc.id_am_condition" +
                        ") AS " +
                        type +
                        ")";
    }

    /**
     * True by default; ConditionTarif narrows it to documents whose client has a special tariff.
     */
    public boolean needCheck(LMDocument doc) {
        return true;
    }

    /**
     * No-op by default; the two counter kinds override it to add one to their stored counter.
     */
    public void onValidate(LMDocument doc, String refType, long amConditionId) {

    }

    /**
     * Base for conditions tested against the document's items of type T, matched through a value
     * column and, when useId is true, an id column of the side table.
     */
    public static abstract class AMConditionsCheckWithAttribut<T extends AMDoc> extends AMConditionsCheck {
        /**
         * isNot picks the query: getRequestOut when it is true, getRequestIn when it is false.
         */
        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {
            if (isNot()) {
                return writeOutCondition(doc, refType, ams);
            }
            return writeInCondition(doc, refType, ams);
        }

        // Somme des quantités des éléments de la vente correspondant à la condition
        protected String getConditionIn(LMDocument doc) {
            // Adds, for each item of the document, a CASE term worth the item's quantity when the
            // side-table row matches it and 0 otherwise, so the sum totals the quantities of
            // matching items. For two items without id, value A with quantity 2 and value B with
            // quantity 3, the text is sum ( 0 + ( CASE amcpc.field WHEN 'A' THEN 2 ELSE 0 END) + (
            // CASE amcpc.field WHEN 'B' THEN 3 ELSE 0 END) ).
            String sql = " sum ( 0 ";
            for (T element : getListFromVente(doc)) {
                int qte = element.getQte();
                String valeur = element.getValeur();
                Long id = element.getId();
                // With useId, a term is added only when the value is not blank, and it needs both
                // the value field and the id field to match the same item.
                if (useId()) {
                    if (StringUtils.isNotBlank(id.toString()) && StringUtils.isNotBlank(valeur)) {
                        sql += " + ( CASE WHEN amcpc." + getValueField() + " =  " + SQLUtils.sqlEscapeString(valeur)
                                + " AND amcpc." + getIdField() + " = " + id + " THEN " + qte + " ELSE 0 END ) ";
                    }
                } else if (StringUtils.isNotBlank(valeur)) {
                    // Items with a blank value add no term; with no terms at all the expression is
                    // sum ( 0 ), which is 0 and so gives 'ko'.
                    sql += " + ( CASE amcpc." + getValueField() + " WHEN " + SQLUtils.sqlEscapeString(valeur)
                            + " THEN " + qte + " ELSE 0 END)";
                }
            }
            return sql + " ) ";
        }

        /**
         * Wraps getConditionIn in a CASE, so a total quantity other than 0 yields 'ok' and a total
         * of 0 yields 'ko'.
         */
        protected String getRequestIn(LMDocument doc, String refType, List<Long> ams) {
            String sql = "SELECT CASE WHEN " +
                    getConditionIn(doc) +
                    " THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            // LEFT JOIN keeps conditions that have no row in the side table; their CASE terms all
            // see NULL values and add 0.
            sql += " LEFT JOIN " + getSqlTable() + " amcpc ON amc.id_am_condition = amcpc.id_am_condition";
            sql += " WHERE am.id_am IN ";
            // The list's toString text is turned into an SQL list, so [3, 8] becomes (3, 8).
            sql += ams.toString().replace("[", "(").replace("]", ")");
            return sql;
        }

        private CheckActiveAMProcess.ConditionResult writeInCondition(LMDocument doc, String refType, List<Long> ams) {
            return CheckActiveAMProcess.endConditionCheck(getRequestIn(doc, refType, ams));
        }

        private CheckActiveAMProcess.ConditionResult writeOutCondition(LMDocument doc, String refType, List<Long> ams) {
            return CheckActiveAMProcess.endConditionCheck(getRequestOut(doc, refType, ams));
        }

        /**
         * Supplied by each subclass to name the item attribute it tests.
         */
        protected abstract AMDoc.Attribut getAttribut();

        /**
         * Empty by default; only read by getConditionIn when useId is true, so subclasses that use
         * ids must return a column here.
         */
        protected String getIdField() {
            return "";
        }

        /**
         * Gives the items of the document that getConditionIn turns into CASE terms.
         */
        public abstract List<T> getListFromVente(LMDocument vente);

        /**
         * Returns an empty query here; writeCondition uses this method when isNot is true.
         */
        protected String getRequestOut(LMDocument doc, String refType, List<Long> ams) {
            return "";
        }

        /**
         * Column of the side table compared with each item's value in getConditionIn.
         */
        protected abstract String getValueField();

        /**
         * When true, writeCondition builds its query through getRequestOut instead of
         * getRequestIn.
         */
        protected abstract boolean isNot();

        /**
         * When true, items match on value and id together; otherwise on value alone.
         */
        protected abstract boolean useId();
    }

    /**
     * Every returned row gets 'ok' through ConditionAlwaysTrue.
     */
    public static class NoCondition extends ConditionAlwaysTrue {

    }

    /**
     * Every returned row gets 'ok' through ConditionAlwaysTrue.
     */
    public static class ConditionAccordClient extends ConditionAlwaysTrue {

    }

    /**
     * Keeps no side table; the query tests only that the condition belongs to one of the given
     * animations and has the given type.
     */
    public static class ConditionMagasin extends AMConditionsCheck {
        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {

            // CASE WHEN (1) is always true, so each selected condition row gets 'ok'.
            String sql = "SELECT CASE WHEN (1) " +
                    "THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            sql += " WHERE am.id_am IN ";
            sql += ams.toString().replace("[", "(").replace("]",")");

            return CheckActiveAMProcess.endConditionCheck(sql);
        }
    }

    /**
     * Checks that the document's amount lies between the amt_min and amt_max held in each
     * condition's JSON params.
     */
    public static class ConditionMontantPanier extends AMConditionsCheck {

        /**
         * Passed to getMontantWithGlobales to pick which amount is compared with the bounds.
         */
        private boolean TTC;

        ConditionMontantPanier(boolean TTC) {
            this.TTC = TTC;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {

            // First pass reads the raw params of each condition, because the bounds live inside
            // JSON text that this method parses before building the real test.
            String firstSql = "SELECT amc.params, " +
                    "amc.id_am_condition";
            firstSql += " FROM am_conditions amc";
            firstSql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            firstSql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            firstSql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            firstSql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            firstSql += " WHERE am.id_am IN ";
            firstSql += ams.toString().replace("[", "(").replace("]", ")");

            List<HashMap<String, Object>> selectResp = QueryExecutor.rawSelect(firstSql);

            // The amount is computed once and written into the SQL as a literal through the
            // BigDecimal text form.
            BigDecimal montantPanier = doc.getMontantWithGlobales(true, TTC);

            Log_Dev.am.d(ConditionMontantPanier.class, "writeCondition", "Montant du panier : " + montantPanier + "€");

            String sql;
            // Both branches start with the same " ( 0 "; with no conditions found the expression
            // stays ( 0 ) and gives 'ko'.
            if(selectResp.isEmpty()){
                sql = " ( 0 ";
            }else {
                sql = " ( 0 ";
                // Adds one term per condition, keyed on its id, so on each row only that
                // condition's own term can be 1 and the other terms are 0.
                for (HashMap<String, Object> result : selectResp) {
                    String params = GetterUtil.getString(result, "params");
                    try {
                        JSONObject jsonParams = new JSONObject(params);
                        // A missing amt_min defaults to "0", so only the upper bound limits the
                        // amount.
                        String amtMin = GetterUtil.getString(jsonParams, "amt_min", "0");
                        // A missing amt_max defaults to Integer.MAX_VALUE as text.
                        String amtMax = GetterUtil.getString(jsonParams, "amt_max", GetterUtil.getString(Integer.MAX_VALUE));
                        // An amt_max that reads as 0 is treated as no upper bound and replaced by
                        // AMEffetType.MAX_NUMBER. With amt_min 10, amt_max 0 and an amount of 25,
                        // the test becomes 25 BETWEEN 10 AND that maximum, which holds.
                        if (GetterUtil.getFloat(amtMax) == 0) {
                            amtMax = GetterUtil.getString(AMEffetType.MAX_NUMBER);
                        }

                        // In SQLite, || joins the terms as text, so for the row of the second of
                        // three conditions the expression reads 010, which converts to 10 and
                        // counts as true; a row whose terms are all 0 reads 000, which is false.
                        sql += " || ( CASE ";
                        sql += " WHEN amc.id_am_condition"
                                + " = " + GetterUtil.getLong(result, "id_am_condition");
                        // BETWEEN includes both bounds, so an amount equal to amt_min or amt_max
                        // passes.
                        sql += " AND "
                                + montantPanier + " BETWEEN CAST("
                                + DatabaseUtils.sqlEscapeString(amtMin) + " AS FLOAT) AND CAST("
                                + DatabaseUtils.sqlEscapeString(amtMax) + " AS FLOAT)";
                        sql += " THEN 1 ELSE 0 END ) ";

                    } catch (JSONException e) {
                        // Params that are not valid JSON add no term, so that condition's row gets
                        // only zeros and yields 'ko'.
                        e.printStackTrace();
                    }
                }
            }
            // Fin du select pour result
            sql += " ) ";
            sql = "SELECT CASE WHEN " +
                    sql +
                    " THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            sql += " WHERE am.id_am IN ";
            sql += ams.toString().replace("[", "(").replace("]", ")");
            // GROUP BY keeps one row per condition in the result.
            sql += " GROUP BY amc.id_am_condition";

            return CheckActiveAMProcess.endConditionCheck(sql);
        }
    }

    /**
     * Every row of the query has 'ok' because CASE WHEN 1 is always true; subclasses only add a
     * type name.
     */
    public static abstract class ConditionAlwaysTrue extends AMConditionsCheck {
        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {

            String sql = "SELECT CASE WHEN 1 " +
                    "THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            sql += " WHERE am.id_am IN ";
            sql += ams.toString().replace("[", "(").replace("]",")");

            return CheckActiveAMProcess.endConditionCheck(sql);
        }
    }

    /**
     * Checks whether the document carries a characteristic whose id and value match one of the
     * pairs stored for the condition.
     */
    public static class AMConditionsVenteCarac extends AMConditionsCheck {
        public static final String SQL_TABLE = "am_conditions_types_vente_carac";
        public static final String ID_CARAC = "id_carac";
        public static final String VALUE = "value";
        public static final String VALEUR = "valeur";

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {
            // The table of the document's characteristics; only read in the branch below where the
            // document is a HasCarac.
            String tableSql = doc instanceof HasCarac ? ((HasCarac) doc).getCaracTableName() : null;

            String sql = "";
            // Documents that cannot carry characteristics get the constant 0, so every row yields
            // 'ko'.
            if (!(doc instanceof HasCarac)) {
                sql = "0";
            } else {
                sql = "(";
                // Counts the condition's stored pairs that find a matching characteristic of this
                // document; a count above 0 gives 'ok'.
                sql += "select count(*) from " + SQL_TABLE + " amcvc ";
                // Although the join is LEFT, the WHERE test on the vc key column drops unmatched
                // stored pairs, so only real matches are counted.
                sql += "LEFT JOIN " + tableSql + " vc ON " + "amcvc." + ID_CARAC + " = vc." + ID_CARAC
                        + " AND " + "amcvc." + VALUE + " = " + "vc." + VALEUR
                        + " WHERE amcvc.id_am_condition = amc.id_am_condition"
                        + " AND ( vc." + doc.getKeyName() + " = " + doc.getKeyValue() + ")";
                sql += ") > 0";
            }

            String request = "SELECT CASE WHEN " +
                    sql +
                    " THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition";
            request += " FROM am_conditions amc";
            request += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            request += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request += " WHERE am.id_am IN ";
            request += ams.toString().replace("[", "(").replace("]",")");

            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        List<ContentValues> getContentValues(long refAmCondition, JSONObject params) {
            List<ContentValues> cvs = new ArrayList<>();
            // Produces one row per entry of the params 'value' array, each sharing the id_carac
            // read once from params.
            JSONArray carusValues = GetterUtil.getJsonArray(params, AMConditionsVenteCarac.VALUE);
            // An entry that fails to read as JSON is logged and skipped while the remaining
            // entries are still processed.
            for(int i = 0; i < carusValues.length(); i++){
                try {
                    ContentValues cv = new ContentValues();
                    cv.put("id_am_condition", refAmCondition);
                    cv.put(AMConditionsVenteCarac.ID_CARAC, GetterUtil.getString(params, AMConditionsVenteCarac.ID_CARAC));
                    cv.put(AMConditionsVenteCarac.VALUE, GetterUtil.getString(carusValues.getString(i), AMConditionsVenteCarac.VALUE));
                    cvs.add(cv);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return cvs;
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Holds a list of coupon codes per condition; the condition passes for a document that
     * presents one of those codes.
     */
    public static class ConditionCoupon extends AMConditionsCheck {

        public static final String SQL_TABLE = "am_conditions_types_coupons";
        public static final String CODE = "code";

        @Override
        List<ContentValues> getContentValues(long refAmCondition, JSONObject params) {
            List<ContentValues> cvs = new ArrayList<>();
            try {
                // A missing or malformed codes array stops the loop, keeping the rows built so
                // far.
                JSONArray codes = params.getJSONArray("codes");
                for (int i = 0; i < codes.length(); i++) {
                    JSONObject codePromoJSON = codes.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    cv.put("id_am_condition", refAmCondition);
                    cv.put("code", GetterUtil.getString(codePromoJSON, "code_coupon"));
                    // Coupons with a date_burn are left out, so only unused coupons are stored; a
                    // date_burn of blank or the text "null" counts as unused.
                    String dateBurned = GetterUtil.getString(codePromoJSON, "date_burn");
                    // Si le coupon n'a jamais été utilisé
                    if(StringUtils.isBlank(dateBurned) || dateBurned.equals("null")) {
                        cvs.add(cv);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cvs;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {

            // Documents that are not LMDocumentWithCarac test against an empty list of codes.
            JSONArray codespromos = new JSONArray();
            if (doc instanceof LMDocumentWithCarac) {
                codespromos = ((LMDocumentWithCarac) doc).getAMCoupon();
            }

            String sql = "SELECT CASE WHEN " +
                    " count(*) > 0  " +
                    "THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition, amctc.code, am.id_am";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            // The inner JOIN keeps only conditions having at least one of the document's codes, so
            // conditions without a matching code return no row.
            sql += " JOIN "
                    + ConditionCoupon.SQL_TABLE
                    + " amctc ON amctc.id_am_condition = amc.id_am_condition"
                    + " AND amctc." + ConditionCoupon.CODE +  " IN "
                    + SQLUtils.format(codespromos);
            sql += " WHERE am.id_am IN "
                    + SQLUtils.format(ams);
            // One row per condition; each returned row has a count of at least 1 and thus 'ok',
            // and the code and animation id are read by endConditionCheckWithCoupon.
            sql += " GROUP BY amc.id_am_condition";

            return CheckActiveAMProcess.endConditionCheckWithCoupon(sql);
        }

        /**
         * burned removes the coupon row for this condition and created inserts one. When both
         * flags are true the delete runs first, so the coupon ends up present once more.
         */
        @Override
        public void manageConditionEvent(Long idAmCondition, JSONObject params) {
            Log_Dev.am.d(ConditionCodePromoMultiple.class, "manageConditionEvent", "id am : "+idAmCondition+" params : "+params.toString());
            String code = GetterUtil.getString(params, "coupon");
            boolean isDeleted = GetterUtil.getBoolean(params, "burned", false);
            boolean isCreated = GetterUtil.getBoolean(params, "created", false);
            if(isDeleted){
                String deleteRequest = "DELETE FROM " + ConditionCoupon.SQL_TABLE
                        + " WHERE " + ConditionCoupon.CODE + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(code)) + " "
                        + "AND id_am_condition = " + idAmCondition;
                QueryExecutor.rawQuery(deleteRequest);
                Log_Dev.am.d(getClass(), "manageConditionEvent", "Suppression du coupon "+code+" de la condition "+idAmCondition);
            }
            if(isCreated){
                String insertRequest = "INSERT INTO " + ConditionCoupon.SQL_TABLE + " ("
                        + "'id_am_condition',"
                        + "'" + ConditionCoupon.CODE + "')"
                        + " VALUES ("
                        + idAmCondition + ", "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(code)) + ")"
                        ;
                QueryExecutor.rawQuery(insertRequest);
                Log_Dev.am.d(getClass(), "manageConditionEvent", "Creation du coupon "+code+" de la condition "+idAmCondition);
            }
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Holds promo codes with a usage count and a limit per condition; a code passes while it has
     * uses left.
     */
    public static class ConditionCodePromoMultiple extends AMConditionsCheck {

        public static final String SQL_TABLE = "am_conditions_types_codes";
        public static final String CODE_PROMO = "code_promo";
        public static final String LIMITE = "limite";
        public static final String NB_UTILISATIONS = "nb_utilisations";

        @Override
        List<ContentValues> getContentValues(long refAmCondition, JSONObject params) {
            List<ContentValues> cvs = new ArrayList<>();
            try {
                // Each stored row copies code_promo, nb_utilisations and limite from one entry of
                // the code_promos array.
                JSONArray codespromos = params.getJSONArray("code_promos");
                for(int i = 0; i < codespromos.length(); i++){
                    JSONObject codePromoJSON = codespromos.getJSONObject(i);
                    ContentValues cv = new ContentValues();
                    cv.put("id_am_condition", refAmCondition);
                    cv.put(ConditionCodePromoMultiple.CODE_PROMO, GetterUtil.getString(codePromoJSON, ConditionCodePromoMultiple.CODE_PROMO));
                    cv.put(ConditionCodePromoMultiple.NB_UTILISATIONS, GetterUtil.getString(codePromoJSON, ConditionCodePromoMultiple.NB_UTILISATIONS));
                    cv.put(ConditionCodePromoMultiple.LIMITE, GetterUtil.getString(codePromoJSON, ConditionCodePromoMultiple.LIMITE));
                    cvs.add(cv);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cvs;
        }

        /**
         * Like the coupon kind, it returns rows only for conditions holding one of the document's
         * codes.
         */
        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {

            JSONArray codespromos = new JSONArray();
            if (doc instanceof LMDocumentWithCarac) {
                codespromos = ((LMDocumentWithCarac) doc).getAMCodesPromo();
            }

            // A code passes while nb_utilisations is below limite, or when limite is 0 or empty,
            // which means no limit. With limite 5, 4 uses give 'ok' and 5 uses give 'ko'.
            String sql = "SELECT CASE WHEN " +
                    " ( " +
                    "amctc." + NB_UTILISATIONS + " < "
                    + "amctc." + LIMITE + " OR "
                    + "amctc." + LIMITE + " = 0 OR "
                    + "amctc." + LIMITE + " = '' "
                    + ")  "
                    + "THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition, amctc." + CODE_PROMO + ", am.id_am";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            sql += " JOIN "
                    + SQL_TABLE
                    + " amctc ON amctc.id_am_condition = amc.id_am_condition"
                    + " AND amctc." + CODE_PROMO +  " IN "
                    + SQLUtils.format(codespromos);
            // No GROUP BY, so a condition gets one row per matching code, each with its own
            // result.
            sql += " WHERE am.id_am IN "
                    + SQLUtils.format(ams);

            return CheckActiveAMProcess.endConditionCheckWithCoupon(sql);
        }

        /**
         * Writes the received usage count for one code of the condition: it updates the row found
         * for that code, or inserts a new row when none is found.
         */
        @Override
        public void manageConditionEvent(Long idAmCondition, JSONObject params) {
            Log_Dev.am.d(ConditionCodePromoMultiple.class, "manageConditionEvent", "id am : "+idAmCondition+" params : "+params.toString());
            String code = GetterUtil.getString(params, "code_promo");
            int nbUtilisations = GetterUtil.getInt(params, "nb_utilisations");
            String searchRequest = "SELECT id FROM " + SQL_TABLE + " "
                    + "WHERE id_am_condition = "+idAmCondition +" AND code_promo = "+DatabaseUtils.sqlEscapeString(String.valueOf(code));
            Long id = QueryExecutor.rawSelectLong(searchRequest);
            // An id above 0 means a row already exists for this code.
            if(id > 0){
                String updateRequest = "UPDATE " + SQL_TABLE + " SET nb_utilisations = " + nbUtilisations;
                updateRequest += " WHERE id = " + id;
                QueryExecutor.rawQuery(updateRequest);
            }else{
                // The inserted row has no limite value; the check then treats an empty limite as
                // unlimited, but a NULL limite is not equal to 0 or ''.
                String insertRequest = "INSERT INTO " + SQL_TABLE + " ("
                        + "'id_am_condition',"
                        + "'" + CODE_PROMO + "',"
                        + "'" + NB_UTILISATIONS + "')"
                        + " VALUES ("
                        + idAmCondition + ", "
                        + DatabaseUtils.sqlEscapeString(String.valueOf(code)) + ", "
                        + nbUtilisations + ")"
                        ;
                QueryExecutor.rawQuery(insertRequest);
            }
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Limits how many times an animation can fire: the maximum is kept in the condition's own
     * params and the count so far in the side table.
     */
    public static class ConditionAmCompteur extends AMConditionsCheck {

        static final String SQL_TABLE = "am_conditions_types_am_compteur";
        static final String COMPTEUR = "compteur";
        /**
         * Key in the incoming params whose number is written into am_conditions.params as the
         * maximum.
         */
        static final String COMPTEUR_MAX_KEY = "compteur_declenchement_am_max";

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {
            // Passes when the maximum in params is above the stored count; with a maximum of 3, a
            // count of 2 gives 'ok' and a count of 3 gives 'ko'.
            String sql = castParamsAs("INTEGER")
                    + " > CAST ("
                    + "(SELECT amctcc." + ConditionAmCompteur.COMPTEUR + " FROM " + ConditionAmCompteur.SQL_TABLE + " amctcc"
                    + " WHERE amctcc.id_am_condition"
                    + " = amc.id_am_condition) AS INTEGER"
                    + ") ";
            // Also passes when the maximum is 0, read as unlimited, or when no counter row exists
            // yet for the condition.
            sql = "( " + sql + " OR " + castParamsAs("INTEGER") +" = 0  OR " + "(SELECT count(*) FROM " + ConditionAmCompteur.SQL_TABLE + " amctcc"
                            + " WHERE amctcc.id_am_condition"
                            + " = amc.id_am_condition) = 0"+")";

            sql = "SELECT CASE WHEN " +
                    sql +
                    " THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            sql += " WHERE am.id_am IN ";
            sql += ams.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(sql);
        }

        @Override
        List<ContentValues> getContentValues(long refAmCondition, JSONObject params) {
            ContentValues cv = new ContentValues();
            cv.put("id_am_condition", refAmCondition);
            cv.put(ConditionAmCompteur.COMPTEUR, GetterUtil.getInt(params, ConditionAmCompteur.COMPTEUR));
            // Mise à jour des params de am_conditions pour connaitre la valeur max
            String updateRequest = "UPDATE am_conditions SET params"
                    + " = " + GetterUtil.getInt(params, ConditionAmCompteur.COMPTEUR_MAX_KEY)
                    + " WHERE id_am_condition = " + refAmCondition;
            // The UPDATE runs while the rows are only being built, so calling getExtraInsert or
            // getExtraUpdates writes the maximum straight into am_conditions.
            QueryExecutor.rawQuery(updateRequest);
            // A single row holds the starting count from the params.
            return Collections.singletonList(cv);
        }

        /**
         * Adds one to the condition's stored count, inserting a row with 1 when none exists, and
         * then sends a COMPTEUR event with the new count.
         */
        @Override
        public void onValidate(LMDocument doc, String refType, long amConditionId) {
            String searchRequest = "SELECT " + COMPTEUR + " FROM " + SQL_TABLE + " "
                    + "WHERE id_am_condition =  " + amConditionId;
            // The returned count is the current value. The insert branch is taken only when no
            // row exists.
            int count = GetterUtil.getInt(QueryExecutor.rawSelectValue(searchRequest));
            Long id = QueryExecutor.rawSelectLong("SELECT id FROM " + SQL_TABLE + " WHERE id_am_condition = " + amConditionId);
            // An id above 0 means the row exists; the increment happens in SQL as compteur + 1
            // rather than from the value read above.
            if(id > 0){
                String updateRequest = "UPDATE " + SQL_TABLE + " SET " + COMPTEUR + " = " + COMPTEUR + " + 1";
                updateRequest += " WHERE id_am_condition = " + amConditionId;
                QueryExecutor.rawQuery(updateRequest);
            }else{
                String insertRequest = "INSERT INTO " + SQL_TABLE + " ("
                        + "'id_am_condition','"
                        + COMPTEUR + "')"
                        + " VALUES ("
                        + amConditionId + ", 1)";
                QueryExecutor.rawQuery(insertRequest);
            }
            // The event gets the read value plus one; with a stored count of 4 the row becomes 5
            // and the event carries 5.
            count ++;
            JSONObject data = new JSONObject();
            try {
                data.put(COMPTEUR, count);
                LMBAMEvent.notifyAmConditionUpdate(LMBAMEvent.AMEvent.COMPTEUR, refType, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        /**
         * Sets the stored count to the value received in params, inserting the row when the
         * condition has none.
         */
        @Override
        public void manageConditionEvent(Long idAmCondition, JSONObject params) {
            int count = GetterUtil.getInt(params, COMPTEUR);
            String selectRequest = "SELECT id FROM " + ConditionAmCompteur.SQL_TABLE + " "
                    + "WHERE id_am_condition = " + idAmCondition;
            Long id = QueryExecutor.rawSelectLong(selectRequest);
            if(id > 0){
                String updateRequest = "UPDATE " + ConditionAmCompteur.SQL_TABLE + " SET " + ConditionAmCompteur.COMPTEUR + " = " + count;
                updateRequest += " WHERE id = " + id;
                QueryExecutor.rawQuery(updateRequest);
            }else{
                String insertRequest = "INSERT INTO " + ConditionAmCompteur.SQL_TABLE + " ("
                        + "'id_am_condition',"
                        + "'" + ConditionAmCompteur.COMPTEUR + "')"
                        + " VALUES ("
                        + idAmCondition + ", "
                        + count + ")";
                QueryExecutor.rawQuery(insertRequest);
            }
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Passes on the days of the week stored for the condition.
     */
    public static class ConditionHappyDay extends AMConditionsCheck {

        static final String SQL_TABLE = "am_conditions_types_happy_days";
        static final String DAY = "day";

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {

            Calendar now = Calendar.getInstance();
            // Compares stored days with Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7
            // for Saturday, so the stored days must use the same numbering.
            String sql = " ( SELECT count (*) FROM "+ConditionHappyDay.SQL_TABLE+" amcthd WHERE " +
                    "amcthd." + ConditionHappyDay.DAY + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(now.get(Calendar.DAY_OF_WEEK))) +
                    " AND amcthd.id_am_condition = amc.id_am_condition" +
                    " ) > 0";

            sql = "SELECT CASE WHEN " +
                    sql +
                    " THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            sql += " WHERE am.id_am IN ";
            sql += ams.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(sql);
        }

        @Override
        List<ContentValues> getContentValues(long refAmCondition, JSONObject params) {
            List<ContentValues> cvs = new ArrayList<>();
            try {
                // Each number of the days array becomes its own row; the loop stops at the first
                // entry that is not a number.
                JSONArray days = params.getJSONArray("days");
                for (int i = 0; i < days.length(); ++i) {
                    ContentValues cv = new ContentValues();
                    cv.put("id_am_condition", refAmCondition);
                    cv.put(ConditionHappyDay.DAY, days.getLong(i));
                    cvs.add(cv);
                }
            } catch (JSONException e) {
                Log_Dev.am.w(ConditionHappyDay.class, "getContentValues", "Erreur lors du traitement du json : " + params.toString());
                Log_Dev.am.w(ConditionHappyDay.class, "getContentValues", e.getMessage());
                e.printStackTrace();
            }
            return cvs;
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Passes when the current time falls within a stored time range of the condition.
     */
    public static class ConditionHappyHour extends AMConditionsCheck {

        public static final String SQL_TABLE = "am_conditions_types_happy_hour";
        public static final String BEGIN = "begin";
        public static final String END = "end";
        public static final String FROM = "from";
        public static final String TO = "to";

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {

            Calendar calendar = Calendar.getInstance();
            String sql = "( ";
            sql += "select count (*) from " + ConditionHappyHour.SQL_TABLE + " amcthh WHERE ";
            // Current time as four digits HHmm, zero-padded; 9:05 gives '0905'.
            sql += DatabaseUtils.sqlEscapeString(
                    String.format(Locale.FRANCE, "%02d", calendar.get(Calendar.HOUR_OF_DAY))
                            +
                            String.format(Locale.FRANCE, "%02d", calendar.get(Calendar.MINUTE))
                    );
            // BETWEEN includes both ends, so with begin 0930 and end 1800, both 09:30 and 18:00
            // pass; a range whose end is below its begin never matches.
            sql += " BETWEEN amcthh." + ConditionHappyHour.BEGIN;
            sql += " AND amcthh." + ConditionHappyHour.END;
            sql += " AND amcthh.id_am_condition = amc.id_am_condition";
            sql += ")";

            sql = "SELECT CASE WHEN " +
                    sql +
                    " THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            sql += " WHERE am.id_am IN ";
            sql += ams.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(sql);
        }

        /**
         * One row holds the from and to times of params with colons removed, so "09:30" is stored
         * as 0930 to match the HHmm form used by writeCondition.
         */
        @Override
        List<ContentValues> getContentValues(long refAmCondition, JSONObject params) {
            String from = GetterUtil.getString(params, ConditionHappyHour.FROM);
            String to = GetterUtil.getString(params, ConditionHappyHour.TO);
            ContentValues cv = new ContentValues();
            cv.put("id_am_condition", refAmCondition);
            cv.put(ConditionHappyHour.BEGIN, from.replace(":", ""));
            cv.put(ConditionHappyHour.END, to.replace(":", ""));
            return Collections.singletonList(cv);
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Passes when the client's tariff is one of the tariff ids stored for the condition.
     */
    public static class ConditionTarif extends AMConditionsCheck {

        static final String SQL_TABLE = "am_conditions_types_tarif";
        static final String ID_TARIF = "id_tarif";

        /**
         * Only documents whose client is set and has a special tariff are checked.
         */
        @Override
        public boolean needCheck(LMDocument doc) {
            Client client = doc.getClient();
            return null != client && client.hasSpecialTarif();
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {
            // Reads doc.getClient() without a null test, so it expects the kind of document for
            // which needCheck returns true.
            String sql = "( SELECT id FROM "+
                    SQL_TABLE +
                    " amctt WHERE amctt."+ID_TARIF+" = "+ doc.getClient().getId_tarif()+
                    " AND amctt.id_am_condition = amc.id_am_condition"+
                    " LIMIT 1 ) IS NOT NULL"
                    ;

            sql = "SELECT CASE WHEN " +
                    sql +
                    " THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            sql += " WHERE am.id_am IN ";
            sql += ams.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(sql);
        }

        /**
         * Each id of the id_tarif array becomes its own row.
         */
        @Override
        List<ContentValues> getContentValues(long refAmCondition, JSONObject params) {
            List<ContentValues> cvs = new ArrayList<>();
            try {
                JSONArray tarifs = params.getJSONArray("id_tarif");
                for (int i = 0; i < tarifs.length(); i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("id_am_condition", refAmCondition);
                    cv.put(ConditionTarif.ID_TARIF, tarifs.getLong(i));
                    cvs.add(cv);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cvs;
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Passes when one of the document's payment types is among the types stored for the condition.
     */
    public static class ConditionPaymentMethod extends AMConditionsCheck {

        static final String SQL_TABLE = "am_conditions_types_payment_method";
        static final String ID_REGLEMENT_TYPE = "id_reglement_type";

        /**
         * Filled by putIdReglementType and by writeCondition, and emptied at the end of each
         * writeCondition call.
         */
        private List<Long> idReglementsTypes = new ArrayList<>();

        @Override
        public boolean needCheck(LMDocument doc) {
            return true;
        }

        /**
         * An id added here joins the document's payment types in the next writeCondition call
         * only.
         */
        public void putIdReglementType(Long idReglementType) {
            this.idReglementsTypes.add(idReglementType);
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {
            // The document's payment types are added to any ids already queued; repeated ids are
            // harmless in an SQL IN list.
            for (Reglement reglement : doc.getReglements().getList()) {
                idReglementsTypes.add(reglement.getReglementType().getKeyValue());
            }

            // Types 2 and 5 give IN (2, 5).
            String sql = "SELECT count(*) FROM "+ SQL_TABLE + " amtpm where amtpm."+ConditionPaymentMethod.ID_REGLEMENT_TYPE+
                    " IN " + idReglementsTypes.toString().replace("[", "(").replace("]",")");
            sql += " AND amtpm.id_am_condition = amc.id_am_condition";

            sql = " ( " + sql + " ) > 0 ";
            // With no types at all the test is the constant 0, which yields 'ko' for each row and
            // avoids an empty IN list.
            sql = idReglementsTypes.isEmpty() ? " 0 " : sql;
            // Reset so the next document starts from an empty list.
            idReglementsTypes = new ArrayList<>();

            sql = "SELECT CASE WHEN " +
                    sql +
                    " THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition";

            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            sql += " WHERE am.id_am IN ";
            sql += ams.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(sql);
        }

        /**
         * Each id of the id_reglement_type array becomes its own row.
         */
        @Override
        List<ContentValues> getContentValues(long refAmCondition, JSONObject params) {
            List<ContentValues> cvs = new ArrayList<>();
            try {
                JSONArray reglementTypes = params.getJSONArray(ConditionPaymentMethod.ID_REGLEMENT_TYPE);
                for (int i = 0; i < reglementTypes.length(); i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("id_am_condition", refAmCondition);
                    cv.put(ConditionPaymentMethod.ID_REGLEMENT_TYPE, reglementTypes.getLong(i));
                    cvs.add(cv);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cvs;
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Passes when one of the document's card payments uses a card type stored for the condition.
     */
    public static class ConditionPaymentCardType extends AMConditionsCheck {
        static final String SQL_TABLE = "am_conditions_types_card_type";
        static final String CARD_TYPE = "payment_card_type";

        /**
         * Holds card types already quoted for SQL; filled by putTypeCard and writeCondition, reset
         * by clearTypeList and at the end of each writeCondition.
         */
        private List<String> cardTypes = new ArrayList<>();

        /**
         * The type is quoted on the way in, because the list's text goes straight into the IN
         * clause.
         */
        public void putTypeCard(String cardType) {
            this.cardTypes.add(DatabaseUtils.sqlEscapeString(cardType));
        }

        public void clearTypeList() {
            this.cardTypes = new ArrayList<>();
        }

        @Override
        public boolean needCheck(LMDocument doc) {
            return true;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {
            // Only card payments add a type; the name of the card type enum is the text compared
            // with the stored values.
            for (Reglement reglement : doc.getReglements().getList()) {
                if (reglement instanceof ReglementCard) {
                    cardTypes.add(DatabaseUtils.sqlEscapeString(((ReglementCard) reglement).getTypeCard().name()));
                }
            }
            // Two types A and B give IN ('A', 'B').
            String sql = "SELECT count(*) FROM "+ SQL_TABLE + " amtct where amtct."+CARD_TYPE+
                    " IN " + cardTypes.toString().replace("[", "(").replace("]",")");
            sql += " AND amtct.id_am_condition = amc.id_am_condition";
            sql = " ( " + sql + " ) > 0 ";
            // With no card payment the test is the constant 0, so each row yields 'ko'.
            sql = cardTypes.isEmpty() ? " 0 " : sql;
            cardTypes = new ArrayList<>();
            sql = "SELECT CASE WHEN " +
                    sql +
                    " THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition";

            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            sql += " WHERE am.id_am IN ";
            sql += ams.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(sql);
        }

        /**
         * Each string of the payment_card_type array becomes its own row.
         */
        @Override
        List<ContentValues> getContentValues(long refAmCondition, JSONObject params) {
            List<ContentValues> cvs = new ArrayList<>();
            try {
                JSONArray reglementTypes = params.getJSONArray(CARD_TYPE);
                for (int i = 0; i < reglementTypes.length(); i++) {
                    ContentValues cv = new ContentValues();
                    cv.put("id_am_condition", refAmCondition);
                    cv.put(CARD_TYPE, reglementTypes.getString(i));
                    cvs.add(cv);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cvs;
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Keeps a usage count and a limit per client and condition; the condition passes while this
     * client's count stays below its limit.
     */
    public static class ConditionAmCompteurIndividuel extends AMConditionsCheck {
        static final String SQL_TABLE = "am_conditions_types_clients_compteur_individuel_ref_interne";
        static final String REF_INTERNE_CLIENT = "ref_interne_client";
        static final String COMPTEUR = "compteur";
        static final String LIMITE = "limite";

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refType, List<Long> ams) {
            // The client's internal ref selects the one row of the side table for this document.
            String contactRefInterne = doc.getContactRefInterne();
            // Passes while compteur is below limite; with limite 3, counts 0 to 2 give 'ok' and 3
            // gives 'ko'.
            String sql = "( " +
                    COMPTEUR + " < " + LIMITE + ")";
            sql = "SELECT CASE WHEN " +
                    sql +
                    " THEN " +
                    DatabaseUtils.sqlEscapeString("ok") +
                    " ELSE " +
                    DatabaseUtils.sqlEscapeString("ko") +
                    " END AS result, amc.id_am_condition";

            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = "
                    + DatabaseUtils.sqlEscapeString(refType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            // The inner JOIN keeps only conditions that have a row for this client; a null ref is
            // written as = NULL, which never holds in SQL, so such documents get no row.
            sql += " JOIN "
                    + ConditionAmCompteurIndividuel.SQL_TABLE
                    + " amcci ON amcci.id_am_condition = amc.id_am_condition"
                    + " AND amcci."+ConditionAmCompteurIndividuel.REF_INTERNE_CLIENT+" = "
                    + (contactRefInterne == null ? "NULL" : DatabaseUtils.sqlEscapeString(contactRefInterne));
            sql += " WHERE am.id_am IN ";
            sql += ams.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(sql);
        }

        /**
         * A single row from the params holds the client ref, the starting count and the limit.
         */
        @Override
        List<ContentValues> getContentValues(long refAmCondition, JSONObject params) {
            Log_Dev.am.d(ConditionAmCompteurIndividuel.class, "getContentValues", "id am : "+refAmCondition+" params : "+params.toString());
            ContentValues cv = new ContentValues();
            cv.put("id_am_condition", refAmCondition);
            cv.put(ConditionAmCompteurIndividuel.REF_INTERNE_CLIENT, GetterUtil.getString(params, ConditionAmCompteurIndividuel.REF_INTERNE_CLIENT));
            cv.put(ConditionAmCompteurIndividuel.COMPTEUR, GetterUtil.getInt(params, ConditionAmCompteurIndividuel.COMPTEUR));
            cv.put(ConditionAmCompteurIndividuel.LIMITE, GetterUtil.getInt(params, ConditionAmCompteurIndividuel.LIMITE));
            return Collections.singletonList(cv);
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }


        @Override
        public void onValidate(LMDocument doc, String refType, long amConditionId) {
            Log_Dev.am.d(ConditionAmCompteurIndividuel.class, "onValidate", "id am : "+amConditionId);
            // Reads the counter of this client's row for the condition.
            String contactRefInterne = doc.getContactRefInterne();
            // The same WHERE clause serves both the read and the update below, so both touch only
            // this client's row of the condition.
            String where = " WHERE id_am_condition = " + amConditionId + " AND " + REF_INTERNE_CLIENT + " = "
                    + (contactRefInterne == null ? "NULL" : DatabaseUtils.sqlEscapeString(contactRefInterne));
            // The count is read, raised by one in Java and written back as a literal value.
            int compteur = GetterUtil.getInt(QueryExecutor.rawSelectValue("SELECT "+ConditionAmCompteurIndividuel.COMPTEUR+" FROM "+SQL_TABLE+where));
            compteur++;
            ContentValues cv = new ContentValues();
            cv.put("id_am_condition", amConditionId);
            cv.put(ConditionAmCompteurIndividuel.COMPTEUR, compteur);
            // Updates the counter of this client's row only.
            QueryExecutor.rawQuery("UPDATE " + SQL_TABLE + " SET " + COMPTEUR + " = " + compteur + where);
            JSONObject data = new JSONObject();
            try {
                data.put(COMPTEUR, compteur);
                // The event carries the new count of this client's row.
                LMBAMEvent.notifyAmConditionUpdate(LMBAMEvent.AMEvent.COMPTEUR, refType, data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void manageConditionEvent(Long idAmCondition, JSONObject params) {
            Log_Dev.am.d(ConditionAmCompteurIndividuel.class, "manageConditionEvent", "id am : "+idAmCondition+" params : "+params.toString());
            // Sets the counter to the received value for the client's row of the condition, or
            // inserts one for that client.
            int compteur = GetterUtil.getInt(params, ConditionAmCompteurIndividuel.COMPTEUR);
            String refInterne = GetterUtil.getString(params, ConditionAmCompteurIndividuel.REF_INTERNE_CLIENT);
            // Uses bound parameters for the condition id and client ref instead of writing them
            // into the SQL text.
            String selectRequest = "SELECT id FROM " + ConditionAmCompteurIndividuel.SQL_TABLE + " "
                    + "WHERE id_am_condition = ? AND " + ConditionAmCompteurIndividuel.REF_INTERNE_CLIENT + " = ?";
            List<HashMap<String, Object>> rows = QueryExecutor.rawSelect(selectRequest, String.valueOf(idAmCondition), refInterne);
            // An empty result gives id 0, which leads to the insert branch.
            Long id = rows.isEmpty() ? 0L : GetterUtil.getLong(rows.get(0).get("id"));
            if(id > 0){
                String updateRequest = "UPDATE " + ConditionAmCompteurIndividuel.SQL_TABLE + " SET " + ConditionAmCompteurIndividuel.COMPTEUR + " = " + compteur;
                updateRequest += " WHERE id = " + id;
                QueryExecutor.rawQuery(updateRequest);
            }else{
                // The new row has the condition id, the received count and the client ref, and no
                // limite value.
                ContentValues cv = new ContentValues();
                cv.put("id_am_condition", idAmCondition);
                cv.put(ConditionAmCompteurIndividuel.COMPTEUR, compteur);
                cv.put(ConditionAmCompteurIndividuel.REF_INTERNE_CLIENT, refInterne);
                DatabaseMaster.getInstance().insert(ConditionAmCompteurIndividuel.SQL_TABLE, null, cv);
            }
        }
    }

}
