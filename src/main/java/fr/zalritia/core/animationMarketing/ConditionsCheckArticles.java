/*
 * Defines the article-level conditions of marketing animations. For each condition type it turns
 * JSON parameters into rows of a per-type table and tests a sales document against those rows in
 * SQL. getContentValues builds one ContentValues per listed value. writeCondition, or the
 * inherited in/out request builders, produce for each active condition a row with 'ok' or 'ko' and
 * its id, which CheckActiveAMProcess.endConditionCheck consumes. getMatchinLineIds then returns
 * the document content-line ids the condition applies to. Negated variants differ only by isNot,
 * and a stored qte_max of 0 is read as AMEffetType.MAX_NUMBER.
 */
package fr.zalritia.core.animationMarketing;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.animationMarketing.AMDoc;
import fr.zalritia.core.model.animationMarketing.AMDocContenu;
import fr.zalritia.core.model.animationMarketing.AMEffetType;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.animationMarketing.CheckActiveAMProcess;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.core.utils.SQLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless holder for the nested condition classes; each nested type is built and used on its
 * own.
 */
public class ConditionsCheckArticles {

    /**
     * Negated promotion condition. It replaces both out-side builders so that a line counts as
     * outside when it has no non-null promotion entry in am_vente_contenu, whichever tarif ids the
     * condition lists.
     */
    public static class ConditionNotPromo extends AMConditionArticlePromo{

        @Override
        protected boolean isNot() {
            return true;
        }

        @Override
        protected String getRequestOut(LMDocument document, String typeRef, List<Long> listAMsActives) {
            // The LEFT JOIN keeps one group per active condition of this type even when no line
            // qualifies. SUM(vc.qte) is then NULL, NULL > 0 is not true, and the result is 'ko'.
            // Lines of qty 2 and 1 without a promotion give 3 > 0, so the result is 'ok'.
            String request="SELECT CASE WHEN sum(vc.qte) > 0 THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
            request+=" FROM am_conditions amc";
            request+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request+=" AND amct.ref_am_condition_type = "+ DatabaseUtils.sqlEscapeString(typeRef);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request+=" LEFT JOIN "+document.getContentTableName()+" vc "+" ON vc."+document.getKeyName()+" = "+document.getKeyValue()+" AND vc.qte > 0 ";
            request+=" AND vc."+document.getContentKeyName()+" NOT IN ";
            request+=" (" ;
            request+=" SELECT "+" id_vente_contenu FROM am_vente_contenu";
            request+=" WHERE "+" attribut = "+ SQLUtils.sqlEscapeString(getAttribut().toString())+" AND valeur IS NOT NULL";
            request+=" ) ";
            // Turns the list's toString into an SQL IN list, so [3, 7] becomes (3, 7).
            request+=" WHERE am.id_am IN "+listAMsActives.toString().replace("[", "(").replace("]", ")");
            request+=" GROUP BY amc.id_am_condition";
            return request;
        }

        @Override
        public List<Long> getOutMatchinLineIds(LMDocument document, long idCond){
            // Lists content lines with qte > 0 whose content key is absent from the promotion
            // entries that have a value. It matches the out-request above, so the matched lines
            // are the same ones that made the condition 'ok'.
            String request = "select cc."+document.getContentKeyName()+" FROM "+document.getContentTableName()+" cc";
            request+=" WHERE cc."+document.getKeyName()+" = "+document.getKeyValue();
            request+=" AND cc.qte > 0";
            request+=" AND cc."+document.getContentKeyName()+" NOT IN ";
            request+=" ( " ;
            request+=" SELECT id_vente_contenu FROM am_vente_contenu ";
            request+=" WHERE attribut = "+ SQLUtils.sqlEscapeString(getAttribut().toString())+" AND valeur IS NOT NULL ";
            request+=" ) ";
            return QueryExecutor.rawSelectLongs(request);
        }
    }

    /**
     * Positive promotion condition. Because isNot is false, the inherited machinery uses the
     * in-request and getInMatchinLineIds.
     */
    public static class ConditionArticlePromo extends AMConditionArticlePromo{

        @Override
        protected boolean isNot() {
            return false;
        }
    }

    /**
     * Shared part of the promotion conditions. Values are tarif ids matched against the PROMOTION
     * attribute in am_vente_contenu, and no id column is joined because useId is false.
     */
    private static abstract class AMConditionArticlePromo extends AMConditionsCheckWithAttributLine implements IConditions.effectOnLines {

        public static final String SQL_TABLE = "am_conditions_types_article_promo";
        public static final String ID_TARIF_PROMO = "id_tarif_promotion";
        public static final String QTE_MIN = "qte_min";
        public static final String QTE_MAX = "qte_max";

