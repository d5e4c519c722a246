/*
 * Holds the client-related condition checkers for marketing animations, each a nested subclass of
 * AMConditionsCheck. Most checkers build, in writeCondition, one SELECT that returns 'ok' or 'ko'
 * plus id_am_condition for every condition of the requested type belonging to the listed
 * animations, and hand that SQL to CheckActiveAMProcess.endConditionCheck. needCheck reports
 * whether the document carries the client data the query reads. getContentValues turns a JSON
 * payload into rows for the checker's own table. onValidate records the document's client against
 * a validated condition and broadcasts the change through LMBAMEvent, and manageConditionEvent
 * writes such an incoming change into the local table.
 */
package fr.zalritia.core.animationMarketing;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.animationMarketing.AMDoc;
import fr.zalritia.core.model.animationMarketing.AMVenteEntete;
import fr.zalritia.core.model.animationMarketing.LMBAMEvent;
import fr.zalritia.core.model.clients.Client;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.animationMarketing.CheckActiveAMProcess;
import fr.zalritia.core.utils.DateUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves only as a container for the static nested checkers; it has no fields or behaviour of its
 * own.
 */
public class ConditionsCheckClients {

    /**
     * Matches the document's numeric client id against the clients listed for a condition; the in
     * flag decides whether being listed passes or being absent passes.
     */
    public static class ConditionClient extends AMConditionsCheck {

        /**
         * Holds one row per pair of condition and client; both the SQL subquery and the duplicate
         * check in onValidate read it by id_client and id_am_condition.
         */
        static final String SQL_TABLE = "am_conditions_types_clients";
        static final String ID_CLIENT = "id_client";
        /**
         * JSON key that getContentValues reads the client list from, while the rows themselves
         * store the ids under the id_client column.
         */
        public static final String ID_CONTACT = "id_contact";

        /**
         * True makes membership the passing case; false turns the same count into an exclusion
         * test.
         */
        private boolean in;

        ConditionClient(boolean in){
            this.in = in;
        }

        @Override
        public boolean needCheck(LMDocument doc) {
            // With in false the check runs even for a document without a client id, so an
            // anonymous document is only tested against the exclusion list; with in true a client
            // id of 0 or below skips the check.
            return (!in || doc.getIdClient() > 0);
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refTypeCondition, List<Long> listIdAm) {
            StringBuilder sb = new StringBuilder();

            // The correlated subquery counts rows for this client tied to the outer condition
            // alias amc, so each condition row of the outer query gets its own count.
            sb.append("( SELECT count(*)");
            sb.append(" FROM ");
            sb.append(SQL_TABLE + " amctc");
            sb.append(" WHERE ");
            sb.append("amctc.");
            sb.append(ID_CLIENT);
            sb.append(" = ");
            sb.append(doc.getIdClient());
            sb.append(" AND amctc.id_am_condition = amc.id_am_condition");

            // Example: client 42 is listed for condition 7, giving a count of 1; with in true "1 >
            // 0" yields 'ok', with in false "1 = 0" yields 'ko'.
            sb.append(in ? ") > 0 " : ") = 0 ");

            // Outer query returns one row per condition of refTypeCondition in the listed
            // animations; the list prints as "[3, 8]" and the two replace calls turn it into the
            // SQL list "(3, 8)".
            String strRequest = "SELECT CASE WHEN " + sb.toString() + " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition"
                    +  " FROM am_conditions amc"
                    +  " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(refTypeCondition)
                    +  " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe"
                    +  " JOIN animations_marketing am ON amcg.id_am = am.id_am"
                    +  " WHERE am.id_am IN " + listIdAm.toString().replace("[", "(").replace("]", ")");
            // The finished SQL string is passed on unchanged; every writeCondition in this class
            // ends through this call except getRequestIn, which returns raw SQL.
            return CheckActiveAMProcess.endConditionCheck(strRequest);
        }

