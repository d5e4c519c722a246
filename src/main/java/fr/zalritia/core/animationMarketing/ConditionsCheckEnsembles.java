/*
 * Turns set-based promotion conditions (articles, brands or categories arranged in numbered
 * groups) from JSON into table rows, and checks them against a document's lines. Each check first
 * runs a query that marks, per condition and group, whether the matching lines reach the group's
 * quantity. A second query folds those marks into an ok/ko verdict per condition through
 * CheckActiveAMProcess.endConditionCheck. Conditions still ok are recounted in Java:
 * EnsembleFormater spreads each group's lines into one entry per unit, sorted by unit price, and
 * EnsembleManager cuts complete sets from them until a group runs short or a set falls under the
 * minimum amount. The number of sets must lie between qte_min and qte_max, and each condition
 * class caches its managers by condition id so that effects can later ask, through
 * getManagedEnsemble, which lines the sets used.
 */
package fr.zalritia.core.animationMarketing;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.util.LongSparseArray;
import android.util.Pair;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.animationMarketing.AMDoc;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.animationMarketing.CheckActiveAMProcess;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.SQLUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; it only nests the condition types and the set-counting helpers.
 */
public class ConditionsCheckEnsembles {


    /**
     * Storage side of article-set conditions: one row in SQL_TABLE per article id per group, each
     * row repeating the condition-wide bounds.
     */
    public static abstract class AMConditionsEnsembleArticle extends AMConditionsCheck {

        public static final String SQL_TABLE = "am_conditions_types_ensemble_articles";