        @Override
        List<ContentValues> getContentValues(long idCond, JSONObject params) {
            List<ContentValues> toInsert = new ArrayList<>();
            JSONArray id_tarifs_promo = GetterUtil.getJsonArray(params, ID_TARIF_PROMO);
            // Unlike the other types, qte_min falls back to 0 and never to the "qte" parameter.
            int qte_min = GetterUtil.getInt(params, QTE_MIN, 0);
            int qte_max = GetterUtil.getInt(params, QTE_MAX, AMEffetType.MAX_NUMBER);
            // A stored max of 0 would make every BETWEEN fail, so 0 is replaced by the open upper
            // bound.
            qte_max = qte_max == 0 ? AMEffetType.MAX_NUMBER : qte_max;
            // One row per listed tarif, all sharing the same bounds. With id_tarif_promotion
            // ["A","B"] and qte_max 0, this gives two rows (A, 0, MAX_NUMBER) and (B, 0,
            // MAX_NUMBER).
            for(int i=0; i<id_tarifs_promo.length();i++){
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id_am_condition", idCond);
                    contentValues.put(ID_TARIF_PROMO, GetterUtil.getString(id_tarifs_promo.get(i)));
                    contentValues.put(QTE_MIN, qte_min);
                    contentValues.put(QTE_MAX, qte_max);
                    toInsert.add(contentValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return toInsert;
        }

        @Override
        public String getSqlTable() {
            return AMConditionArticlePromo.SQL_TABLE;
        }

        @Override
        protected String getQteMinField() {
            return AMConditionArticlePromo.QTE_MIN;
        }

        @Override
        protected String getQteMaxField() {
            return AMConditionArticlePromo.QTE_MAX;
        }

        /**
         * With false, the line queries join the condition table on the value alone.
         */
        @Override
        protected boolean useId() {
            return false;
        }

        @Override
        protected AMDoc.Attribut getAttribut() {
            return AMDoc.Attribut.PROMOTION;
        }

        @Override
        protected String getValueField() {
            return AMConditionArticlePromo.ID_TARIF_PROMO;
        }
    }

    public static class ConditionArticleNotOption extends AMConditionsArticleOption{

        @Override
        protected boolean isNot() {
            return true;
        }
    }

    public static class ConditionArticleOption extends AMConditionsArticleOption{

        @Override
        protected boolean isNot() {
            return false;
        }
    }

    /**
     * Shared part of the personalisation-option conditions. A row matches when both the option
     * value and its carac id (useId) agree with the am_vente_contenu entry for the OPTION_PERSO
     * attribute.
     */
    public static abstract class AMConditionsArticleOption extends AMConditionsCheckWithAttributLine implements IConditions.effectOnLines {

        public static final String SQL_TABLE = "am_conditions_types_article_option";
        public static final String ID_CARAC = "id_carac";
        public static final String VALUE = "value";
        public static final String QTE_MIN = "qte_min";
        public static final String QTE_MAX = "qte_max";
        public static final String QTE = "qte";


        //On teste toutes les lignes de la vente (pour chacune on liste les options)
        protected List<HashMap<String, Object>> selectVenteCaracs(LMDocument doc){
            // Reads every line of the document, including lines with qte of 0 or less, and then
            // expands each line's personalisation JSON in Java.
            String request = "SELECT codec_personnalisation, qte, "+doc.getContentKeyName()+" FROM "+doc.getContentTableName()+" WHERE "+doc.getKeyName()+" = "+doc.getKeyValue();
            List<HashMap<String, Object>> rows = QueryExecutor.rawSelect(request);
            //Alors je parcours toutes les options de chaque articles
            List<HashMap<String, Object>> selection = new ArrayList<>();
            for (HashMap<String, Object> row : rows) {
                JSONArray caracs = GetterUtil.getJsonArray(row.get("codec_personnalisation"));
                Integer qte = GetterUtil.getInt(row, QTE);
                Long contentId = GetterUtil.getLong(row, doc.getContentKeyName());
                for(int i = 0; i<caracs.length();i++){
                    try {
                        JSONObject carac = caracs.getJSONObject(i);
                        String valuesString = carac.getString("valeurs");
                        // The "valeurs" field holds a JSON array encoded as a string, so it is
                        // parsed a second time.
                        JSONArray values = new JSONArray(valuesString);
                        for(int j = 0; j<values.length();j++) {
                            String value = values.getString(j);
                            if (StringUtils.isNotBlank(value)) {
                                HashMap<String, Object> et = new HashMap<>();
                                et.put(ID_CARAC, carac.getLong("id_carac"));
                                et.put("valeur", value);
                                et.put(QTE, qte);
                                et.put(doc.getContentKeyName(), contentId);
                                selection.add(et);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return selection;
        }

        @Override
        List<ContentValues> getContentValues(long idCond, JSONObject params) {
            List<ContentValues> toInsert = new ArrayList<>();
            Long id_carac = GetterUtil.getLong(params, ID_CARAC);
            // -1 marks a missing qte_min so the older "qte" parameter can be used instead,
            // defaulting to 0.
            int qte_min = GetterUtil.getInt(params, QTE_MIN, -1);
            int qte_max = GetterUtil.getInt(params, QTE_MAX, AMEffetType.MAX_NUMBER);
            JSONArray values = GetterUtil.getJsonArray(params, VALUE);
            if(qte_min < 0){
                qte_min = GetterUtil.getInt(params, QTE, 0);
            }
            qte_max = qte_max == 0 ? AMEffetType.MAX_NUMBER : qte_max;
            // One row per listed value, each carrying the same carac id and bounds. For id_carac
            // 3, value ["red","blue"] and qte 2, this gives (3, red, 2, MAX_NUMBER) and (3, blue,
            // 2, MAX_NUMBER).
            for(int i=0; i<values.length();i++){
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id_am_condition", idCond);
                    contentValues.put(ID_CARAC, id_carac);
                    contentValues.put(VALUE, values.getString(i));
                    contentValues.put(QTE_MIN, qte_min);
                    contentValues.put(QTE_MAX, qte_max);
                    toInsert.add(contentValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return toInsert;
        }

        @Override
        public String getSqlTable() {
            return AMConditionsArticleOption.SQL_TABLE;
        }

        @Override
        protected String getQteMinField() {
            return AMConditionsArticleOption.QTE_MIN;
        }

        @Override
        protected String getQteMaxField() {
            return AMConditionsArticleOption.QTE_MAX;
        }

        /**
         * With true, the joins also require the column from getIdField to equal adc.id, so a value
         * only matches under its own carac.
         */
        @Override
        protected boolean useId() {
            return true;
        }

        @Override
        protected String getIdField() {
            return AMConditionsArticleOption.ID_CARAC;
        }

        @Override
        protected AMDoc.Attribut getAttribut() {
            return AMDoc.Attribut.OPTION_PERSO;
        }

        @Override
        protected String getValueField() {
            return AMConditionsArticleOption.VALUE;
        }
    }

    public static class ConditionArticleNotCarac extends AMConditionsArticleCarac {

        @Override
        protected boolean isNot() {
            return true;
        }
    }

    public static class ConditionArticleCarac extends AMConditionsArticleCarac{

        @Override
        protected boolean isNot() {
            return false;
        }
    }

    /**
     * Shared part of the article-characteristic conditions. It mirrors the option type but reads
     * the CARAC attribute and stores its rows in the carac condition table.
     */
    public static abstract class AMConditionsArticleCarac extends AMConditionsCheckWithAttributLine implements IConditions.effectOnLines {

        public static final String SQL_TABLE = "am_conditions_types_article_carac";

        public static final String ID_CARAC = "id_carac";
        public static final String VALUE = "value";
        public static final String QTE_MIN = "qte_min";
        public static final String QTE_MAX = "qte_max";
        public static final String QTE = "qte";

        protected List<HashMap<String, Object>> selectVenteCaracs(LMDocument doc){
            // Returns one row per characteristic of each line's article, for lines with qte > 0.
            // Because of the LEFT JOINs, an article with no characteristics still gives a row,
            // with null id_carac and valeur.
            String request = "SELECT ac.id_carac, ac.valeur, qte, a.id_article FROM "+doc.getContentTableName()+" dl";
            request+=" LEFT JOIN articles a ON a.id_article = dl.id_article";
            request+=" LEFT JOIN articles_caracs ac ON ac. id_article = a.id_article";
            request+=" WHERE dl."+doc.getKeyName()+" = "+doc.getKeyValue();
            request+=" AND dl.qte > 0";
            return QueryExecutor.rawSelect(request);
        }

        @Override
        List<ContentValues> getContentValues(long idCond, JSONObject params) {
            List<ContentValues> toInsert = new ArrayList<>();
            Long id_carac = GetterUtil.getLong(params, ID_CARAC);
            int qte_min = GetterUtil.getInt(params, QTE_MIN, -1);
            int qte_max = GetterUtil.getInt(params, QTE_MAX, AMEffetType.MAX_NUMBER);
            JSONArray values = GetterUtil.getJsonArray(params, VALUE);
            if(qte_min < 0){
                qte_min = GetterUtil.getInt(params, QTE, 0);
            }
            qte_max = qte_max == 0 ? AMEffetType.MAX_NUMBER : qte_max;
            for(int i=0; i<values.length();i++){
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id_am_condition", idCond);
                    contentValues.put(ID_CARAC, id_carac);
                    contentValues.put(VALUE, values.getString(i));
                    contentValues.put(QTE_MIN, qte_min);
                    contentValues.put(QTE_MAX, qte_max);
                    toInsert.add(contentValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return toInsert;
        }

        @Override
        public String getSqlTable() {
            return AMConditionsArticleCarac.SQL_TABLE;
        }

        @Override
        protected String getQteMinField() {
            return AMConditionsArticleCarac.QTE_MIN;
        }

        @Override
        protected String getQteMaxField() {
            return AMConditionsArticleCarac.QTE_MAX;
        }

        @Override
        protected boolean useId() {
            return true;
        }

        @Override
        protected String getIdField() {
            return AMConditionsArticleCarac.ID_CARAC;
        }

        @Override
        protected AMDoc.Attribut getAttribut() {
            return AMDoc.Attribut.CARAC;
        }

        @Override
        protected String getValueField() {
            return AMConditionsArticleCarac.VALUE;
        }
    }

    public static class ConditionProduitNotCateg extends AMConditionChekProduitCategorie {

        @Override
        protected boolean isNot() {
            return true;
        }

    }

    public static class ConditionProduitCategorie extends AMConditionChekProduitCategorie{

        @Override
        protected boolean isNot() {
            return false;
        }

    }

    /**
     * Shared part of the article-category conditions. Values are general category ids matched
     * against the ART_CATEG attribute without an id column.
     */
    public static abstract class AMConditionChekProduitCategorie extends AMConditionsCheckWithAttributLine implements IConditions.effectOnLines {

        public static final String SQL_TABLE = "am_conditions_types_categ_article";

        public static final String ID_CATEG = "id_categ_article";
        public static final String QTE_MIN = "qte_min";
        public static final String QTE_MAX = "qte_max";
        public static final String QTE = "qte";

        //On compte les articles de chaque catégorie sur la vente
        protected List<HashMap<String, Object>> getCategAndQte(LMDocument doc){
            // Sums quantities per general category. Two lines of category 8 with qty 2 and 3 give
            // one row with sum 5 and category 8.
            String request = "SELECT SUM(cc.qte) AS sum,"+" ca.id_art_categ_general FROM "+doc.getContentTableName()+" cc";
            request+=" JOIN articles ca"+" ON cc.id_article = ca.id_article";
            request+=" WHERE "+" cc."+doc.getKeyName()+" = "+doc.getKeyValue();
            request+=" AND cc.qte > 0";
            request+=" GROUP BY ca.id_art_categ_general";
            return QueryExecutor.rawSelect(request);
        }


        @Override
        List<ContentValues> getContentValues(long idCond, JSONObject params) {
            List<ContentValues> toInsert = new ArrayList<>();
            // Note that the input key is "id_art_categ" while the stored column is ID_CATEG
            // ("id_art_categ_general" is not used here).
            JSONArray id_categories = GetterUtil.getJsonArray(params, "id_art_categ");
            int qte_min = GetterUtil.getInt(params, QTE_MIN, -1);
            int qte_max = GetterUtil.getInt(params, QTE_MAX, AMEffetType.MAX_NUMBER);
            if(qte_min < 0){
                qte_min = GetterUtil.getInt(params, QTE, 0);
            }
            qte_max = qte_max == 0 ? AMEffetType.MAX_NUMBER : qte_max;
            for(int i=0; i<id_categories.length();i++){
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id_am_condition", idCond);
                    contentValues.put(ID_CATEG, GetterUtil.getLong(id_categories.get(i)));
                    contentValues.put(QTE_MIN, qte_min);
                    contentValues.put(QTE_MAX, qte_max);
                    toInsert.add(contentValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return toInsert;
        }

        @Override
        public String getSqlTable() {
            return AMConditionChekProduitCategorie.SQL_TABLE;
        }

        @Override
        protected String getQteMinField() {
            return AMConditionChekProduitCategorie.QTE_MIN;
        }

        @Override
        protected String getQteMaxField() {
            return AMConditionChekProduitCategorie.QTE_MAX;
        }

        @Override
        protected boolean useId() {
            return false;
        }

        @Override
        protected AMDoc.Attribut getAttribut() {
            return AMDoc.Attribut.ART_CATEG;
        }

        @Override
        protected String getValueField() {
            return AMConditionChekProduitCategorie.ID_CATEG;
        }
    }

    /**
     * Brand condition. It is met when the total quantity of lines whose article brand is listed
     * falls inside the condition's bounds, and it then applies to all of those lines.
     */
    public static class ConditionProduitMarque extends AMConditionsCheck implements IConditions.effectOnLines {

        public final static String SQL_TABLE = "am_conditions_types_marques";
        public static final String ID_MARQUE = "id_marque";
        public static final String QTE = "qte";
        public static final String QTE_MIN = "qte_min";
        public static final String QTE_MAX = "qte_max";

        @Override
        List<ContentValues> getContentValues(long idCond, JSONObject params) {
            List<ContentValues> toInsert = new ArrayList<>();
            JSONArray id_marques = GetterUtil.getJsonArray(params, ID_MARQUE);
            int qte_min = GetterUtil.getInt(params, QTE_MIN, -1);
            int qte_max = GetterUtil.getInt(params, QTE_MAX, AMEffetType.MAX_NUMBER);
            if(qte_min < 0){
                qte_min = GetterUtil.getInt(params, QTE, 0);
            }
            qte_max = qte_max == 0 ? AMEffetType.MAX_NUMBER : qte_max;
            for(int i=0; i<id_marques.length();i++){
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id_am_condition", idCond);
                    // Brand ids are read as ints here, where the other types read longs or
                    // strings.
                    contentValues.put(ID_MARQUE, id_marques.getInt(i));
                    contentValues.put(QTE_MIN, qte_min);
                    contentValues.put(QTE_MAX, qte_max);
                    toInsert.add(contentValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return toInsert;
        }

        @Override
        public String getSqlTable() {
            return ConditionProduitMarque.SQL_TABLE;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String typeRef, List<Long> listAMsActives) {
            // A correlated subquery. For each condition row amc, it totals the qty of document
            // lines whose article brand appears in that condition's brand rows.
            String request = "(select SUM(cc.qte) FROM "+document.getContentTableName()+" cc";
            request+=" JOIN articles a ON cc.id_article = a. id_article";
            request+=" JOIN am_conditions_types_marques amctm ON a.id_marque = amctm.id_marque";
            request+=" WHERE cc."+document.getKeyName()+" = "+document.getKeyValue();
            request+=" AND cc.qte > 0";
            request+=" AND amctm.id_am_condition = amc.id_am_condition)";
            // Bounds come from one row via LIMIT 1. This works because getContentValues writes the
            // same qte_min and qte_max on every row of a condition.
            String minQte = "(select amcta.qte_min FROM am_conditions_types_marques amcta ";
            minQte += " WHERE  amcta.id_am_condition = amc.id_am_condition LIMIT 1)";
            String maxQte = "(select CASE WHEN amcta.qte_max= 0 THEN "+AMEffetType.MAX_NUMBER+" ELSE amcta.qte_max END FROM am_conditions_types_marques amcta ";
            maxQte += " WHERE  amcta.id_am_condition = amc.id_am_condition LIMIT 1)";
            // BETWEEN is inclusive. With brands 2 and 5, min 3 and max 0 (so MAX_NUMBER), lines of
            // brand 2 qty 1 and brand 5 qty 2 sum to 3 and give 'ok'. With no such line the sum is
            // NULL and the result is 'ko'.
            String between=" ( "+request+" BETWEEN "+minQte+" AND "+maxQte+" ) ";
            // There is no GROUP BY, so each condition row produces exactly one result row.
            request="SELECT CASE WHEN "+between+" THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
            request+=" FROM am_conditions amc";
            request+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request+=" AND amct.ref_am_condition_type = "+ DatabaseUtils.sqlEscapeString(typeRef);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request+=" WHERE am.id_am IN "+listAMsActives.toString().replace("[", "(").replace("]", ")");
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        public List<Long> getMatchinLineIds(LMDocument document, long idCond) {
            // Same total as the subquery in writeCondition, but for one condition id, read as a
            // single value.
            String request = "SELECT SUM(cc.qte) FROM "+document.getContentTableName()+" cc";
            request+=" JOIN articles a ON cc.id_article = a. id_article";
            request+=" JOIN am_conditions_types_marques amctm ON a.id_marque = amctm.id_marque";
            request+=" WHERE cc."+document.getKeyName()+" = "+document.getKeyValue();
            request+=" AND cc.qte > 0";
            request+=" AND amctm.id_am_condition = "+idCond;
            Object valueSum = QueryExecutor.rawSelectValue(request);
            int sum = GetterUtil.getInt(valueSum);
            //Puis je récupère min et max
            String minQte = "SELECT amctm.qte_min FROM am_conditions_types_marques amctm ";
            minQte += " WHERE  amctm.id_am_condition = "+idCond + " LIMIT 1";
            String maxQte = "SELECT amctm.qte_max FROM am_conditions_types_marques amctm ";
            maxQte += " WHERE  amctm.id_am_condition = "+idCond + " LIMIT 1";
            Float tmpMin = QueryExecutor.rawSelectFloat(minQte);
            Float tmpMax = QueryExecutor.rawSelectFloat(maxQte);
            int min = GetterUtil.getInt(tmpMin);
            // A negative min is clamped to 0 and a max of 0 opens the range, the same rule
            // writeCondition applies in SQL.
            min = min < 0 ? 0 : min;
            int max = GetterUtil.getInt(tmpMax);
            max = max == 0 ? AMEffetType.MAX_NUMBER : max;
            List<Long> tabResultat = new ArrayList<>();
            // All-or-nothing: if the total is in range, every qualifying brand line is returned;
            // otherwise the list is empty.
            if(sum >= min && sum <= max) {
                request = "SELECT cc."+document.getContentKeyName()+" FROM "+document.getContentTableName()+" cc";
                request+=" JOIN articles a ON cc.id_article = a. id_article";
                request+=" JOIN am_conditions_types_marques amctm ON a.id_marque = amctm.id_marque";
                request+=" WHERE cc."+document.getKeyName()+" = "+document.getKeyValue();
                request+=" AND cc.qte > 0";
                request+=" AND amctm.id_am_condition = "+idCond;
                List<String> lines = QueryExecutor.rawSelectValues(request);
                for (String id_vente_contenu : lines) {
                    tabResultat.add(GetterUtil.getLong(id_vente_contenu));
                }
            }
            return tabResultat;
        }
    }

    /**
     * Shared storage for the article-id conditions. Subclasses differ only in how writeCondition
     * and getMatchinLineIds read the rows from am_conditions_types_articles.
     */
    public static abstract class AMConditionsArticle extends AMConditionsCheck {

        public final static String SQL_TABLE = "am_conditions_types_articles";
        public static final String ID_ARTICLE = "id_article";
        public static final String QTE = "qte";
        public static final String QTE_MIN = "qte_min";
        public static final String QTE_MAX = "qte_max";

        @Override
        List<ContentValues> getContentValues(long idCond, JSONObject params) {
            List<ContentValues> toInsert = new ArrayList<>();
            JSONArray id_articles = GetterUtil.getJsonArray(params, ID_ARTICLE);
            int qte_min = GetterUtil.getInt(params, QTE_MIN, -1);
            int qte_max = GetterUtil.getInt(params, QTE_MAX, AMEffetType.MAX_NUMBER);
            if(qte_min < 0){
                qte_min = GetterUtil.getInt(params, QTE, 0);
            }
            qte_max = qte_max == 0 ? AMEffetType.MAX_NUMBER : qte_max;
            // One row per listed article id with shared bounds. For {"id_article":[4,9],"qte":2},
            // this gives (4, 2, MAX_NUMBER) and (9, 2, MAX_NUMBER).
            for(int i=0; i<id_articles.length();i++){
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id_am_condition", idCond);
                    contentValues.put(ID_ARTICLE, GetterUtil.getLong(id_articles.get(i)));
                    contentValues.put(QTE_MIN, qte_min);
                    contentValues.put(QTE_MAX, qte_max);
                    toInsert.add(contentValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return toInsert;
        }

        @Override
        public String getSqlTable() {
            return AMConditionsArticle.SQL_TABLE;
        }

    }

    //on retire de la liste les articles valant + de 0 dans la liste
    public static class ConditionNotArticle extends AMConditionsArticle implements IConditions.effectOnLines {

        /**
         * The result is 'ok' when the document has at least one line with qte > 0 whose article is
         * not in the condition's list.
         */
        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String typeRef, List<Long> listAMsActives) {
//On récupère les id_article avec une qte non nulle sur le document
            // I la table des conditions est jointe à la table des articles, filter les articles de la vente en retirant les articles de la condition
            String request="SELECT CASE WHEN count(*) > 0 THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
            request+=" FROM am_conditions amc";
            request+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request+=" AND amct.ref_am_condition_type = "+ DatabaseUtils.sqlEscapeString(typeRef);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
            // This is an inner join. A condition whose document lines are all listed articles
            // produces no row at all rather than a 'ko' row.
            request+=" JOIN "+document.getContentTableName()+" vc "+" ON vc."+document.getKeyName()+" = "+document.getKeyValue()+" AND vc.qte > 0 ";
            request+=" AND vc.id_article NOT IN( SELECT id_article FROM am_conditions_types_articles WHERE id_am_condition = amc.id_am_condition)";
            request+=" WHERE am.id_am IN "+listAMsActives.toString().replace("[", "(").replace("]", ")");
            request+=" GROUP BY amc.id_am_condition";
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        public List<Long> getMatchinLineIds(LMDocument document, long idCond){
            // Returns the lines of unlisted articles, the same set counted in writeCondition.
            String request = "SELECT cc."+document.getContentKeyName()+" FROM "+document.getContentTableName()+" cc";
            request+=" WHERE cc."+document.getKeyName()+" = "+document.getKeyValue();
            request+=" AND cc.qte > 0";
            request+=" AND cc.id_article NOT IN (";
            request+=" SELECT amcta.id_article FROM am_conditions_types_articles amcta";
            request+=" WHERE amcta.id_am_condition = "+idCond+")";
            List<String> lignes = QueryExecutor.rawSelectValues(request);
            List<Long> tabResultat = new ArrayList<>();
            for (String id_vente_contenu : lignes) {
                tabResultat.add(GetterUtil.getLong(id_vente_contenu));
            }
            return tabResultat;
        }

    }

    /**
     * Per-article condition. It is met when any single listed article has its own summed quantity
     * on the document within that article row's bounds.
     */
    public static class ConditionArticlesSame extends AMConditionsArticle implements IConditions.effectOnLines {

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String typeRef, List<Long> listAMsActives) {
            //rechercher si la quantité pour chaque articles contenant la condition correspond à l'intervalle (quantité cumulée de ce produit sur le document)
            //Sinon je fais une sorte de case article ou la quantité n'est pas bornée
            String request="select SUM(cc.qte) as somme, cc.id_article as id FROM "+document.getContentTableName()+" cc";
            request+=" WHERE cc."+document.getKeyName()+" = "+document.getKeyValue();
            request+=" AND cc.qte > 0";
            request+=" group by cc.id_article";
            List<HashMap<String, Object>> resultat = QueryExecutor.rawSelect(request);
            // Builds "sum( 0 OR (...) OR (...) ) > 0". Each OR term is true for the amcta row of
            // that article when its total is in range, so the sum counts matching condition rows.
            String conditionProduit = "sum( 0 ";
            if(!resultat.isEmpty()) {
                for (HashMap<String, Object> row : resultat) {
                    //Pour chaque article : on veut savoir si la quantité est comprise entre le min et max
                    int somme = GetterUtil.getInt(row, "somme", 0);
                    Long idArt = GetterUtil.getLong(row, "id");
                    // Rows with a missing or non-positive article id add no term.
                    if(idArt > 0){
                        conditionProduit += " OR ( ";
                        conditionProduit += " amcta.id_article = "+idArt+" AND ( "+somme+" BETWEEN amcta.qte_min AND CASE WHEN amcta.qte_max = 0 THEN "+AMEffetType.MAX_NUMBER+" ELSE amcta.qte_max END) ";
                        conditionProduit += " ) ";
                    }
                }
            }
            // With no lines on the document, the expression becomes sum( 0 ) > 0, which is false,
            // so every condition of this type gives 'ko'.
            conditionProduit += ") > 0";
            request="SELECT CASE WHEN "+conditionProduit+" THEN "+DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
            request+=" FROM am_conditions amc";
            request+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request+=" AND amct.ref_am_condition_type = "+ DatabaseUtils.sqlEscapeString(typeRef);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
            // Joining amcta gives one row per listed article of the condition, and the GROUP BY
            // then folds them so the sum covers all of them.
            request+=" JOIN am_conditions_types_articles amcta ON amc.id_am_condition = amcta.id_am_condition";
            request+=" WHERE am.id_am IN "+listAMsActives.toString().replace("[", "(").replace("]", ")");
            request+=" GROUP BY amc.id_am_condition";
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        public List<Long> getMatchinLineIds(LMDocument document, long idCond){
            // Bounds are taken from the first row of the condition, which is sufficient because
            // all of its rows share them.
            Float valueMin = QueryExecutor.rawSelectFloat("SELECT amtca.qte_min FROM am_conditions_types_articles amtca  WHERE  amtca.id_am_condition = "+idCond+" LIMIT 1");
            Float valueMax = QueryExecutor.rawSelectFloat("SELECT amtca.qte_max FROM am_conditions_types_articles amtca  WHERE  amtca.id_am_condition = "+idCond+" LIMIT 1");
            int min = GetterUtil.getInt(valueMin);
            min = min < 0 ? 0 : min;
            int max = GetterUtil.getInt(valueMax);
            max = max == 0 ? AMEffetType.MAX_NUMBER : max;
            // Per listed article, this returns its total quantity and its line ids joined by
            // commas with GROUP_CONCAT.
            String request = "SELECT SUM(vc.qte) AS sum,";
            request+=" GROUP_CONCAT(vc."+document.getContentKeyName()+") AS lines";
            request+=" FROM "+document.getContentTableName()+" vc";
            request+=" JOIN am_conditions_types_articles amtca ON vc.id_article = amtca.id_article AND amtca.id_am_condition = "+idCond;
            request+=" WHERE vc."+document.getKeyName()+" = "+document.getKeyValue();
            request+=" AND vc.qte > 0";
            request += " GROUP BY vc.id_article" ;
            List<HashMap<String, Object>> resultat = QueryExecutor.rawSelect(request);
            List<Long> tabResultat = new ArrayList<>();
            if(!resultat.isEmpty()) {
                for (HashMap<String, Object> row : resultat) {
                    int sum = GetterUtil.getInt(row.get("sum"));
                    //Dans ce cas les lignes du produit matchent us le numero de vente
                    if(sum >= min && sum <= max){
                        String lines = GetterUtil.getString(row.get("lines"));
                        String[] ids = lines.split(",");
                        for (String id_vente_contenu : ids) {
                            tabResultat.add(GetterUtil.getLong(id_vente_contenu));
                        }
                    }
                }
            }
            return tabResultat;
        }
    }

    //Avec les articles listés, s'ils sont tous présents sur le document, alors on renvoit true
    public static class ConditionAllArticles extends AMConditionsArticle implements IConditions.effectOnLines {

        /**
         * The result is 'ok' only when every article listed in the condition is present on the
         * document with qte > 0.
         */
        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String typeRef, List<Long> listAMsActives) {
            //getting all articles from Contents and their amout
            String request="select a.id_article, SUM(cc.qte) as sum FROM "+document.getContentTableName()+" cc";
            request+=" JOIN articles a";
            request+=" ON cc.id_article = a.id_article";
            request+=" WHERE cc."+document.getKeyName()+" = "+document.getKeyValue();
            request+=" AND cc.qte > 0";
            request+=" GROUP BY a.id_article";
            List<HashMap<String, Object>> resultat = QueryExecutor.rawSelect(request);
            // compare with the articles of the conditions
            String conditionProduit = " SUM ( 0 ";
            if(!resultat.isEmpty()){
                for (HashMap<String, Object> article: resultat ){
                    long id_article = GetterUtil.getLong(article, "id_article");
                    conditionProduit+= " + ( CASE amcta.id_article WHEN "+id_article+" THEN 1 ELSE 0 END ) ";
                }
            }
            conditionProduit+= " ) ";
            // Listed articles 4 and 9 with document articles 4, 9 and 12 give 2 = count 2, so the
            // result is 'ok'. With only article 4 on the document, 1 ≠ 2 gives 'ko'.
            conditionProduit = " ( "+conditionProduit+" = count(amcta.id_article) ) ";
            request = "SELECT CASE WHEN "+conditionProduit+" THEN "+DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
            request+=" FROM am_conditions amc";
            request+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request+=" AND amct.ref_am_condition_type = "+ DatabaseUtils.sqlEscapeString(typeRef);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request+=" JOIN am_conditions_types_articles amcta ON amc.id_am_condition = amcta.id_am_condition";
            request+=" WHERE am.id_am IN "+listAMsActives.toString().replace("[", "(").replace("]", ")");
            request+=" GROUP BY amc.id_am_condition";
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        public List<Long> getMatchinLineIds(LMDocument document, long idCond){
            // Returns the document lines whose article is listed. Lines of unlisted articles are
            // not part of the match.
            String request = "select cc."+document.getContentKeyName()+" FROM "+document.getContentTableName()+" cc";
            request+=" JOIN am_conditions_types_articles amcta ON cc.id_article = amcta.id_article";
            request+=" WHERE cc."+document.getKeyName()+" = "+document.getKeyValue();
            request+=" AND cc.qte > 0";
            request+=" AND amcta.id_am_condition = "+idCond;
            List<String> result = QueryExecutor.rawSelectValues(request);
            List<Long> tabResultat = new ArrayList<>();
            for (String resultatId : result) {
                tabResultat.add(GetterUtil.getLong(resultatId));
            }
            return tabResultat;
        }
    }

    //Avec les articles listés, si la quantité cumulée est dans l'intervalle, alors on renvoit true
    public static class ConditionArticle extends AMConditionsArticle implements IConditions.effectOnLines {

        /**
         * Cumulative condition. The combined quantity of all listed articles on the document must
         * lie within the condition's bounds.
         */
        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String typeRef, List<Long> listAMsActives) {
            //On doit d'abord récupérer l'id de l'article (et sa qte !)
            String request="select id_article, SUM( qte) as sum FROM "+document.getContentTableName();
            request+=" WHERE "+document.getKeyName()+" = "+document.getKeyValue();
            request+=" AND qte > 0";
            request+=" GROUP BY id_article";
            List<HashMap<String, Object>> resultat = QueryExecutor.rawSelect(request);
            // Each amcta row contributes its article's document total, so the SUM over the group
            // is the combined quantity of the listed articles.
            String conditionProduit = " SUM ( 0 ";
            if(!resultat.isEmpty()){
                for (HashMap article: resultat ){
                    long id_article = GetterUtil.getLong(article, "id_article");
                    int sum = GetterUtil.getInt(article, "sum");
                    conditionProduit+= " + ( CASE amcta.id_article WHEN "+id_article+" THEN "+sum+" ELSE 0 END ) ";
                }
            }
            conditionProduit+= " ) ";
            // amcta.qte_min and qte_max are read from one row of the group, and all rows carry the
            // same bounds. Listed articles 4 (qty 2) and 9 (qty 3) with min 5 give 5, which is
            // 'ok'.
            conditionProduit = " ( "+conditionProduit+" BETWEEN amcta.qte_min AND CASE WHEN amcta.qte_max = 0 THEN "+AMEffetType.MAX_NUMBER+" ELSE amcta.qte_max END)";
            request = "SELECT CASE WHEN "+conditionProduit+" THEN "+DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
            request+=" FROM am_conditions amc";
            request+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request+=" AND amct.ref_am_condition_type = "+ DatabaseUtils.sqlEscapeString(typeRef);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request+=" JOIN am_conditions_types_articles amcta ON amc.id_am_condition = amcta.id_am_condition";
            request+=" WHERE am.id_am IN "+listAMsActives.toString().replace("[", "(").replace("]", ")");
            request+=" GROUP BY amc.id_am_condition";
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        public List<Long> getMatchinLineIds(LMDocument document, long idCond){
            // Combined quantity of listed articles for this condition, the same figure
            // writeCondition compares.
            String request = "SELECT SUM(cc.qte) FROM "+document.getContentTableName()+" cc";
            request+=" JOIN am_conditions_types_articles amcta ON cc.id_article = amcta.id_article";
            request+=" WHERE cc."+document.getKeyName()+" = "+document.getKeyValue();
            request+=" AND cc.qte > 0";
            request+=" AND amcta.id_am_condition = "+idCond;
            Object value = QueryExecutor.rawSelectValue(request);
            int sum = GetterUtil.getInt(value);
            String minQte = "SELECT amcta.qte_min FROM am_conditions_types_articles amcta ";
            minQte += " WHERE  amcta.id_am_condition = "+idCond + " LIMIT 1";
            String maxQte = "SELECT amcta.qte_max FROM am_conditions_types_articles amcta ";
            maxQte += " WHERE  amcta.id_am_condition = "+idCond + " LIMIT 1";
            Float tmpMin = QueryExecutor.rawSelectFloat(minQte);
            Float tmpMax = QueryExecutor.rawSelectFloat(maxQte);
            int min = GetterUtil.getInt(tmpMin);
            min = min < 0 ? 0 : min;
            int max = GetterUtil.getInt(tmpMax);
            max = max == 0 ? AMEffetType.MAX_NUMBER : max;
            // If the total is in range, every line of a listed article is returned; otherwise the
            // result is an empty list.
            if(sum >= min && sum <= max) {
                request = "select cc." + document.getContentKeyName() + " FROM " + document.getContentTableName() + " cc";
                request += " JOIN am_conditions_types_articles amcta ON cc.id_article = amcta.id_article";
                request += " WHERE cc." + document.getKeyName() + " = " + document.getKeyValue();
                request += " AND cc.qte > 0";
                request += " AND amcta.id_am_condition = " + idCond;
                List<String> result = QueryExecutor.rawSelectValues(request);
                List<Long> tabResultat = new ArrayList<>();
                for (String resultatId : result) {
                    tabResultat.add(GetterUtil.getLong(resultatId));
                }
                return tabResultat;
            }else{
                return new ArrayList<>();
            }
        }
    }

    /**
     * Line-amount condition. It is met when at least one line with qte > 0 has an amount at or
     * above the threshold, and the matching lines are those lines.
     */
    public static class ConditionLigneArticleTotal extends AMConditionsCheck implements IConditions.effectOnLines {

        /**
         * Chooses the compared column: montant_ttc when true, montant_ht otherwise.
         */
        private boolean TTC;

        /**
         * The flag is fixed at construction, so an instance always checks the same amount column.
         */
        ConditionLigneArticleTotal(boolean TTC) {
            this.TTC = TTC;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument document, String typeRef, List<Long> listAMsActives) {
            String reference = TTC ? "montant_ttc" : "montant_ht";
            String request = " ( SELECT count(*)";
            request+=" FROM "+document.getContentTableName()+" cc";
            // The threshold comes from castParamsAs("REAL"), so the comparison is numeric rather
            // than textual.
            request+=" WHERE cc."+reference+" >= "+ castParamsAs("REAL");
            request+=" AND cc.qte > 0";
            request+=" AND cc."+document.getKeyName()+" = "+document.getKeyValue()+")";
            // The count is a scalar subquery, and any line at or above the threshold makes the
            // condition 'ok'.
            String caseWhenLogic = request+ " > 0";
            request="SELECT CASE WHEN "+caseWhenLogic+" THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
            request+=" FROM am_conditions amc";
            request+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request+=" AND amct.ref_am_condition_type = "+ DatabaseUtils.sqlEscapeString(typeRef);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request+=" WHERE am.id_am IN "+listAMsActives.toString().replace("[", "(").replace("]", ")");
            return CheckActiveAMProcess.endConditionCheck(request);
        }

        @Override
        public List<Long> getMatchinLineIds(LMDocument document, long idCond){
            String reference = TTC ? "montant_ttc" : "montant_ht";
            // The threshold is read here from the condition's params cast to REAL, keyed by
            // idCond.
            String request = "SELECT "+document.getContentKeyName()+" FROM "+document.getContentTableName();
            request+=" WHERE "+document.getKeyName()+" = "+document.getKeyValue();
            // As in writeCondition, the comparison is inclusive (>=) and only lines with qte > 0
            // are kept.
            request+=" AND "+reference+" >= CAST ((select params from am_conditions where id_am_condition = "+idCond+") AS REAL)";
            request+=" AND qte > 0";
            List<String> result = QueryExecutor.rawSelectValues(request);
            List<Long> tabResultat = new ArrayList<>();
            for (String resultatId : result) {
                tabResultat.add(GetterUtil.getLong(resultatId));
            }
            return tabResultat;
        }
    }

    /**
     * Internal-reference condition. Values are article internal references matched against the
     * REF_INTERNE_ARTICLE attribute, and it is never negated.
     */
    public static class ConditionsArticleRefInterne extends AMConditionsCheckWithAttributLine implements IConditions.effectOnLines {

        public static final String SQL_TABLE = "am_conditions_types_articles_ref_interne";
        public static final String REF_INTERNE_ARTICLE = "ref_interne_article";

        public static final String QTE = "qte";
        public static final String QTE_MIN = "qte_min";
        public static final String QTE_MAX = "qte_max";

        @Override
        List<ContentValues> getContentValues(long idCond, JSONObject params) {
            List<ContentValues> toInsert = new ArrayList<>();
            JSONArray ref_interne_articles = GetterUtil.getJsonArray(params, REF_INTERNE_ARTICLE);
            int qte_min = GetterUtil.getInt(params, QTE_MIN, -1);
            int qte_max = GetterUtil.getInt(params, QTE_MAX, AMEffetType.MAX_NUMBER);
            if(qte_min < 0){
                qte_min = GetterUtil.getInt(params, QTE, 0);
            }
            qte_max = qte_max == 0 ? AMEffetType.MAX_NUMBER : qte_max;
            // One row per reference, stored as strings with shared bounds.
            for(int i=0; i<ref_interne_articles.length();i++){
                try {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id_am_condition", idCond);
                    contentValues.put(REF_INTERNE_ARTICLE, GetterUtil.getString(ref_interne_articles.get(i)));
                    contentValues.put(QTE_MIN, qte_min);
                    contentValues.put(QTE_MAX, qte_max);
                    toInsert.add(contentValues);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return toInsert;
        }

        @Override
        public String getSqlTable() {
            return ConditionsArticleRefInterne.SQL_TABLE;
        }

        @Override
        protected boolean isNot() {
            return false;
        }

        @Override
        protected String getQteMinField() {
            return ConditionsArticleRefInterne.QTE_MIN;
        }

        @Override
        protected String getQteMaxField() {
            return ConditionsArticleRefInterne.QTE_MAX;
        }

        @Override
        protected boolean useId() {
            return false;
        }

        @Override
        protected AMDoc.Attribut getAttribut() {
            return AMDoc.Attribut.REF_INTERNE_ARTICLE;
        }

        @Override
        protected String getValueField() {
            return ConditionsArticleRefInterne.REF_INTERNE_ARTICLE;
        }
    }

    /**
     * Base for conditions checked through the attribute entries of content lines. It adds the
     * quantity bounds to the inherited checks and chooses between the in and out line matches from
     * isNot.
     */
    public static abstract class AMConditionsCheckWithAttributLine extends AMConditionsCheck.AMConditionsCheckWithAttribut<AMDocContenu> implements IConditions.effectOnLines {

        /**
         * Loads the document's AMDocContenu entries for this type's attribute.
         */
        @Override
        public List<AMDocContenu> getListFromVente(LMDocument document) {
            return AMDocContenu.getListFromVente(document, getAttribut());
        }

        /**
         * Collects only the valeur of each entry, in the order getListFromVente returns them.
         */
        public List<String> getValues(LMDocument document){
            List<AMDocContenu> amVenteContenus = getListFromVente(document);
            List<String> valeurs = new ArrayList<>();
            for (AMDocContenu amVenteContenu : amVenteContenus) {
                valeurs.add(amVenteContenu.getValeur());
            }
            return valeurs;
        }

        protected abstract String getQteMinField();

        protected abstract String getQteMaxField();

        @Override
        protected String getConditionIn(LMDocument document){
            String conditionIn = super.getConditionIn(document);
            // Wraps the inherited expression in an inclusive range test on the type's bound
            // columns of the amcpc alias, with a max of 0 read as MAX_NUMBER.
            conditionIn = " ( "+conditionIn + " BETWEEN amcpc."+getQteMinField()+" AND CASE WHEN amcpc."+getQteMaxField()+" = 0 THEN "+AMEffetType.MAX_NUMBER+" ELSE amcpc."+getQteMaxField()+" END ) ";
            return conditionIn;
        }

        @Override
        protected String getRequestIn(LMDocument document, String typeRef, List<Long> listAMsActives){
            String request = super.getRequestIn(document, typeRef, listAMsActives);
            // Grouping per condition gives one result row for each condition id.
            request += " GROUP BY amc.id_am_condition";
            return request;
        }

        @Override
        //On retire les articles qui respectent la condition de la liste des articles de la vente (Ils n'ont donc pas la condition).
        protected String getRequestOut(LMDocument document, String typeRef, List<Long> listAMsActives){
            // Negated check. It sums the qty of lines with qte > 0 that have no attribute entry
            // matching one of the condition's values. Lines of qty 2 and 1 where only the first
            // matches give 2, so the result is 'ok'. If all lines match, the sum is NULL and the
            // result is 'ko'.
            String request="SELECT CASE WHEN sum(vc.qte) > 0 THEN "+ DatabaseUtils.sqlEscapeString("ok")+" ELSE "+DatabaseUtils.sqlEscapeString("ko")+" END AS result, amc.id_am_condition";
            request+=" FROM am_conditions amc";
            request+=" JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type";
            request+=" AND amct.ref_am_condition_type = "+ DatabaseUtils.sqlEscapeString(typeRef);
            request+=" JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe";
            request+=" JOIN animations_marketing am ON amcg.id_am = am.id_am";
            request+=" LEFT JOIN "+document.getContentTableName()+" vc "+" ON vc."+document.getKeyName()+" = "+document.getKeyValue()+" AND vc.qte > 0 ";
            request+=" AND vc."+document.getContentKeyName()+" NOT IN ";
            request+=" (" ;
            {
                request+=" SELECT adc.id_vente_contenu FROM am_vente_contenu adc ";
                // When useId is set, an entry only counts as a match if its id also equals the
                // condition's id field.
                if(this.useId()){
                    request+=" JOIN "+getSqlTable()+" amtca ON amtca."+getValueField()+" = adc.valeur AND "+getIdField()+ " = adc.id";
                } else {
                    request+=" JOIN "+getSqlTable()+" amtca ON amtca."+getValueField()+" = adc.valeur";
                }
                request+=" WHERE adc.attribut = "+ SQLUtils.sqlEscapeString(getAttribut().toString());
                // This correlates the subquery with the outer condition, so each condition
                // excludes only the lines matching its own values.
                request+=" AND amc.id_am_condition = amtca.id_am_condition";
            }
            request+=" ) ";
            request+=" WHERE am.id_am IN "+listAMsActives.toString().replace("[", "(").replace("]", ")");
            request+=" GROUP BY amc.id_am_condition";
            return request;
        }

        /**
         * Negated types return the lines lacking a matching value, and positive types return those
         * having one.
         */
        @Override
        public List<Long> getMatchinLineIds(LMDocument document, long idCond){
            if(isNot()){
                return getOutMatchinLineIds(document, idCond);
            } else {
                return getInMatchinLineIds(document, idCond);
            }
        }

        /**
         * Lines with qte > 0 whose attribute entry value, and id when useId is set, equals a row
         * of this condition.
         */
        public List<Long> getInMatchinLineIds(LMDocument document, long idCond){
            String request = "SELECT cc."+document.getContentKeyName()+" FROM "+document.getContentTableName()+" cc";
            request += " JOIN am_vente_contenu adc ON adc.id_vente_contenu = cc."+document.getContentKeyName();
            if(this.useId()){
                request += " JOIN "+getSqlTable()+" amtca ON amtca."+getValueField()+" = adc.valeur AND "+ getIdField() + " = adc.id";
            } else {
                request += " JOIN "+getSqlTable()+" amtca ON amtca."+getValueField()+" = adc.valeur";
            }
            request += " WHERE cc."+document.getKeyName()+" = "+document.getKeyValue();
            request += " AND cc.qte > 0";
            request += " AND adc.attribut = "+ SQLUtils.sqlEscapeString(getAttribut().toString());
            request += " AND amtca.id_am_condition = "+idCond;
            return QueryExecutor.rawSelectLongs(request);
        }

        /**
         * Complement of getInMatchinLineIds. It returns lines with qte > 0 whose content key has
         * no matching entry for this condition.
         */
        public List<Long> getOutMatchinLineIds(LMDocument document, long idCond){
            String request = "select cc."+document.getContentKeyName()+" FROM "+document.getContentTableName()+" cc";
            request+=" WHERE cc."+document.getKeyName()+" = "+document.getKeyValue();
            request+=" AND cc.qte > 0";
            request+=" AND cc."+document.getContentKeyName()+" NOT IN ";
            request+=" ( " ;
            {
                request+=" SELECT adc.id_vente_contenu FROM "+getSqlTable()+" amtc";
                request+=" JOIN am_vente_contenu adc ON ";
                if(this.useId()){
                    request += " adc.valeur = amtc." + getValueField() + " AND " + getIdField() + " = adc.id";
                } else {
                    request += " adc.valeur = amtc." + getValueField();
                }
                request+=" WHERE adc.attribut = "+ SQLUtils.sqlEscapeString(getAttribut().toString());
                request+=" AND amtc.id_am_condition = "+idCond;
            }
            request+=" ) ";
            return QueryExecutor.rawSelectLongs(request);
        }
    }

}