        @Override
        List<ContentValues> getContentValues(long paramId, JSONObject jsonObject) {
            List<ContentValues> contentValues = new ArrayList<>();
            try {
                JSONArray idClients = jsonObject.getJSONArray(ID_CONTACT);
                for (int i = 0; i < idClients.length(); i++) {
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("id_am_condition", paramId);
                    // GetterUtil.getLong converts each element; example: {"id_contact":[12,15]}
                    // with paramId 4 yields rows (4, 12) and (4, 15).
                    contentValue.put(ConditionClient.ID_CLIENT, GetterUtil.getLong( idClients.get(i)));
                    contentValues.add(contentValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return contentValues;
        }

        @Override
        public void onValidate(LMDocument doc, String refAMCondition, long insertedIndex) {
            // Only documents with a positive client id are recorded; insertedIndex is written as
            // the id_am_condition value of the new row.
            if(doc.getIdClient() > 0){
                // Counting first keeps the pair unique, so validating the same client twice for
                // one condition inserts and notifies only once.
                long countCond = QueryExecutor.getCountOf(SQL_TABLE, ID_CLIENT + " = " + doc.getIdClient() + " AND id_am_condition = " + insertedIndex);

                if(countCond == 0){

                    StringBuilder sb = new StringBuilder();
                    sb.append("INSERT INTO ");
                    sb.append(getSqlTable());
                    sb.append(" ('id_am_condition','" + ID_CLIENT+"')");
                    sb.append(" VALUES (");
                    sb.append(insertedIndex);
                    sb.append(", ");
                    sb.append(doc.getIdClient());
                    sb.append(")");
                    // Column names are written in single quotes inside the column list, matching
                    // the other INSERT statements in this class.
                    QueryExecutor.rawQuery(sb.toString());

                    // The event payload uses the id_client key, which is the same key
                    // manageConditionEvent reads back.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put(ConditionClient.ID_CLIENT, doc.getIdClient());
                        LMBAMEvent.notifyAmConditionUpdate(LMBAMEvent.AMEvent.LISTE, refAMCondition, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void manageConditionEvent(Long idCondition, JSONObject jsonObject) {
            // Applies an incoming list update: the client id is read from the id_client key, and
            // ids of 0 or below are ignored.
            Long idClient = GetterUtil.getLong(jsonObject, ID_CLIENT);
            if(idClient > 0){
                long countCond = QueryExecutor.getCountOf(SQL_TABLE, ID_CLIENT + " = " + idClient + " AND id_am_condition = " + idCondition);
                // Inserts only when the pair is absent, so repeated events leave a single row;
                // unlike onValidate, no event is sent from here.
                if(countCond == 0){

                    StringBuilder sb = new StringBuilder();
                    sb.append("INSERT INTO ");
                    sb.append(getSqlTable());
                    sb.append(" ('id_am_condition','" + ID_CLIENT+"')");
                    sb.append(" VALUES (");
                    sb.append(idCondition);
                    sb.append(", ");
                    sb.append(idClient);
                    sb.append(")");
                    QueryExecutor.rawQuery(sb.toString());
                }
            }
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Passes when the document's client category is among the categories listed for the condition.
     */
    public static class ConditionClientCategorie extends AMConditionsCheck {

        static final String SQL_TABLE = "am_conditions_types_client_categories";
        static final String ID_CLIENT_CATEGORIE = "id_client_categorie";

        @Override
        public boolean needCheck(LMDocument doc) {
            // The query dereferences doc.getClient(), so the check is skipped when the document
            // has no client object.
            return doc.getClient() != null;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refTypeCondition, List<Long> listIdAm) {

            StringBuilder sb = new StringBuilder();

            sb.append(" ");
            sb.append("(");
            sb.append("SELECT count(*) ");
            sb.append("FROM ");
            // The join against clients makes the count depend on at least one client row carrying
            // the document's category; any number above zero only means 'ok'.
            sb.append(SQL_TABLE + " amtcc ");
            sb.append("JOIN clients c ON ");
            sb.append("amtcc.").append(ID_CLIENT_CATEGORIE).append(" = ").append("c.").append(ID_CLIENT_CATEGORIE).append(" AND ");
            // Example: the client's category is 3 and condition 9 lists category 3, so the join
            // finds rows, the count exceeds zero, and condition 9 yields 'ok'.
            sb.append("c.").append(ID_CLIENT_CATEGORIE).append(" = ").append(doc.getClient().getId_client_categorie());
            sb.append(" WHERE ");
            sb.append("amtcc.id_am_condition = amc.id_am_condition");
            sb.append(") > 0");

            String strRequest = "SELECT CASE WHEN " + sb.toString() + " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition"
                    +  " FROM am_conditions amc"
                    +  " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(refTypeCondition)
                    +  " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe"
                    +  " JOIN animations_marketing am ON amcg.id_am = am.id_am"
                    +  " WHERE am.id_am IN " + listIdAm.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(strRequest);
        }

        @Override
        List<ContentValues> getContentValues(long paramId, JSONObject jsonObject) {
            List<ContentValues> contentValues = new ArrayList<>();

            try {
                // The JSON key id_client_categ differs from the column name id_client_categorie;
                // both must stay as they are for payloads and table to line up.
                JSONArray jsonCategories = jsonObject.getJSONArray("id_client_categ");
                // The try surrounds the whole loop, so one non-numeric element stops the loop but
                // keeps the rows added before it.
                for(int i=0; i< jsonCategories.length(); i++){
                    ContentValues cv = new ContentValues();
                    cv.put("id_am_condition", paramId);
                    cv.put(ConditionClientCategorie.ID_CLIENT_CATEGORIE, jsonCategories.getLong(i));
                    contentValues.add(cv);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return contentValues;
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Passes when the document's internal contact reference appears in the condition's list of
     * references.
     */
    public static class ConditionClientRefInterne extends AMConditionsCheck {

        static final String SQL_TABLE = "am_conditions_types_clients_ref_interne";
        static final String REF_INTERNE_CLIENT = "ref_interne_client";

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refAMCondition, List<Long> listIdAm) {

            StringBuilder sb = new StringBuilder();

            sb.append("( SELECT count(*) ");
            sb.append("FROM ");
            sb.append(SQL_TABLE).append(" amctc ");
            // The subquery counts rows whose ref_interne_client equals the document's reference,
            // tying them to the outer condition amc and to the requested condition type.
            sb.append("JOIN am_conditions ON amctc.id_am_condition = amc.id_am_condition ")
                    .append("JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type ");
            sb.append("AND amct.ref_am_condition_type = ").append(DatabaseUtils.sqlEscapeString(refAMCondition))
                    .append(" ");
            sb.append("WHERE ");
            // The reference is free text, so it is quoted with sqlEscapeString rather than
            // appended raw as the numeric ids are.
            sb.append("amctc.").append(REF_INTERNE_CLIENT).append(" = ").append(DatabaseUtils.sqlEscapeString(doc.getContactRefInterne()));
            sb.append(") > 0 ");

            String strRequest = "SELECT CASE WHEN " + sb.toString() + " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition"
                    +  " FROM am_conditions amc"
                    +  " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(refAMCondition)
                    +  " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe"
                    +  " JOIN animations_marketing am ON amcg.id_am = am.id_am"
                    +  " WHERE am.id_am IN " + listIdAm.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(strRequest);
        }

        @Override
        List<ContentValues> getContentValues(long paramId, JSONObject jsonObject) {
            List<ContentValues> contentValues = new ArrayList<>();
            try {
                // Reads references from the id_contact array as strings and stores them as-is in
                // ref_interne_client.
                JSONArray idClients = jsonObject.getJSONArray("id_contact");
                for (int i = 0; i < idClients.length(); i++) {
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("id_am_condition", paramId);
                    contentValue.put(REF_INTERNE_CLIENT, idClients.getString(i));
                    contentValues.add(contentValue);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return contentValues;
        }

        @Override
        public boolean needCheck(LMDocument doc) {
            // A null or blank reference skips the check entirely, so writeCondition never runs
            // with an empty reference.
            return StringUtils.isNotBlank(doc.getContactRefInterne());
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Passes when the client has a row whose date_debut to date_fin window encloses the current
     * moment; subclasses supply the table, the id column and the id value.
     */
    public static abstract class AbstractConditionClientPeriode extends AMConditionsCheck {

        static final String DATE_DEBUT = "date_debut";
        static final String DATE_FIN = "date_fin";

        @Override
        public boolean needCheck(LMDocument doc) {
            // Skips the check for documents without a client object; onValidate repeats this test
            // before recording anything.
            return doc.getClient() != null;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refAMCondition, List<Long> listIdAm) {

            // Formats now with the same request formatter that onValidate uses for stored dates,
            // so both sides of the DATETIME comparisons share one format.
            String currentDateString = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());

            StringBuilder sb = new StringBuilder();

            sb.append("(SELECT count(*) ");
            sb.append("FROM ").append(getSqlTable()).append(" amctcp ");
            // Both bounds are strict: a row whose date_debut equals the current second does not
            // yet match. Example: a window 10:00:00 to 23:59:59 checked at 12:00 gives a count of
            // 1 and 'ok'.
            sb.append("WHERE DATETIME(amctcp.").append(DATE_DEBUT).append(") < DATETIME('").append(currentDateString).append("') ");
            sb.append("AND DATETIME(amctcp.").append(DATE_FIN).append(") > DATETIME('").append(currentDateString).append("') ");
            // The id is compared as a quoted string even when the subclass column holds a numeric
            // client id.
            sb.append("AND amctcp.").append(getIdColName()).append(" = ").append(DatabaseUtils.sqlEscapeString(getId(doc))).append(" ");
            sb.append("AND amctcp.id_am_condition = amc.id_am_condition ) > 0");

            String strRequest = "SELECT CASE WHEN " + sb.toString() + " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition"
                    +  " FROM am_conditions amc"
                    +  " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(refAMCondition)
                    +  " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe"
                    +  " JOIN animations_marketing am ON amcg.id_am = am.id_am"
                    +  " WHERE am.id_am IN " + listIdAm.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(strRequest);
        }

        @Override
        List<ContentValues> getContentValues(long paramId, JSONObject jsonObject) {
            List<ContentValues> contentValues = new ArrayList<>();
            // Each array element is an object; a malformed element is skipped alone because the
            // try sits inside the loop.
            JSONArray idClients = GetterUtil.getJsonArray(jsonObject, "id_contact");
            for (int i = 0; i < idClients.length(); i++) {
                try {
                    JSONObject jsonContact = idClients.getJSONObject(i);
                    ContentValues contentValue = new ContentValues();
                    contentValue.put("id_am_condition", paramId);
                    // The id is read from id_contact when the object has that key, otherwise from
                    // the subclass column name; example: {"id_client":"42","date_debut":...}
                    // stores 42.
                    contentValue.put(getIdColName(), GetterUtil.getString(jsonContact, jsonContact.has("id_contact") ? "id_contact" : getIdColName()));
                    contentValue.put(DATE_DEBUT, GetterUtil.getString(jsonContact, DATE_DEBUT));
                    contentValue.put(DATE_FIN, GetterUtil.getString(jsonContact, DATE_FIN));
                    contentValues.add(contentValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return contentValues;
        }

        @Override
        public void onValidate(LMDocument doc, String refAMCondition, long insertedIndex) {

            // Returns early without a client or when a row already exists for this id and
            // condition, so an existing window is never moved or extended.
            if(doc.getClient() == null || QueryExecutor.getCountOf(getSqlTable(), getIdColName() + " = " + DatabaseUtils.sqlEscapeString(getId(doc)) + " AND id_am_condition = " + insertedIndex) != 0)
                return;

            // The new window runs from now to the last second of today; example: validated at
            // 14:30 it spans 14:30:00 to 23:59:59, so the condition matches for the rest of that
            // day.
            String dateDebut = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());
            String dateFin = LMBDateFormatters.getFormatterForRequest().format(DateUtils.getDateAtLastSecondOfDay(Calendar.getInstance().getTime()));

            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ");
            sb.append(getSqlTable());
            sb.append(" ('id_am_condition','").append(getIdColName()).append("','")
                    .append(DATE_DEBUT).append("','").append(DATE_FIN).append("')");
            sb.append(" VALUES (");
            sb.append(insertedIndex);
            sb.append(", ");
            sb.append(DatabaseUtils.sqlEscapeString(getId(doc)));
            sb.append(", ");
            sb.append(DatabaseUtils.sqlEscapeString(dateDebut));
            sb.append(", ");
            sb.append(DatabaseUtils.sqlEscapeString(dateFin));
            sb.append(")");
            QueryExecutor.rawQuery(sb.toString());

            // Broadcasts the new window with its id under the subclass column name; in both
            // subclasses below getId also returns getClientIdentifier, so the event and the stored
            // row carry the same id.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(DATE_DEBUT, dateDebut);
                jsonObject.put(DATE_FIN, dateFin);
                jsonObject.put(getIdColName(), doc.getClientIdentifier());
                LMBAMEvent.notifyAmConditionUpdate(LMBAMEvent.AMEvent.LISTE, refAMCondition, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void manageConditionEvent(Long conditionID, JSONObject condition) {
            // Takes the id from the subclass column key and, when that is blank, from
            // ref_interne_client instead; both subclasses therefore accept payloads keyed either
            // way.
            String idClient = GetterUtil.getString(condition, getIdColName());

            String dateDebut = GetterUtil.getString(condition, DATE_DEBUT);
            String dateFin = GetterUtil.getString(condition, DATE_FIN);

            if(StringUtils.isBlank(idClient)){
                idClient = GetterUtil.getString(condition, "ref_interne_client");
            }

            // A row already present for this id and condition keeps its old dates; the incoming
            // window is written only when none exists.
            if(StringUtils.isNotBlank(idClient)){
                long countCond = QueryExecutor.getCountOf(getSqlTable(), getIdColName() + " = " + DatabaseUtils.sqlEscapeString(idClient) + " AND id_am_condition = " + conditionID);
                if(countCond == 0){
                    StringBuilder sb = new StringBuilder();
                    sb.append("INSERT INTO ");
                    sb.append(getSqlTable());
                    sb.append(" ('id_am_condition','").append(getIdColName()).append("','")
                            .append(DATE_DEBUT).append("','").append(DATE_FIN).append("')");
                    sb.append(" VALUES (");
                    sb.append(conditionID);
                    sb.append(", ").append(DatabaseUtils.sqlEscapeString(idClient));
                    sb.append(", ").append(DatabaseUtils.sqlEscapeString(dateDebut));
                    sb.append(", ").append(DatabaseUtils.sqlEscapeString(dateFin));
                    sb.append(")");
                    QueryExecutor.rawQuery(sb.toString());
                }
            }
        }

        /**
         * Column that stores the client identifier in the subclass table.
         */
        abstract String getIdColName();
        /**
         * Value of the document compared against that column and written on validation.
         */
        abstract String getId(LMDocument doc);
    }

    /**
     * Supplies the sale-header list for attribute-based checks by delegating to
     * AMVenteEntete.getListFromVente with the subclass's attribute.
     */
    public static abstract class AMConditionsCheckWithAttributVente extends AMConditionsCheck.AMConditionsCheckWithAttribut<AMVenteEntete> {
        @Override
        public List<AMVenteEntete> getListFromVente(LMDocument doc) {
            return AMVenteEntete.getListFromVente(doc, getAttribut());
        }
    }

    /**
     * Matches values of one client characteristic, identified by id_carac, against the sale-header
     * entries of the document carrying attribute CLIENT_CARAC.
     */
    public static class ConditionClientCarac extends AMConditionsCheckWithAttributVente {

        static final String SQL_TABLE = "am_conditions_types_client_caracs";
        static final String ID_CARAC = "id_carac";
        static final String VALUE = "value";

        @Override
        List<ContentValues> getContentValues(long paramId, JSONObject jsonObject) {
            List<ContentValues> contentValues = new ArrayList<>();
            // Creates one row per entry of the value array, repeating the single top-level
            // id_carac; example: {"id_carac":"5","value":["A","B"]} with paramId 2 yields (2, 5,
            // A) and (2, 5, B).
            JSONArray values = GetterUtil.getJsonArray(jsonObject, VALUE);

            for (int i = 0; i < values.length(); i++) {
                try {
                    ContentValues value = new ContentValues();
                    value.put("id_am_condition", paramId);
                    value.put(ID_CARAC, GetterUtil.getString(jsonObject, ID_CARAC));
                    value.put(VALUE, values.getString(i));
                    contentValues.add(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return contentValues;
        }

        /**
         * Column names and flags read by the parent AMConditionsCheckWithAttribut; this checker
         * stores id_carac and value and returns false for both useId and isNot.
         */
        @Override
        protected String getIdField() {
            return ID_CARAC;
        }

        @Override
        protected String getValueField() {
            return VALUE;
        }

        @Override
        protected boolean useId() {
            return false;
        }

        @Override
        protected boolean isNot() {
            return false;
        }

        @Override
        protected AMDoc.Attribut getAttribut() {
            return AMDoc.Attribut.CLIENT_CARAC;
        }

        /**
         * Returns raw SQL, not a ConditionResult; the subquery matches stored pairs against
         * am_vente_entete rows of attribute CLIENT_CARAC, then joins the document's own table
         * through its key name so only this document's entries count.
         */
        @Override
        protected String getRequestIn(LMDocument doc, String refAMCondition, List<Long> listIdAM) {

            StringBuilder sb = new StringBuilder();

            sb.append("(select count(*) from ")
                    .append(getSqlTable()).append(" amtcc ")
                    .append("JOIN am_vente_entete ave ON amtcc.id_carac = ave.id AND amtcc.value = valeur ")
                    .append("AND ave.attribut = '").append(getAttribut()).append("'")
                    .append(" JOIN ")
                    .append(doc.getSQLTable()).append(" cc ON ").append("ave.id_vente = cc.").append(doc.getKeyName())
                    .append(" WHERE amtcc.id_am_condition = amc.id_am_condition")
                    .append(") > 0");

            String strRequest = "SELECT CASE WHEN " + sb.toString() + " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition"
                    +  " FROM am_conditions amc"
                    +  " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(refAMCondition)
                    +  " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe"
                    +  " JOIN animations_marketing am ON amcg.id_am = am.id_am"
                    +  " WHERE am.id_am IN " + listIdAM.toString().replace("[", "(").replace("]", ")");

            return strRequest;
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        public boolean needCheck(LMDocument doc) {
            // Skips the check for documents without a client object.
            return doc.getClient() != null;
        }
    }

    /**
     * Tests loyalty-program membership; with isConditionAdherent true the client must be enrolled,
     * with false the client must have no active account.
     */
    public static class ConditionProgrammeFidelite extends AMConditionsCheck{

        public static final String SQL_TABLE = "am_conditions_types_clients_programme_fidelite";
        public static final String ID_PROGRAMME = "id_fid_programme";
        /**
         * Chooses which side of the membership test yields 'ok'.
         */
        boolean isConditionAdherent ;

        public ConditionProgrammeFidelite(boolean isConditionAdherent) {
            this.isConditionAdherent = isConditionAdherent;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refAMCondition, List<Long> listIdAm) {
            Client client = doc.getClient();
            // Stays " 0 ", hence 'ko' for every condition, when the client is neither an LMBClient
            // nor a GLClient, which includes a null client.
            String condition = " 0 ";
            if(client instanceof LMBClient){
                // For an LMBClient with an active account and an active main program, the adherent
                // variant checks the program key against the listed programs, while the
                // non-adherent variant keeps " 0 " and fails.
                if(client.hasActiveFidelityAccount() && ((LMBClient) client).getMainFidelityProgram().isActif()){
                    if(isConditionAdherent){
                        // Example: the main program key is 4 and condition 6 lists programs 4 and
                        // 9, so "4 IN (...)" holds and condition 6 yields 'ok'.
                        condition = ((LMBClient) doc.getClient()).getMainFidelityProgram().getKeyValue()+" IN (SELECT "+ID_PROGRAMME+" FROM "+SQL_TABLE+" WHERE id_am_condition = amc.id_am_condition)";
                    }
                }else{
                    // No active account or inactive program: the adherent variant fails and the
                    // non-adherent variant passes.
                    condition = isConditionAdherent ? " 0 " : " 1 ";
                }
            }else if(client instanceof GLClient){
                // For a GLClient the program list is ignored and only the account state is used:
                // active with adherent gives false XOR false... more exactly true XOR true is
                // false, giving " 1 " and 'ok'; active with non-adherent gives " 0 " and 'ko'.
                condition = (client.hasActiveFidelityAccount() && ((GLClient) client).getFideliteCompte().isActif()) ^ isConditionAdherent ? " 0 " : " 1 ";
            }

            // Apart from the LMB adherent case the condition is a constant, so every listed
            // condition of this type receives the same result.
            String strRequest = "SELECT CASE WHEN " + condition + " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition"
                    +  " FROM am_conditions amc"
                    +  " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(refAMCondition)
                    +  " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe"
                    +  " JOIN animations_marketing am ON amcg.id_am = am.id_am"
                    +  " WHERE am.id_am IN " + listIdAm.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(strRequest);
        }

        @Override
        List<ContentValues> getContentValues(long paramId, JSONObject jsonObject) {
            List<ContentValues> contentValues = new ArrayList<>();
            // Program ids are read from the id_fid_programme array and stored as strings, one row
            // per program.
            JSONArray values = GetterUtil.getJsonArray(jsonObject, ID_PROGRAMME);

            for (int i = 0; i < values.length(); i++) {
                try {
                    ContentValues value = new ContentValues();
                    value.put("id_am_condition", paramId);
                    value.put(ID_PROGRAMME, values.getString(i));
                    contentValues.add(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return contentValues;
        }

        @Override
        String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Passes or fails according to whether the client is a GLClient holding an active loyalty
     * account; the flag chooses which state is the passing one.
     */
    public static class ConditionClientFideliseGL extends AMConditionsCheck{

        boolean isConditionClientFidelise;

        public ConditionClientFideliseGL(boolean isConditionClientFidelise){
            this.isConditionClientFidelise = isConditionClientFidelise;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refAMCondition, List<Long> listIdAm) {
            Client client = doc.getClient();
            // Only a GL client with an active loyalty account counts as "fidélisé"
            boolean isFidelise = client instanceof GLClient
                    && ((GLClient) client).getFideliteCompte() != null
                    && ((GLClient) client).getFideliteCompte().isActif();

            // Example: an active account with isConditionClientFidelise true gives true XOR true =
            // false, so " 1 " and 'ok'; a non-GL client with the same flag gives true, so " 0 "
            // and 'ko'.
            String condition = isFidelise ^ isConditionClientFidelise ? " 0 " : " 1 ";
            String strRequest = "SELECT CASE WHEN " + condition + " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition"
                    +  " FROM am_conditions amc"
                    +  " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(refAMCondition)
                    +  " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe"
                    +  " JOIN animations_marketing am ON amcg.id_am = am.id_am"
                    +  " WHERE am.id_am IN " + listIdAm.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(strRequest);
        }
    }

    /**
     * Passes according to whether the document identifies a customer at all; the flag picks
     * identified or anonymous as the passing case.
     */
    public static class ConditionClientIdentification extends AMConditionsCheck{

        boolean isConditionClientIdentifie;

        ConditionClientIdentification(boolean isConditionClientIdentifie){
            this.isConditionClientIdentifie = isConditionClientIdentifie;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refAMCondition, List<Long> listIdAm) {

            // Any of a client object, a positive id or a non-empty reference counts as identified,
            // and the reference is read only when the first two fail. Example: none present with
            // the flag false gives false XOR false, so " 1 " and 'ok'.
            String conditionValue = (doc.getClient() != null || doc.getIdClient() > 0 || !doc.getContactRefInterne().isEmpty()) ^ isConditionClientIdentifie ? " 0 " : " 1 ";
            String strRequest = "SELECT CASE WHEN " + conditionValue + " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition"
                    +  " FROM am_conditions amc"
                    +  " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(refAMCondition)
                    +  " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe"
                    +  " JOIN animations_marketing am ON amcg.id_am = am.id_am"
                    +  " WHERE am.id_am IN " + listIdAm.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(strRequest);
        }
    }

    /**
     * Trigger counter keyed by the numeric client id, stored as text in id_client.
     */
    public static class ConditionClientCompteur extends AbstractConditionClientCompteur{
        static final String SQL_TABLE = "am_conditions_types_clients_compteur";
        static final String ID_CLIENT = "id_client";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        String getId(LMDocument doc) {
            // The numeric id becomes a string so the shared queries can quote it like a reference.
            return GetterUtil.getString(doc.getIdClient());
        }

        @Override
        String getIdColName() {
            return ID_CLIENT;
        }
    }

    /**
     * Trigger counter keyed by the document's internal contact reference.
     */
    public static class ConditionClientCompteurRefInterne extends AbstractConditionClientCompteur{
        static final String SQL_TABLE = "am_conditions_types_clients_compteur_ref_interne";
        static final String REF_INTERNE_CLIENT = "ref_interne_client";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        String getId(LMDocument doc) {
            return doc.getContactRefInterne();
        }

        @Override
        String getIdColName() {
            return REF_INTERNE_CLIENT;
        }
    }

    /**
     * Per-client counter with its own limit, keyed by internal reference; each row carries both
     * compteur and limite.
     */
    public static class ConditionClientCompteurRefInterneIndividuel extends AMConditionsCheck {

        public static final String SQL_TABLE = "am_conditions_types_clients_compteur_individuel_ref_interne";
        static final String REF_INTERNE_CLIENT = "ref_interne_client";
        static final String COMPTEUR = "compteur";
        static final String LIMITE = "limite";

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refAMCondition, List<Long> listIdAm) {
            String refInterne = doc.getContactRefInterne();

            // The inner join keeps only conditions that have a row for this reference, so a
            // condition without one returns no row at all instead of 'ko'. A limite of 0 means no
            // cap; example: compteur 2 and limite 3 give 'ok', while 3 and 3 give 'ko'.
            String strRequest = "SELECT CASE WHEN ( compteur < limite OR limite = 0 )  THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition"
                    +  " FROM am_conditions amc"
                    +  " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(refAMCondition)
                    +  " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe"
                    +  " JOIN animations_marketing am ON amcg.id_am = am.id_am"
                    +  " JOIN " + SQL_TABLE + " amcci ON amcci.id_am_condition = amc.id_am_condition AND amcci.ref_interne_client = " + DatabaseUtils.sqlEscapeString(refInterne)
                    +  " WHERE am.id_am IN " + listIdAm.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(strRequest);
        }

        @Override
        public boolean needCheck(LMDocument doc) {
            // Gated on a client object, although the query and the counter rows read the internal
            // reference.
            return doc.getClient() != null;
        }

        @Override
        List<ContentValues> getContentValues(long paramId, JSONObject jsonObject) {
            List<ContentValues> contentValues = new ArrayList<>();
            // Reads a clients array of objects, each giving ref_interne_client, compteur and
            // limite for one row.
            JSONArray clients = GetterUtil.getJsonArray(jsonObject, "clients");

            for (int i = 0; i < clients.length(); i++) {
                try {
                    JSONObject jsonClient = clients.getJSONObject(i);
                    ContentValues value = new ContentValues();
                    value.put("id_am_condition", paramId);
                    value.put(REF_INTERNE_CLIENT, GetterUtil.getString(jsonClient, REF_INTERNE_CLIENT));
                    value.put(COMPTEUR, GetterUtil.getInt(jsonClient, COMPTEUR));
                    value.put(LIMITE, GetterUtil.getInt(jsonClient, LIMITE));
                    contentValues.add(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return contentValues;
        }

        @Override
        public void onValidate(LMDocument doc, String refAMCondition, long insertedIndex) {
            String refInterne = doc.getContactRefInterne();
            // The log line is tagged with AMConditionsCheck.ConditionAmCompteurIndividuel as its
            // class.
            Log_Dev.am.d(AMConditionsCheck.ConditionAmCompteurIndividuel.class, "onValidate", "id am : " + insertedIndex);

            // Reads the current counter and limit; when no row exists both default to 0. Example:
            // a row (2, 3) is rewritten as (3, 3), while no row produces (1, 0).
            HashMap<String, Object> row = QueryExecutor.rawSelectOne("SELECT compteur , limite FROM " + SQL_TABLE + " WHERE id_am_condition =  "
                    + insertedIndex + " AND ref_interne_client = " + DatabaseUtils.sqlEscapeString(refInterne));
            Integer compteur = GetterUtil.getInt(row, COMPTEUR, 0);
            Integer limite = GetterUtil.getInt(row, LIMITE, 0);
            Integer nouveauCompteur = compteur.intValue() + 1;

            // The limit read above is written back because the whole row is rewritten; leaving it
            // out would store no limite.
            ContentValues values = new ContentValues();
            values.put("id_am_condition", insertedIndex);
            values.put(COMPTEUR, nouveauCompteur);
            values.put(REF_INTERNE_CLIENT, refInterne);
            values.put(LIMITE, limite);
            // 5 = replace on conflict
            DatabaseMaster.getInstance().insert(SQL_TABLE, null, values, 5);
        }

        @Override
        public void manageConditionEvent(Long conditionID, JSONObject condition) {
            // Applies an incoming counter: the value comes from the payload, and the limit keeps
            // whatever is stored locally, falling back to "0" when there is no row.
            String refInterne = GetterUtil.getString(condition, REF_INTERNE_CLIENT);
            String limite = QueryExecutor.rawSelectValue("SELECT limite FROM " + SQL_TABLE + " WHERE id_am_condition = "
                    + conditionID + " AND ref_interne_client = " + DatabaseUtils.sqlEscapeString(refInterne));

            ContentValues values = new ContentValues();
            values.put("id_am_condition", conditionID);
            values.put(COMPTEUR, GetterUtil.getInt(condition, COMPTEUR));
            values.put(REF_INTERNE_CLIENT, refInterne);
            values.put(LIMITE, StringUtils.isBlank(limite) ? "0" : limite);
            // 5 = replace on conflict
            DatabaseMaster.getInstance().insert(SQL_TABLE, null, values, 5);
        }

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }
    }

    /**
     * Shared trigger counter checked against the per-condition maximum; subclasses pick the table,
     * the id column and the id value.
     */
    public static abstract class AbstractConditionClientCompteur extends AMConditionsCheck {

        static final String COMPTEUR = "compteur";
        static final String COMPTEUR_MAX_KEY = "compteur_declenchement_client_max";

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refAMCondition, List<Long> listIdAm) {

            StringBuilder sb = new StringBuilder();
            // The condition passes when the limit in params exceeds the stored counter, when the
            // limit is 0, or when this client has no counter row yet. Example: limit 3 with
            // counter 2 gives 'ok', counter 3 gives 'ko', no row gives 'ok'.
            sb.append(castParamsAs("INTEGER")).append(" > CAST ((SELECT amctcc.").append(COMPTEUR).append(" FROM ").append(getSqlTable()).append(" amctcc")
                    .append(" WHERE ")
                    .append("amctcc.").append(getIdColName()).append(" = ").append(DatabaseUtils.sqlEscapeString(getId(doc)))
                    .append(" AND amctcc.id_am_condition")
                    .append(" = ")
                    .append("amc.id_am_condition")
                    .append(") AS INTEGER) ");
            sb.append(" OR ");
            // A limit of 0 stands for an unlimited condition, so every client passes it.
            sb.append(castParamsAs("INTEGER")).append(" = 0 ");
            sb.append(" OR ");
            // Without this branch a client with no row would compare the limit against a NULL
            // counter, and that comparison does not make the CASE true.
            sb.append("(SELECT count(*) FROM ").append(getSqlTable()).append(" amctcc")
                    .append(" WHERE ")
                    .append("amctcc.").append(getIdColName()).append(" = ").append(DatabaseUtils.sqlEscapeString(getId(doc)))
                    .append(" AND amctcc.id_am_condition")
                    .append(" = ")
                    .append("amc.id_am_condition")
                    .append(")").append(" = ").append("0");
            String conditionValue = "( " + sb.toString() + ")";

            String strRequest = "SELECT CASE WHEN " + conditionValue + " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition"
                    + " FROM am_conditions amc"
                    + " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type"
                    + " AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(refAMCondition)
                    + " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe"
                    + " JOIN animations_marketing am ON amcg.id_am = am.id_am"
                    + " WHERE am.id_am IN " + listIdAm.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(strRequest);
        }

        @Override
        public boolean needCheck(LMDocument doc) {
            return doc.getClient() != null;
        }

        @Override
        List<ContentValues> getContentValues(long paramId, JSONObject jsonObject) {
            List<ContentValues> contentValues = new ArrayList<>();
            // Each element is an object giving the id, taken from id_contact when present, and the
            // starting counter value.
            JSONArray values = GetterUtil.getJsonArray(jsonObject, "id_contact");

            for (int i = 0; i < values.length(); i++) {
                ContentValues value = new ContentValues();
                try {
                    JSONObject object = values.getJSONObject(i);
                    value.put("id_am_condition", paramId);
                    value.put(getIdColName(), GetterUtil.getString(object, object.has("id_contact") ? "id_contact" : getIdColName()));
                    value.put(COMPTEUR, GetterUtil.getInt(object, COMPTEUR));
                    contentValues.add(value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Stores compteur_declenchement_client_max as the condition's params, which
            // writeCondition compares with the counters; this update runs even when the array is
            // empty.
            QueryExecutor.rawQuery("UPDATE am_conditions SET params = " + GetterUtil.getString(jsonObject, COMPTEUR_MAX_KEY) + " WHERE id_am_condition = " + paramId);

            return contentValues;
        }

        @Override
        public void onValidate(LMDocument doc, String refAMCondition, long insertedIndex) {

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ").append(COMPTEUR).append(" FROM ").append(getSqlTable()).append(" WHERE ").append(getIdColName()).append(" = ").append(DatabaseUtils.sqlEscapeString(getId(doc)));
            // Reads the current counter for this id and condition before deciding between UPDATE
            // and INSERT.
            int compteur = GetterUtil.getInt(QueryExecutor.rawSelectValue(sb.toString()+ " AND id_am_condition =  " + insertedIndex));

            // Both branches add one to the value read; example: a stored counter of 2 is updated
            // to 3, and a new row is inserted with the incremented value.
            if(QueryExecutor.getCountOf(getSqlTable(), getIdColName() + " = " + DatabaseUtils.sqlEscapeString(getId(doc)) + " AND id_am_condition = " + insertedIndex) > 0){
                compteur++;
                sb.setLength(0);
                sb.append("UPDATE ").append(getSqlTable()).append(" SET ").append(COMPTEUR).append(" = ").append(compteur);
                sb.append(" WHERE id_am_condition = ").append(insertedIndex);
                sb.append(" AND ").append(getIdColName()).append(" = ").append(DatabaseUtils.sqlEscapeString(getId(doc)));
                QueryExecutor.rawQuery(sb.toString());
            }else{
                compteur++;
                sb.setLength(0);
                sb.append("INSERT INTO ").append(getSqlTable()).append(" ('id_am_condition','").append(getIdColName()).append("','").append(COMPTEUR).append("') VALUES");
                sb.append(" (").append(insertedIndex);
                sb.append(", ").append(DatabaseUtils.sqlEscapeString(getId(doc)));
                sb.append(", ").append(compteur).append(")");
                QueryExecutor.rawQuery(sb.toString());
            }

            Log_Dev.am.d(AbstractConditionClientCompteur.class, "onValidate", "Incrémentation du compteur pour la condition : "+insertedIndex+", nouvelle valeur : "+compteur);

            // The COMPTEUR event carries the id under the column name and the new value, which are
            // the keys manageConditionEvent reads.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(getIdColName(), getId(doc));
                jsonObject.put(COMPTEUR, compteur);
                LMBAMEvent.notifyAmConditionUpdate(LMBAMEvent.AMEvent.COMPTEUR, refAMCondition, jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void manageConditionEvent(Long conditionID, JSONObject condition) {
            // Sets the counter to the received value instead of incrementing it, so applying the
            // same event twice leaves the same number.
            String id = GetterUtil.getString(condition, getIdColName());
            int compteur = GetterUtil.getInt(condition, COMPTEUR);

            StringBuilder sb = new StringBuilder();
            sb.append("SELECT id FROM ").append(getSqlTable()).append(" WHERE ").append(getIdColName()).append(" = ").append(DatabaseUtils.sqlEscapeString(id)).append(" AND id_am_condition = ").append(conditionID);
            // Finds the existing row by its id column; a result above 0 means the row exists and
            // is updated in place by that id.
            Long idEvent = QueryExecutor.rawSelectLong(sb.toString());

            if (idEvent > 0){
                sb.setLength(0);
                sb.append("UPDATE ").append(getSqlTable()).append(" SET ").append(COMPTEUR).append(" = ").append(compteur);
                sb.append(" WHERE id = ").append(idEvent);
                QueryExecutor.rawQuery(sb.toString());
            }else{
                sb.setLength(0);
                sb.append("INSERT INTO ").append(getSqlTable()).append(" ('id_am_condition','").append(getIdColName()).append("','").append(COMPTEUR).append("') VALUES");
                sb.append(" (").append(conditionID);
                sb.append(", ").append(DatabaseUtils.sqlEscapeString(id));
                sb.append(", ").append(compteur).append(")");
                QueryExecutor.rawQuery(sb.toString());
            }
        }

        /**
         * Column holding the client identifier in the subclass table.
         */
        abstract String getIdColName();
        /**
         * Document value compared against that column and written into counter rows.
         */
        abstract String getId(LMDocument doc);
    }

    /**
     * Date-window check keyed by the document's client identifier in column id_client.
     */
    public static class ConditionClientPeriode extends AbstractConditionClientPeriode{

        public static final String SQL_TABLE = "am_conditions_types_clients_periode";
        static final String ID_CLIENT = "id_client";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        String getIdColName() {
            return ID_CLIENT;
        }

        @Override
        String getId(LMDocument doc) {
            return doc.getClientIdentifier();
        }
    }

    /**
     * Date-window check stored in column ref_interne; incoming events may still use the
     * ref_interne_client key, which the parent reads as a fallback.
     */
    public static class ConditionClientPeriodeRefInterne extends AbstractConditionClientPeriode{

        static final String SQL_TABLE = "am_conditions_types_clients_periode_ref_interne";
        /**
         * The column name is ref_interne, unlike the ref_interne_client column used by the other
         * reference tables in this class.
         */
        static final String REF_INTERNE_CLIENT = "ref_interne";

        @Override
        public String getSqlTable() {
            return SQL_TABLE;
        }

        @Override
        String getIdColName() {
            return REF_INTERNE_CLIENT;
        }

        @Override
        String getId(LMDocument doc) {
            // Returns getClientIdentifier, the same value the id_client variant uses.
            return doc.getClientIdentifier();
        }
    }

    /**
     * Passes when the chosen contact field of the document's client is missing.
     */
    public static class ConditionChampsIncomplet extends AMConditionsCheck{

        enum Field {
            ADRESSE,
            TELEPHONE,
            MAIL
        }

        /**
         * Field whose emptiness is tested; all three enum values are handled in writeCondition.
         */
        private Field field;

        ConditionChampsIncomplet(Field field){
            this.field = field;
        }

        @Override
        public CheckActiveAMProcess.ConditionResult writeCondition(LMDocument doc, String refAMCondition, List<Long> listIdAm) {
            Client client = doc.getClient();
            // The default is never used for the three defined fields, because each case sets the
            // condition.
            String condition = " 0 ";
            switch (field){
                case MAIL:
                    condition = StringUtils.isBlank(client.getMail()) ? " 1 " : " 0 ";
                    break;

                case ADRESSE:
                    // The address counts as incomplete when street, postal code or city is blank,
                    // or when the country id is negative; example: a full address with id_pays -1
                    // gives " 1 " and 'ok'.
                    condition = (StringUtils.isBlank(client.getAdresse()) || StringUtils.isBlank(client.getCp()) || StringUtils.isBlank(client.getVille()) || client.getId_pays() < 0) ? " 1 " : " 0 ";
                    break;

                case TELEPHONE:
                    condition = StringUtils.isBlank(client.getTel1()) ? " 1 " : " 0 ";
                    break;
            }

            String strRequest = "SELECT CASE WHEN " + condition + " THEN " + DatabaseUtils.sqlEscapeString("ok") + " ELSE " + DatabaseUtils.sqlEscapeString("ko") + " END AS result, amc.id_am_condition"
                        +  " FROM am_conditions amc"
                        +  " JOIN am_conditions_types amct ON amc.id_am_condition_type = amct.id_am_condition_type AND amct.ref_am_condition_type = " + DatabaseUtils.sqlEscapeString(refAMCondition)
                        +  " JOIN am_conditions_groupes amcg ON amc.id_am_condition_groupe = amcg.id_am_condition_groupe"
                        +  " JOIN animations_marketing am ON amcg.id_am = am.id_am"
                        +  " WHERE am.id_am IN " + listIdAm.toString().replace("[", "(").replace("]", ")");

            return CheckActiveAMProcess.endConditionCheck(strRequest);
        }

        @Override
        public boolean needCheck(LMDocument doc) {
            // The client is dereferenced in writeCondition, so the check needs a client object
            // plus either a positive id or a non-blank reference.
            return doc.getClient() != null && (doc.getIdClient() > 0 || StringUtils.isNotBlank(doc.getContactRefInterne()));
        }
    }
}