        /**
         * Column and JSON key names. QTE is read twice: once at condition level as a fallback for
         * qte_min, and once inside each group as the number of units that group needs per set.
         */
        public static final String ID_ARTICLE = "id_article";
        public static final String ID_ARTICLES = "id_articles";
        public static final String ARTICLE_LISTE = "article_liste";
        public static final String QTE_MIN = "qte_min";
        public static final String QTE_MAX = "qte_max";
        public static final String AMT_MIN = "amt_min";
        public static final String ID_GROUPE = "id_groupe";
        public static final String QTE = "qte";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        /**
         * Flattens the condition into one ContentValues per listed id. Example: qte_min 1 and
         * article_liste [{id_groupe 1, qte 2, id_articles [10, 11]}, {id_groupe 2, id_articles
         * [12]}] give three rows: (group 1, qte 2, article 10), (group 1, qte 2, article 11) and
         * (group 2, qte 1, article 12), each with qte_min 1, qte_max MAX_NUMBER and amt_min 0.
         */
        @Override
        List<ContentValues> getContentValues(long idAmCondition, JSONObject condition) {
            List<ContentValues> contentValues = new ArrayList<>();

            // -1 is a sentinel, so that an absent qte_min can be told apart from an explicit 0 and
            // replaced by the condition-level qte below.
            int qteMin = GetterUtil.getInt(condition, QTE_MIN, -1);
            int qteMax = GetterUtil.getInt(condition, QTE_MAX, AMEffetType.MAX_NUMBER);
            int amtMin = GetterUtil.getInt(condition, AMT_MIN, 0);

            JSONArray jsonArray = GetterUtil.getJsonArray(condition, ARTICLE_LISTE);

            // Only a missing or negative qte_min falls back. qte then defaults to 0, meaning no
            // lower bound on the number of sets.
            if(qteMin < 0){
                qteMin = GetterUtil.getInt(condition, QTE, 0);
            }
            // A stored 0 upper bound is widened to MAX_NUMBER, so 0 and absent both mean
            // unbounded; the readers in writeCondition apply the same rule again.
            if(qteMax == 0){
                qteMax = AMEffetType.MAX_NUMBER;
            }

            for (int i = 0; i < jsonArray.length(); i++) {

                // The try sits inside the loop so that a malformed group only loses its own rows;
                // other groups are still written.
                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    // A group without qte needs one unit per set.
                    int qte = GetterUtil.getInt(jsonObject, QTE, 1);
                    long idGroupe = GetterUtil.getLong(jsonObject, ID_GROUPE);
                    JSONArray jsonArray1 = GetterUtil.getJsonArray(jsonObject, ID_ARTICLES);

                    for (int j = 0; j < jsonArray1.length(); j++) {
                        // If getLong throws here, rows already added for earlier ids of this group
                        // stay in the list, and only the remaining ids are lost.
                        Long id_article = jsonArray1.getLong(j);
                        ContentValues values = new ContentValues();
                        // Every row repeats the condition-wide values, which is why the readers
                        // may take qte_min, qte_max and amt_min from any single row.
                        values.put("id_am_condition", idAmCondition);
                        values.put(QTE_MIN, qteMin);
                        values.put(QTE_MAX, qteMax);
                        values.put(AMT_MIN, amtMin);
                        values.put(ID_GROUPE, idGroupe);
                        values.put(QTE, qte);
                        values.put(ID_ARTICLE, id_article);

                        contentValues.add(values);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return contentValues;
        }
    }

    /**
     * Same storage layout as the article variant, keyed by brand ids read from marque_liste and
     * id_marques, and written to its own table.
     */
    public static abstract class AMConditionsEnsembleMarque extends AMConditionsCheck {

        public static final String SQL_TABLE = "am_conditions_types_ensemble_marques";

        public static final String ID_MARQUE = "id_marque";
        public static final String ID_MARQUES = "id_marques";
        public static final String MARQUE_LISTE = "marque_liste";
        public static final String QTE_MIN = "qte_min";
        public static final String QTE_MAX = "qte_max";
        public static final String AMT_MIN = "amt_min";
        public static final String ID_GROUPE = "id_groupe";
        public static final String QTE = "qte";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        /**
         * Identical flattening to the article variant: one row per brand id per group, with the
         * same qte_min fallback to qte and the same 0-to-MAX_NUMBER widening of qte_max.
         */
        @Override
        List<ContentValues> getContentValues(long idAmCondition, JSONObject condition) {
            List<ContentValues> contentValues = new ArrayList<>();

            int qteMin = GetterUtil.getInt(condition, QTE_MIN, -1);
            int qteMax = GetterUtil.getInt(condition, QTE_MAX, AMEffetType.MAX_NUMBER);
            int amtMin = GetterUtil.getInt(condition, AMT_MIN, 0);

            JSONArray jsonArray = GetterUtil.getJsonArray(condition, MARQUE_LISTE);

            if(qteMin < 0){
                qteMin = GetterUtil.getInt(condition, QTE, 0);
            }
            if(qteMax == 0){
                qteMax = AMEffetType.MAX_NUMBER;
            }

            for (int i = 0; i < jsonArray.length(); i++) {

                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    int qte = GetterUtil.getInt(jsonObject, QTE, 1);
                    long idGroupe = GetterUtil.getLong(jsonObject, ID_GROUPE);
                    JSONArray jsonArray1 = GetterUtil.getJsonArray(jsonObject, ID_MARQUES);

                    for (int j = 0; j < jsonArray1.length(); j++) {
                        Long id_marque = jsonArray1.getLong(j);
                        ContentValues values = new ContentValues();
                        values.put("id_am_condition", idAmCondition);
                        values.put(QTE_MIN, qteMin);
                        values.put(QTE_MAX, qteMax);
                        values.put(AMT_MIN, amtMin);
                        values.put(ID_GROUPE, idGroupe);
                        values.put(QTE, qte);
                        values.put(ID_MARQUE, id_marque);

                        contentValues.add(values);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return contentValues;
        }
    }

    /**
     * Same storage layout again, keyed by category ids from categorie_liste and id_categories.
     */
    public static abstract class AMConditionsEnsembleCategorie extends AMConditionsCheck {

        public static final String SQL_TABLE = "am_conditions_types_ensemble_categories";

        public static final String ID_CATEGORIE = "id_categorie";
        public static final String ID_CATEGORIES = "id_categories";
        public static final String CATEGORIE_LISTE = "categorie_liste";
        public static final String QTE_MIN = "qte_min";
        public static final String QTE_MAX = "qte_max";
        public static final String AMT_MIN = "amt_min";
        public static final String ID_GROUPE = "id_groupe";
        public static final String QTE = "qte";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        /**
         * Identical flattening to the article variant: one row per category id per group, with the
         * same defaults and fallbacks.
         */
        @Override
        List<ContentValues> getContentValues(long idAmCondition, JSONObject condition) {
            List<ContentValues> contentValues = new ArrayList<>();

            int qteMin = GetterUtil.getInt(condition, QTE_MIN, -1);
            int qteMax = GetterUtil.getInt(condition, QTE_MAX, AMEffetType.MAX_NUMBER);
            int amtMin = GetterUtil.getInt(condition, AMT_MIN, 0);

            JSONArray jsonArray = GetterUtil.getJsonArray(condition, CATEGORIE_LISTE);


            if(qteMin < 0){
                qteMin = GetterUtil.getInt(condition, QTE, 0);
            }
            if(qteMax == 0){
                qteMax = AMEffetType.MAX_NUMBER;
            }

            for (int i = 0; i < jsonArray.length(); i++) {

                try {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    int qte = GetterUtil.getInt(jsonObject, QTE, 1);
                    long idGroupe = GetterUtil.getLong(jsonObject, ID_GROUPE);
                    JSONArray jsonArray1 = GetterUtil.getJsonArray(jsonObject, ID_CATEGORIES);

                    for (int j = 0; j < jsonArray1.length(); j++) {
                        Long id_categorie = jsonArray1.getLong(j);
                        ContentValues values = new ContentValues();
                        values.put("id_am_condition", idAmCondition);
                        values.put(QTE_MIN, qteMin);
                        values.put(QTE_MAX, qteMax);
                        values.put(AMT_MIN, amtMin);
                        values.put(ID_GROUPE, idGroupe);
                        values.put(QTE, qte);
                        values.put(ID_CATEGORIE, id_categorie);

                        contentValues.add(values);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return contentValues;
        }
    }

    /**
     * Adds nothing to its parent, so it behaves exactly as AMConditionsCheck.ConditionAlwaysTrue.
     */
    public static class ConditionArticleMontant extends AMConditionsCheck.ConditionAlwaysTrue {}

    /**
     * Evaluates article-set conditions: a document line counts for a group when its id_article is
     * one of that group's articles.
     */
    public static class ConditionEnsembleArticle extends AMConditionsEnsembleArticle implements IConditions.manageEffetEnsembles {

        /**
         * Maps each condition id to the EnsembleManager built by the last count for that
         * condition. Each recount replaces the entry, and this class removes it when the condition
         * fails its bounds.
         */
        LongSparseArray<EnsembleManager> ensembleManagerLongSparseArray = new LongSparseArray<>();

        /**
         * Returns the verdict for every condition of type amType in the animations of amList, in
         * three stages: a per-group quantity query, a per-condition fold into ok/ko, and a recount
         * of complete sets for the conditions that passed.
         */
        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument lmDoc, String amType, List<Long> amList) {

            // One row per condition and group that has at least one matching document line; isOk
            // is 1 when the summed quantity of those lines reaches the group's qte. A group with
            // no matching line yields no row at all, which the fold below treats as failed.
            String sql = "SELECT amc.id_am_condition, amctea." + ID_GROUPE + ", (sum(cc.qte) >= amctea." + QTE + ") as isOk ";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(amType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            // Only lines of the current document with a positive quantity take part.
            sql += " JOIN " + lmDoc.getContentTableName() + " cc ON cc." + lmDoc.getKeyName() + " = " + lmDoc.getKeyValue() + " AND cc.qte > 0";
            sql += " JOIN " + ConditionsCheckEnsembles.AMConditionsEnsembleArticle.SQL_TABLE + " amctea ON amc.id_am_condition = amctea.id_am_condition AND amctea." + ID_ARTICLE + " = cc.id_article";
            sql += " WHERE am.id_am IN " + SQLUtils.format(amList);
            sql += " GROUP BY amc.id_am_condition, amctea." + ID_GROUPE;

            List<HashMap<String, Object>> result = QueryExecutor.rawSelect(sql);

            // Builds MIN(0 OR (cond AND group AND isOk) OR ...), evaluated over every stored row
            // of a condition. A row scores 1 only when the first query returned its condition and
            // group with isOk 1, so the minimum is 1 only when all groups passed. Example:
            // condition 5 with groups 1 and 2 and first-query rows (5, 1, 1) and (5, 2, 0) makes
            // every group-2 row score 0, so condition 5 is ko. With no first-query rows the
            // expression stays MIN(0), which is never 1.
            StringBuilder sqlSelect = new StringBuilder("MIN ( 0 ");
            if (!result.isEmpty()) {
                for (HashMap<String, Object> line : result) {
                    sqlSelect.append(" OR ( ");
                    sqlSelect.append(GetterUtil.getLong(line, "id_am_condition"));
                    sqlSelect.append(" = amctea.").append("id_am_condition");
                    sqlSelect.append(" AND ");
                    sqlSelect.append(GetterUtil.getLong(line, ID_GROUPE));
                    sqlSelect.append(" = amctea.").append(ID_GROUPE);
                    sqlSelect.append(" AND ");
                    sqlSelect.append(GetterUtil.getInt(line, "isOk"));
                    sqlSelect.append("  ) ");
                }
            }

            // Closes the expression as MIN(...) == 1 and labels each condition 'ok' or 'ko' in the
            // result column.
            String completeSQL = "SELECT CASE WHEN ("+sqlSelect.append(" ) == 1 ").toString()+") THEN "+DatabaseUtils.sqlEscapeString("ok")+
                    " ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
            completeSQL += " FROM am_conditions amc";
            completeSQL += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            completeSQL += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(amType);
            completeSQL += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            completeSQL += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            // There is no document join here, so every condition of the type in the listed
            // animations gets a verdict, including those no line matched.
            completeSQL += " JOIN " + ConditionsCheckEnsembles.AMConditionsEnsembleArticle.SQL_TABLE + " amctea ON amc.id_am_condition = amctea.id_am_condition";
            completeSQL += " WHERE am.id_am IN " + SQLUtils.format(amList);
            completeSQL += " GROUP BY amc.id_am_condition";

            CheckActiveAMProcess.ConditionResult conditionResult = CheckActiveAMProcess.endConditionCheck(completeSQL);

            // A null result from endConditionCheck is returned as is; otherwise the ok list is
            // filtered by the number of complete sets.
            if (conditionResult != null) {
                List<Long> listOK = conditionResult.ok;
                List<Long> listOKCheckQteMinAndQteMax = new ArrayList<>();
                List<Long> listKO = conditionResult.ko;
                for (long idAMCondition : listOK) {

                    // Any one row of the condition carries its bounds, since getContentValues
                    // writes the same values on every row.
                    sql = "SELECT amctec." + QTE_MIN + ", amctec." + QTE_MAX + " FROM " + SQL_TABLE + " amctec WHERE " + idAMCondition + " = amctec.id_am_condition";
                    sql += " LIMIT 1";
                    result = QueryExecutor.rawSelect(sql);

                    // Bounds are read through a float and converted to int; a missing value gives
                    // 0, which means no lower bound.
                    int qteMin = GetterUtil.getInt(GetterUtil.getFloat(result.get(0), QTE_MIN, 0));
                    int qteMax = GetterUtil.getInt(GetterUtil.getFloat(result.get(0), QTE_MAX, 0));
                    if(qteMax == 0){
                        qteMax = AMEffetType.MAX_NUMBER;
                    }

                    // Counting also caches the condition's EnsembleManager for getManagedEnsemble.
                    int nbrEnsemblesOk = getNbrEnsembleOk(lmDoc, idAMCondition);
                    // Example: qte_min 2 with a stored qte_max of 0 (read as MAX_NUMBER) sends a
                    // condition with one complete set to ko and one with three sets to ok.
                    if (nbrEnsemblesOk < qteMin || nbrEnsemblesOk > qteMax) {
                        listKO.add(idAMCondition);
                        // Drops the manager of a failed condition; a later getManagedEnsemble call
                        // would rebuild it.
                        ensembleManagerLongSparseArray.remove(idAMCondition);
                    } else {
                        listOKCheckQteMinAndQteMax.add(idAMCondition);
                    }
                }
                // listKO is the same list object as conditionResult.ko, so the additions above are
                // already in it; ok is replaced by the filtered list.
                conditionResult.ko = listKO;
                conditionResult.ok = listOKCheckQteMinAndQteMax;
            }
            return conditionResult;

        }

        /**
         * Counts complete sets for one condition over the current document and caches the manager
         * built for it. When no line matches, it returns 0 and leaves the cache untouched.
         */
        private int getNbrEnsembleOk(LMDocument lmDoc, Long idAmCondition) {

            // Grouping by the line key gives one row per document line, with sumQte as its
            // quantity, plus the group id, group qte and amt_min of the stored row it matched.
            String sql = "SELECT cc." + lmDoc.getContentKeyName() + ", cc.pu_ttc, sum(cc.qte) as sumQte, amctea." + ID_GROUPE + ", amctea." + QTE + ", amctea." + AMT_MIN;
            sql += " FROM " + lmDoc.getContentTableName() + " as cc ";
            sql += " JOIN " + ConditionsCheckEnsembles.AMConditionsEnsembleArticle.SQL_TABLE + " amctea ON " + idAmCondition + " = amctea.id_am_condition AND amctea." + ID_ARTICLE + " = cc.id_article";
            sql += " WHERE cc." + lmDoc.getKeyName() + " = " + lmDoc.getKeyValue();
            sql += " AND cc.qte > 0";
            sql += " GROUP BY cc." + lmDoc.getContentKeyName();
            // Rows arrive grouped and priced high to low; getEnsembleList re-sorts the units
            // anyway.
            sql += " ORDER BY amctea." + ID_GROUPE + ", cc.pu_ttc DESC";

            List<HashMap<String, Object>> listResult = QueryExecutor.rawSelect(sql);
            if(listResult.size() > 0) {
                List<EnsembleFormater> ensembleList = getEnsembleList(listResult, lmDoc);
                // amt_min is taken from the first row, as every row of the condition stores the
                // same value; when absent it is zero.
                BigDecimal montantAmtMin = GetterUtil.getBigDecimal(listResult.get(0), AMT_MIN, BigDecimal.ZERO);
                EnsembleManager ensembleManager = new EnsembleManager();
                ensembleManager.init(ensembleList, montantAmtMin);
                // Overwrites any manager built earlier for this condition.
                ensembleManagerLongSparseArray.put(idAmCondition, ensembleManager);
                return ensembleManager.getNbrEnsembleOk();
            }
            return 0;
        }

        /**
         * Merges the rows into one EnsembleFormater per group id, each document line contributing
         * sumQte unit entries. It then sorts units by price, highest first, and groups by unit
         * count, largest first. The search for an existing group is linear, once per row.
         */
        private List<EnsembleFormater> getEnsembleList(List<HashMap<String, Object>> searchresult, LMDocument lmDoc) {
            List<EnsembleFormater> ensembleList = new ArrayList<>();
            for (HashMap<String, Object> line : searchresult) {
                long idGroupe = GetterUtil.getLong(line, ID_GROUPE);
                // The group's qte is set by the first row seen for that group; later rows of the
                // same group only add their lines.
                int qte = GetterUtil.getInt(GetterUtil.getFloat(line, QTE, 0));
                long idDocLine = GetterUtil.getLong(line, lmDoc.getContentKeyName());
                BigDecimal pu = GetterUtil.getBigDecimal(line, "pu_ttc", BigDecimal.ZERO);
                // Example: a line with quantity 3 becomes three entries sharing one DocLineSoft.
                int docLineQte = GetterUtil.getInt(line, "sumQte");
                EnsembleFormater ensembleFormater = new EnsembleFormater(idGroupe, qte, idDocLine, pu, docLineQte);

                boolean found = false;
                for(EnsembleFormater ensemble : ensembleList){
                    if(ensembleFormater.isSameIdGroupeThan(ensemble)){
                        ensemble.addDocLine(idDocLine, pu, docLineQte);
                        found = true;
                        break;
                    }
                }

                if(!found){
                    ensembleList.add(ensembleFormater);
                }
            }

            return EnsembleFormater.sort(ensembleList);
        }

        /**
         * Returns the cached manager, building it on demand when writeCondition has not left one.
         * It still returns null when no line of the document matches the condition.
         */
        @Override
        public EnsembleManager getManagedEnsemble(LMDocument lmDoc, Long currentIdAmCondition) {
            EnsembleManager ensembleManager = ensembleManagerLongSparseArray.get(currentIdAmCondition);
            if(ensembleManager == null){
                getNbrEnsembleOk(lmDoc, currentIdAmCondition);
            }
            return ensembleManagerLongSparseArray.get(currentIdAmCondition);
        }
    }

    /**
     * Evaluates category-set conditions: a document line counts for a group when an
     * am_vente_contenu row of attribute ART_CATEG, attached to that line, has the group's category
     * as its value.
     */
    public static class ConditionEnsembleCategorie extends AMConditionsEnsembleCategorie implements IConditions.manageEffetEnsembles {

        /**
         * Maps each condition id to the last EnsembleManager built for it; this class never
         * removes entries, only replaces them on recount.
         */
        LongSparseArray<EnsembleManager> ensembleManagerLongSparseArray = new LongSparseArray<>();

        /**
         * Same three stages as the article variant, with lines matched through their category
         * attributes.
         */
        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument lmDoc, String amType, List<Long> amList) {

            // One row per condition and group reached by a matching line, with isOk 1 when the
            // summed quantity reaches the group's qte.
            String sql = "SELECT amc.id_am_condition, amctec." + ID_GROUPE + ", (sum(cc.qte) >= amctec." + QTE + ") as isOk ";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(amType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            sql += " JOIN " + ConditionsCheckEnsembles.AMConditionsEnsembleCategorie.SQL_TABLE + " amctec ON amc.id_am_condition = amctec.id_am_condition";
            sql += " JOIN " + lmDoc.getContentTableName() + " cc ON cc." + lmDoc.getKeyName() + " = " + lmDoc.getKeyValue() + " AND cc.qte > 0";
            // The line-to-category link lives in am_vente_contenu, keyed by the document line id
            // rather than by article.
            sql += " JOIN am_vente_contenu amdc ON amctec." + ID_CATEGORIE + " = amdc.valeur AND amdc.attribut = " + SQLUtils.sqlEscapeString(AMDoc.Attribut.ART_CATEG.toString()) + " AND amdc.id_vente_contenu = cc." + lmDoc.getContentKeyName();
            sql += " WHERE am.id_am IN " + SQLUtils.format(amList);
            sql += " GROUP BY amc.id_am_condition, amctec." + ID_GROUPE;

            List<HashMap<String, Object>> result = QueryExecutor.rawSelect(sql);

            // Same per-row MIN expression as the article variant: a condition is ok only when each
            // of its groups appears in the first result with isOk 1.
            StringBuilder sqlSelect = new StringBuilder("MIN ( 0 ");
            if (!result.isEmpty()) {
                for (HashMap<String, Object> line : result) {
                    sqlSelect.append(" OR ( ");
                    sqlSelect.append(GetterUtil.getLong(line, "id_am_condition"));
                    sqlSelect.append(" = amctec.").append("id_am_condition");
                    sqlSelect.append(" AND ");
                    sqlSelect.append(GetterUtil.getLong(line, ID_GROUPE));
                    sqlSelect.append(" = amctec.").append(ID_GROUPE);
                    sqlSelect.append(" AND ");
                    sqlSelect.append(GetterUtil.getInt(line, "isOk"));
                    sqlSelect.append("  ) ");
                }
            }

            String completeSQL = "SELECT CASE WHEN ("+sqlSelect.append(" ) == 1 ").toString()+") THEN "+DatabaseUtils.sqlEscapeString("ok")+
                    " ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
            completeSQL += " FROM am_conditions amc";
            completeSQL += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            completeSQL += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(amType);
            completeSQL += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            completeSQL += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            // Joined without document lines, so that every condition of the type gets an ok or a
            // ko.
            completeSQL += " JOIN " + ConditionsCheckEnsembles.AMConditionsEnsembleCategorie.SQL_TABLE + " amctec ON amc.id_am_condition = amctec.id_am_condition";
            completeSQL += " WHERE am.id_am IN " + SQLUtils.format(amList);
            completeSQL += " GROUP BY amc.id_am_condition";

            CheckActiveAMProcess.ConditionResult conditionResult = CheckActiveAMProcess.endConditionCheck(completeSQL);

            if (conditionResult != null) {
                List<Long> listOK = conditionResult.ok;
                List<Long> listOKCheckQteMinAndQteMax = new ArrayList<>();
                List<Long> listKO = conditionResult.ko;
                // Each ok condition is kept only if its set count lies within [qte_min, qte_max].
                // Unlike the article variant, a failing condition keeps its cached manager.
                for (long idAMCondition : listOK) {

                    // Bounds come from any single row of the condition, as all its rows share
                    // them; a qte_max of 0 is read as MAX_NUMBER below.
                    sql = "SELECT amctec." + QTE_MIN + ", amctec." + QTE_MAX + " FROM " + SQL_TABLE + " amctec WHERE " + idAMCondition + " = amctec.id_am_condition";
                    sql += " LIMIT 1";
                    result = QueryExecutor.rawSelect(sql);

                    int qteMin = GetterUtil.getInt(GetterUtil.getFloat(result.get(0), QTE_MIN, 0));
                    int qteMax = GetterUtil.getInt(GetterUtil.getFloat(result.get(0), QTE_MAX, 0));
                    if(qteMax == 0){
                        qteMax = AMEffetType.MAX_NUMBER;
                    }

                    int nbrEnsemblesOk = getNbrEnsembleOk(lmDoc, idAMCondition);
                    if (nbrEnsemblesOk < qteMin || nbrEnsemblesOk > qteMax) {
                        listKO.add(idAMCondition);
                    }else{
                        listOKCheckQteMinAndQteMax.add(idAMCondition);
                    }
                }
                conditionResult.ko = listKO;
                conditionResult.ok = listOKCheckQteMinAndQteMax;
            }
            return conditionResult;

        }

        /**
         * Counts complete sets for one condition from the document lines carrying one of its
         * categories, and caches the manager. It returns 0 and caches nothing when none match.
         */
        private Integer getNbrEnsembleOk(LMDocument lmDoc, Long idAmCondition) {

            String sql = "SELECT cc." + lmDoc.getContentKeyName() + ", cc.pu_ttc, sum(cc.qte) as sumQte, amctec." + ID_GROUPE + ", amctec." + QTE + ", amctec." + QTE_MIN + ", amctec." + QTE_MAX + ", amctec." + AMT_MIN;
            sql += " FROM " + lmDoc.getContentTableName() + " as cc ";
            // The condition's rows are joined on its id only; the category match comes from the
            // am_vente_contenu join that follows.
            sql += " JOIN " + ConditionsCheckEnsembles.AMConditionsEnsembleCategorie.SQL_TABLE + " amctec ON " + idAmCondition + " = amctec.id_am_condition";
            sql += " JOIN am_vente_contenu amdc ON amctec." + ID_CATEGORIE + " = amdc.valeur AND amdc.attribut = " + SQLUtils.sqlEscapeString(AMDoc.Attribut.ART_CATEG.toString()) + " AND amdc.id_vente_contenu = cc." + lmDoc.getContentKeyName();
            sql += " WHERE cc." + lmDoc.getKeyName() + " = " + lmDoc.getKeyValue();
            sql += " AND cc.qte > 0";
            // Grouping by the line key yields one row per document line, ordered by group and then
            // by price, highest first.
            sql += " GROUP BY cc." + lmDoc.getContentKeyName();
            sql += " ORDER BY amctec." + ID_GROUPE + ", cc.pu_ttc DESC";

            List<HashMap<String, Object>> listResult = QueryExecutor.rawSelect(sql);
            if(listResult.size() > 0) {
                // Same merge into per-group unit lists as the article variant.
                List<EnsembleFormater> ensembleList = getEnsembleList(listResult, lmDoc);
                BigDecimal montantAmtMin = GetterUtil.getBigDecimal(listResult.get(0), AMT_MIN, BigDecimal.ZERO);
                EnsembleManager ensembleManager = new EnsembleManager();
                ensembleManager.init(ensembleList, montantAmtMin);
                ensembleManagerLongSparseArray.put(idAmCondition, ensembleManager);
                return ensembleManager.getNbrEnsembleOk();
            }
            return 0;
        }

        private List<EnsembleFormater> getEnsembleList(List<HashMap<String, Object>> searchresult, LMDocument lmDoc) {
            List<EnsembleFormater> ensembleList = new ArrayList<>();
            for (HashMap<String, Object> line : searchresult) {
                long idGroupe = GetterUtil.getLong(line, ID_GROUPE);
                int qte = GetterUtil.getInt(GetterUtil.getFloat(line, QTE, 0));
                long idDocLine = GetterUtil.getLong(line, lmDoc.getContentKeyName());
                BigDecimal pu = GetterUtil.getBigDecimal(line, "pu_ttc", BigDecimal.ZERO);
                int docLineQte = GetterUtil.getInt(line, "sumQte");
                EnsembleFormater ensembleFormater = new EnsembleFormater(idGroupe, qte, idDocLine, pu, docLineQte);

                boolean found = false;
                for(EnsembleFormater ensemble : ensembleList){
                    if(ensembleFormater.isSameIdGroupeThan(ensemble)){
                        ensemble.addDocLine(idDocLine, pu, docLineQte);
                        found = true;
                        break;
                    }
                }

                if(!found){
                    ensembleList.add(ensembleFormater);
                }
            }

            return EnsembleFormater.sort(ensembleList);
        }

        /**
         * Returns the cached manager or builds it; returns null when no line matches.
         */
        @Override
        public EnsembleManager getManagedEnsemble(LMDocument lmDoc, Long currentIdAmCondition) {
            EnsembleManager ensembleManager = ensembleManagerLongSparseArray.get(currentIdAmCondition);
            if(ensembleManager == null){
                getNbrEnsembleOk(lmDoc, currentIdAmCondition);
            }
            return ensembleManagerLongSparseArray.get(currentIdAmCondition);
        }
    }

    /**
     * Evaluates brand-set conditions: a document line counts for a group when its article belongs
     * to one of the group's brands in the articles table.
     */
    public static class ConditionEnsembleMarque extends AMConditionsEnsembleMarque implements IConditions.manageEffetEnsembles {

        LongSparseArray<EnsembleManager> ensembleManagerLongSparseArray = new LongSparseArray<>();

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument lmDoc, String amType, List<Long> amList) {

            // One row per condition and group with a matching line, with isOk 1 when the summed
            // quantity reaches the group's qte.
            String sql = "SELECT amc.id_am_condition, amctem." + ID_GROUPE + ", (sum(cc.qte) >= amctem." + QTE + ") as isOk ";
            sql += " FROM am_conditions amc";
            sql += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            sql += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(amType);
            sql += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            sql += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            sql += " JOIN " + ConditionsCheckEnsembles.AMConditionsEnsembleMarque.SQL_TABLE + " amctem ON amc.id_am_condition = amctem.id_am_condition";
            // Brand rows reach document lines through the articles of that brand.
            sql += " JOIN articles a ON amctem." + ID_MARQUE + " = a.id_marque";
            sql += " JOIN " + lmDoc.getContentTableName() + " cc ON cc.id_article = a.id_article AND cc." + lmDoc.getKeyName() + " = " + lmDoc.getKeyValue() + " AND cc.qte > 0";
            sql += " WHERE am.id_am IN " + SQLUtils.format(amList);
            sql += " GROUP BY amc.id_am_condition, amctem." + ID_GROUPE;

            List<HashMap<String, Object>> result = QueryExecutor.rawSelect(sql);

            // Same fold as the other variants: MIN over the condition's rows is 1 only when each
            // group passed in the first result.
            StringBuilder sqlSelect = new StringBuilder("MIN ( 0 ");
            if (!result.isEmpty()) {
                for (HashMap<String, Object> line : result) {
                    sqlSelect.append(" OR ( ");
                    sqlSelect.append(GetterUtil.getLong(line, "id_am_condition"));
                    sqlSelect.append(" = amctem.").append("id_am_condition");
                    sqlSelect.append(" AND ");
                    sqlSelect.append(GetterUtil.getLong(line, ID_GROUPE));
                    sqlSelect.append(" = amctem.").append(ID_GROUPE);
                    sqlSelect.append(" AND ");
                    sqlSelect.append(GetterUtil.getInt(line, "isOk"));
                    sqlSelect.append("  ) ");
                }
            }

            String completeSQL = "SELECT CASE WHEN ("+sqlSelect.append(" ) == 1 ").toString()+") THEN "+DatabaseUtils.sqlEscapeString("ok")+
                    " ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
            completeSQL += " FROM am_conditions amc";
            completeSQL += " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            completeSQL += " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(amType);
            completeSQL += " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            completeSQL += " JOIN animations_marketing am ON amcg.id_am = am.id_am";
            completeSQL += " JOIN " + ConditionsCheckEnsembles.AMConditionsEnsembleMarque.SQL_TABLE + " amctem ON amc.id_am_condition = amctem.id_am_condition";
            completeSQL += " WHERE am.id_am IN " + SQLUtils.format(amList);
            completeSQL += " GROUP BY amc.id_am_condition";

            CheckActiveAMProcess.ConditionResult conditionResult = CheckActiveAMProcess.endConditionCheck(completeSQL);

            if (conditionResult != null) {
                List<Long> listOK = conditionResult.ok;
                List<Long> listOKCheckQteMinAndQteMax = new ArrayList<>();
                List<Long> listKO = conditionResult.ko;
                // Each ok condition is checked against its set-count bounds.
                for (long idAMCondition : listOK) {

                    sql = "SELECT amctec." + QTE_MIN + ", amctec." + QTE_MAX + " FROM " + SQL_TABLE + " amctec WHERE " + idAMCondition + " = amctec.id_am_condition";
                    sql += " LIMIT 1";
                    // result still holds the previous query's rows at this point: the group query
                    // on the first pass, then the last bounds lookup after that. When it is empty,
                    // the condition goes to ko without a lookup or a count.
                    if (result.size() > 0) {
                        result = QueryExecutor.rawSelect(sql);

                        int qteMin = GetterUtil.getInt(GetterUtil.getFloat(result.get(0), QTE_MIN, 0));
                        int qteMax = GetterUtil.getInt(GetterUtil.getFloat(result.get(0), QTE_MAX, 0));
                        if(qteMax == 0){
                            qteMax = AMEffetType.MAX_NUMBER;
                        }

                        // Counting caches the manager; a ko condition keeps it here as well.
                        int nbrEnsemblesOk = getNbrEnsembleOk(lmDoc, idAMCondition);
                        if (nbrEnsemblesOk < qteMin || nbrEnsemblesOk > qteMax) {
                            listKO.add(idAMCondition);
                        } else {
                            listOKCheckQteMinAndQteMax.add(idAMCondition);
                        }
                    } else {
                        listKO.add(idAMCondition);
                    }
                }
                conditionResult.ko = listKO;
                conditionResult.ok = listOKCheckQteMinAndQteMax;
            }
            return conditionResult;

        }

        /**
         * Counts complete sets for one condition from the document lines whose article has one of
         * its brands, and caches the manager. It returns 0 with nothing cached when no line
         * matches.
         */
        private Integer getNbrEnsembleOk(LMDocument lmDoc, Long idAmCondition) {

            String sql = "SELECT cc." + lmDoc.getContentKeyName() + ", cc.pu_ttc, sum(cc.qte) as sumQte, amctem." + ID_GROUPE + ", amctem." + QTE + ", amctem." + AMT_MIN;
            sql += " FROM " + lmDoc.getContentTableName() + " as cc ";
            sql += " JOIN " + ConditionsCheckEnsembles.AMConditionsEnsembleMarque.SQL_TABLE + " amctem ON " + idAmCondition + " = amctem.id_am_condition";
            sql += " JOIN articles a ON amctem." + ID_MARQUE + " = a.id_marque";
            sql += " WHERE cc." + lmDoc.getKeyName() + " = " + lmDoc.getKeyValue();
            sql += " AND cc.qte > 0";
            // This filter completes the link from brand to document line through the article.
            sql += " AND a.id_article = cc.id_article";
            sql += " GROUP BY cc." + lmDoc.getContentKeyName();
            sql += " ORDER BY amctem." + ID_GROUPE + ", cc.pu_ttc DESC";

            List<HashMap<String, Object>> listResult = QueryExecutor.rawSelect(sql);
            if(listResult.size() > 0) {
                // Same merge into per-group unit lists, sorted as in the other variants.
                List<EnsembleFormater> ensembleList = getEnsembleList(listResult, lmDoc);
                BigDecimal montantAmtMin = GetterUtil.getBigDecimal(listResult.get(0), AMT_MIN, BigDecimal.ZERO);
                EnsembleManager ensembleManager = new EnsembleManager();
                ensembleManager.init(ensembleList, montantAmtMin);
                ensembleManagerLongSparseArray.put(idAmCondition, ensembleManager);
                return ensembleManager.getNbrEnsembleOk();
            }
            return 0;
        }

        private List<EnsembleFormater> getEnsembleList(List<HashMap<String, Object>> searchresult, LMDocument lmDoc) {
            List<EnsembleFormater> ensembleList = new ArrayList<>();
            for (HashMap<String, Object> line : searchresult) {
                long idGroupe = GetterUtil.getLong(line, ID_GROUPE);
                int qte = GetterUtil.getInt(GetterUtil.getFloat(line, QTE, 0));
                long idDocLine = GetterUtil.getLong(line, lmDoc.getContentKeyName());
                BigDecimal pu = GetterUtil.getBigDecimal(line, "pu_ttc", BigDecimal.ZERO);
                int docLineQte = GetterUtil.getInt(line, "sumQte");
                EnsembleFormater ensembleFormater = new EnsembleFormater(idGroupe, qte, idDocLine, pu, docLineQte);

                boolean found = false;
                for(EnsembleFormater ensemble : ensembleList){
                    if(ensembleFormater.isSameIdGroupeThan(ensemble)){
                        ensemble.addDocLine(idDocLine, pu, docLineQte);
                        found = true;
                        break;
                    }
                }

                if(!found){
                    ensembleList.add(ensembleFormater);
                }
            }

            return EnsembleFormater.sort(ensembleList);
        }

        /**
         * Returns the cached manager or builds it; returns null when no line matches.
         */
        @Override
        public EnsembleManager getManagedEnsemble(LMDocument lmDoc, Long currentIdAmCondition) {
            EnsembleManager ensembleManager = ensembleManagerLongSparseArray.get(currentIdAmCondition);
            if(ensembleManager == null){
                getNbrEnsembleOk(lmDoc, currentIdAmCondition);
            }
            return ensembleManagerLongSparseArray.get(currentIdAmCondition);
        }
    }

    /**
     * Cuts complete sets out of sorted per-group unit lists and keeps each set, so that effects
     * can ask which document lines, how many units and which unit prices it used.
     */
    public static class EnsembleManager {
        /**
         * Minimum total unit price a set must reach to be kept.
         */
        BigDecimal amtMin;
        /**
         * The formatters the sets are cut from; init consumes their cursors.
         */
        List<EnsembleFormater> ensembleFormaterList = new ArrayList<>();
        // Chaque idAmCondition de la condition peut etre match n fois..
        HashMap<Integer, LongSparseArray<LongSparseArray<Pair<Integer, BigDecimal>>>> ensemblesManagedList = new HashMap<>(); //Key: Index, valeur: LongSparseArray idGroupe / LongSparseArray idDocLines

        /**
         * Repeats passes, each taking the next qte units from every group in list order. A pass
         * that finds every group with enough units, and a total of at least amtMin, becomes the
         * next set; the first pass that fails either test ends the loop. Example: group A units
         * [10, 10, 5] with qte 1, group B [8, 8] with qte 2, amtMin 20. Pass 1 takes 10 and 8+8,
         * total 26, kept as set 0. Pass 2 finds B empty and stops, giving one set.
         */
        public void init(List<EnsembleFormater> _ensembleFormaterList, BigDecimal amtMin2use) {
            // The formatters are used as given and their cursors advance here, so running init
            // again on the same list continues after the units already taken.
            ensembleFormaterList = _ensembleFormaterList;
            amtMin = amtMin2use;

            while (true) {
                boolean complete = true;
                List<Pair<Long, List<EnsembleFormater.DocLineSoft>>> currentEnsemble = new ArrayList<>();
                BigDecimal totalAmt = BigDecimal.ZERO;
                for (EnsembleFormater ef : ensembleFormaterList) {
                    // Advances that group's cursor, so units used by one set are never offered to
                    // a later one.
                    List<EnsembleFormater.DocLineSoft> docLineSofts = ef.getNextLiness();
                    long idGroupe = ef.getIdGroupe();
                    currentEnsemble.add(new Pair<>(idGroupe, docLineSofts));
                    BigDecimal pl = getPriceListArticle(docLineSofts);
                    // An empty list means the group has fewer than qte units left; the pass stops
                    // at once, and its partial total never forms a set.
                    if (!docLineSofts.isEmpty()) {
                        totalAmt = totalAmt.add(pl);
                    } else {
                        //out of lines from one of the group.
                        complete = false;
                        break;
                    }
                }
                // Because units sit in price-descending order, later passes never cost more per
                // group, so once a pass falls below amtMin no later pass could reach it. Example:
                // A [10, 3] and B [8, 2], both qte 1, amtMin 15: 18 is kept, then 5 ends the loop.
                if (totalAmt.compareTo(amtMin) < 0) {
                    return;
                }
                if (complete) {
                    addEnsembleManaged(currentEnsemble);
                } else {
                    return;
                }
            }
        }

        private void addEnsembleManaged(List<Pair<Long, List<EnsembleFormater.DocLineSoft>>> ensembleManaged) {

            LongSparseArray<LongSparseArray<Pair<Integer, BigDecimal>>> currentEnsemble = new LongSparseArray<>();
            for (Pair<Long, List<EnsembleFormater.DocLineSoft>> docLinesList : ensembleManaged) {
                LongSparseArray<Pair<Integer, BigDecimal>> currentDocLinesResult = new LongSparseArray<>();
                for (EnsembleFormater.DocLineSoft docLines : docLinesList.second) {
                    Pair<Integer, BigDecimal> nbrPl = currentDocLinesResult.get(docLines.idDocLine);
                    Integer nbr = 0;
                    if (nbrPl != null) {
                        nbr = nbrPl.first;
                        if (nbr == null) {
                            nbr = 0;
                        }
                    }
                    // Units of one line share a DocLineSoft, so the price written by each
                    // increment is the same.
                    currentDocLinesResult.put(docLines.idDocLine, new Pair<>(nbr + 1, docLines.pu));
                }
                currentEnsemble.put(docLinesList.first, currentDocLinesResult);
            }
            // Keys run 0, 1, 2 in build order, which the readers rely on to walk sets from the
            // last one back.
            ensemblesManagedList.put(ensemblesManagedList.size(), currentEnsemble);
        }

        /**
         * Sum of unit prices; 0 for an empty list.
         */
        private BigDecimal getPriceListArticle(List<EnsembleFormater.DocLineSoft> docLineSofts) {
            BigDecimal result = BigDecimal.ZERO;
            for (EnsembleFormater.DocLineSoft docLineSoft : docLineSofts) {
                result = result.add(docLineSoft.pu);
            }
            return result;
        }

        /**
         * Returns the live map, so changes made by the caller affect this manager.
         */
        public HashMap<Integer, LongSparseArray<LongSparseArray<Pair<Integer, BigDecimal>>>> getEnsemblesManagedList() {
            return ensemblesManagedList;
        }

        /**
         * Number of kept sets, the value compared against qte_min and qte_max.
         */
        public Integer getNbrEnsembleOk() {
            return ensemblesManagedList.size();
        }

        /**
         * Totals the units per document line over the last min(set count, nbrEffetsAmt) sets,
         * across all groups. The last sets are walked first because, in each group, their units
         * are priced at or below those of earlier sets. Example: sets 0 {1: {7: (1, 10)}} and 1
         * {1: {8: (1, 6)}} give {8: 1} with nbrEffetsAmt 1, and {7: 1, 8: 1} with 2.
         */
        public LongSparseArray<Integer> getAllMatchingsLinesForElement(Integer nbrEffetsAmt) {
            LongSparseArray<Integer> matchingsLines = new LongSparseArray<>();
            int sizeEnsemble = ensemblesManagedList.size();
            for (int i = 0; i < Math.min(sizeEnsemble, nbrEffetsAmt); i++) {
                LongSparseArray<LongSparseArray<Pair<Integer, BigDecimal>>> oneEnsemble = ensemblesManagedList.get(sizeEnsemble - 1 - i);
                if (oneEnsemble != null) {
                    for (int j = 0; j < oneEnsemble.size(); j++) {
                        LongSparseArray<Pair<Integer, BigDecimal>> oneGroup = oneEnsemble.valueAt(j);
                        if (oneGroup != null) {
                            for (int k = 0; k < oneGroup.size(); k++) {

                                // A line used by several sets accumulates their unit counts.
                                Integer nbrAlready = matchingsLines.get(oneGroup.keyAt(k));
                                if (nbrAlready == null) {
                                    nbrAlready = 0;
                                }
                                Pair<Integer, BigDecimal> pairMatching = oneGroup.valueAt(k);
                                if (pairMatching != null) {
                                    Integer nbr = pairMatching.first;
                                    if (nbr != null) {
                                        matchingsLines.put(oneGroup.keyAt(k), nbrAlready + nbr);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return matchingsLines;
        }

        /**
         * Picks lines from every group.
         */
        public LongSparseArray<Integer> getOneMatchingsLinesForElement(int nbrEffetsAmt, boolean max) {
            return getOneMatchingsLinesForElement(nbrEffetsAmt, max, null);
        }

        public LongSparseArray<Integer> getOneMatchingsLinesForElement(int nbrEffetsAmt, boolean max, Long idGroupe2use) {
            LongSparseArray<Integer> matchingsLines = new LongSparseArray<>();
            int sizeEnsemble = ensemblesManagedList.size();
            for (int i = 0; i < Math.min(sizeEnsemble, nbrEffetsAmt); i++) {
                LongSparseArray<LongSparseArray<Pair<Integer, BigDecimal>>> oneEnsemble = ensemblesManagedList.get(sizeEnsemble - 1 - i);
                if (oneEnsemble != null) {
                    // Reset per set, so each set contributes its own pick.
                    BigDecimal currentPu = null;
                    Long currentId = null;
                    for (int j = 0; j < oneEnsemble.size(); j++) {
                        if (idGroupe2use == null || idGroupe2use.equals(oneEnsemble.keyAt(j))) {
                            LongSparseArray<Pair<Integer, BigDecimal>> oneGroup = oneEnsemble.valueAt(j);
                            if (oneGroup != null) {
                                for (int k = 0; k < oneGroup.size(); k++) {
                                    BigDecimal pu = oneGroup.valueAt(k).second;
                                    if (pu != null) {
                                        // The first priced line seeds the choice; the strict
                                        // comparisons below keep the earliest line on equal
                                        // prices, in ascending group key and then line key order.
                                        if (currentPu == null) {
                                            currentId = oneGroup.keyAt(k);
                                            currentPu = pu;
                                        }
                                        if (max) {
                                            if (pu.compareTo(currentPu) > 0) {
                                                currentId = oneGroup.keyAt(k);
                                                currentPu = pu;
                                            }
                                        } else {
                                            if (pu.compareTo(currentPu) < 0) {
                                                currentId = oneGroup.keyAt(k);
                                                currentPu = pu;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A set with no priced line in the allowed groups contributes nothing.
                    if (currentId != null) {
                        Integer nbr = matchingsLines.get(currentId);
                        if (nbr == null) {
                            nbr = 0;
                        }
                        matchingsLines.put(currentId, nbr + 1);
                    }
                }
            }
            return matchingsLines;
        }

        /**
         * Total price of one set: unit price times units taken, summed over its lines; 0 for an
         * unknown index. Example: {1: {7: (2, 10)}, 2: {9: (1, 5)}} costs 25.
         */
        public BigDecimal getPriceOfEnsemble(Integer currentIndex) {
            BigDecimal result = BigDecimal.ZERO;
            LongSparseArray<LongSparseArray<Pair<Integer, BigDecimal>>> currentEnsemble = ensemblesManagedList.get(currentIndex);
            if (currentEnsemble != null) {
                for (int j = 0; j < currentEnsemble.size(); j++) {
                    LongSparseArray<Pair<Integer, BigDecimal>> oneGroup = currentEnsemble.valueAt(j);
                    if (oneGroup != null) {
                        for (int k = 0; k < oneGroup.size(); k++) {
                            Pair<Integer, BigDecimal> pairMatching = oneGroup.valueAt(k);
                            result = result.add(pairMatching.second.multiply(new BigDecimal(pairMatching.first)));
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * One group of a set condition, held as a flat list of unit entries (one per unit of each
     * matching document line), plus the units the group needs per set and a cursor over the list.
     */
    public static class EnsembleFormater {
        private List<DocLineSoft> docLineList;
        private long idGroupe; // group number
        private int qte; // nbr of elements needed to match the ensemble.
        /**
         * Cursor into docLineList; only getNextLiness moves it, and nothing resets it.
         */
        private Integer index = 0;


        /**
         * One unit of a document line: the line id and its unit price. As an inner, non-static
         * class, each instance keeps a reference to its formatter.
         */
        public class DocLineSoft {
            public long idDocLine;
            public BigDecimal pu;

            public DocLineSoft(long idDocLine, BigDecimal pu) {
                this.idDocLine = idDocLine;
                this.pu = pu;
            }
        }

        /**
         * Adds docLineQte references to a single DocLineSoft; a quantity of 0 or less adds none,
         * leaving the group without units.
         */
        EnsembleFormater(long idGroupe, int qte, long idDocLine, BigDecimal pu, int docLineQte) {
            this.idGroupe = idGroupe;
            this.qte = qte;
            this.docLineList = new ArrayList<>();
            DocLineSoft docLineSoft = new DocLineSoft(idDocLine, pu);
            for (int i = 0; i < docLineQte; i++) {
                this.docLineList.add(docLineSoft);
            }
        }

        public List<DocLineSoft> getDocLineList() {
            return docLineList;
        }

        public long getIdGroupe() {
            return idGroupe;
        }

        /**
         * Same expansion for further lines of the same group. Entries go to the end, so sort must
         * run again before sets are cut in price order.
         */
        public void addDocLine(long idDocLine, BigDecimal pu, int docLineQte) {
            DocLineSoft docLineSoft = new DocLineSoft(idDocLine, pu);
            for (int i = 0; i < docLineQte; i++) {
                this.docLineList.add(docLineSoft);
            }
        }

        /**
         * Returns the next qte entries and moves the cursor past them, or returns an empty list
         * without moving it when fewer than qte remain. Example: with five entries and qte 2,
         * calls return [0, 2), then [2, 4), then an empty list because 4 + 2 > 5. A qte of 0
         * always returns an empty list, which init treats as running short.
         */
        public List<DocLineSoft> getNextLiness() {
            if (index + qte > docLineList.size()) {
                return new ArrayList<>();
            }

            // The result is a view backed by docLineList; init reads it straight away, before the
            // list can be re-sorted.
            List<DocLineSoft> docLineSofts = docLineList.subList(index, index + qte);
            index = index + qte;

            return docLineSofts;
        }

        /**
         * Sorts the whole unit list in place, highest price first when max is true, and returns a
         * view of its first nbr entries. An nbr larger than the list size makes subList throw
         * IndexOutOfBoundsException. The sort reorders the entries the cursor walks over.
         */
        public List<DocLineSoft> getListLines(int nbr, boolean max) {
            Collections.sort(docLineList, new Comparator<DocLineSoft>() {
                @Override
                public int compare(DocLineSoft o1, DocLineSoft o2) {
                    if (max) {
                        return o2.pu.compareTo(o1.pu);
                    } else {
                        return o1.pu.compareTo(o2.pu);
                    }
                }
            });
            return docLineList.subList(0, nbr);
        }

        /**
         * Groups match on id only; qte and lines are not compared.
         */
        public boolean isSameIdGroupeThan(EnsembleFormater ensembleFormater) {
            return idGroupe == ensembleFormater.getIdGroupe();
        }


        /**
         * Defaults to highest price first, the order init needs to cut the most expensive sets
         * first.
         */
        public static List<EnsembleFormater> sort(List<EnsembleFormater> ensembleList) {
            return sort(ensembleList, true);
        }

        /**
         * Sorts each group's entries by unit price (highest first when maxtomin), then orders the
         * groups by entry count, largest first; the list is sorted in place and returned.
         * Collections.sort is stable, so groups with equal counts keep their incoming order.
         */
        public static List<EnsembleFormater> sort(List<EnsembleFormater> ensembleList, boolean maxtomin) {
            for (EnsembleFormater ef : ensembleList) {
                Collections.sort(ef.getDocLineList(), new Comparator<DocLineSoft>() {
                    @Override
                    public int compare(DocLineSoft o1, DocLineSoft o2) {
                        if (maxtomin) {
                            return o2.pu.compareTo(o1.pu);
                        } else {
                            return o1.pu.compareTo(o2.pu);
                        }
                    }
                });
            }
            Collections.sort(ensembleList, new Comparator<EnsembleFormater>() {
                @Override
                public int compare(EnsembleFormater o1, EnsembleFormater o2) {
                    return EnsembleFormater.compare(o1, o2);
                }
            });
            return ensembleList;
        }

        /**
         * Orders by entry count, largest first. Example: a group with 5 entries sorts before one
         * with 3, because Integer.compare(5, 3) is positive when o1 holds the 3.
         */
        public static int compare(EnsembleFormater o1, EnsembleFormater o2) {
            return Integer.compare(o2.getDocLineList().size(), o1.getDocLineList().size());
        }
    }
}
