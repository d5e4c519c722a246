/*
 * Records a terminal opening or closing event as a row in tpv_openclose_events. create chooses the
 * event kind from the CAISSE_STATE variable and stamps the current date and seller. It then
 * gathers the uuids of drawer deposits, withdrawals and controls of the same kind recorded after
 * the previous event's date. Those uuids are stored as JSON in params, and the row is saved and
 * sent.
 */
package fr.zalritia.core.model.terminalCaisse;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.DetailObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminalCaisseEvent extends LMBMetaModel {

    public static final String SQL_TABLE = "tpv_openclose_events";
    private static final String PRIMARY = "id_tpv_event";

    public static final String DATE = "date";
    public static final String ID_VENDEUR = "id_vendeur";
    public static final String REF_TYPE_EVENT = "ref_type_event";

    public static final String PARAMS = "params";

    @Override
    public String getEvtModelName() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{DATE, ID_VENDEUR, REF_TYPE_EVENT, PARAMS};
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    public static final void create(){
        TerminalState terminalState;
        // matches requires the whole value to be exactly "1" for an opening event; any other
        // value, including "0" or "10", records a closing.
        if(RoverCashVariableInstance.CAISSE_STATE.get().matches("1") ){
            terminalState = TerminalState.ouverture;
        }else{
            terminalState = TerminalState.fermeture;
        }

        TerminalCaisseEvent e = new TerminalCaisseEvent();
        e.setData(DATE, LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));
        e.setData(ID_VENDEUR, VendeurHolder.getCurrentId());
        e.setData(REF_TYPE_EVENT, terminalState.name());
        List<String> uuids = new ArrayList<>();
        // Runs before the new event is saved, so the highest id is the previous event. When no
        // previous event exists the date is blank, no operations are collected, and the details
        // hold an empty uuid list.
        String lastDate = QueryExecutor.rawSelectValue("SELECT "+DATE+" FROM "+SQL_TABLE+" ORDER BY "+PRIMARY+" DESC limit 1");
        if(StringUtils.isNoneBlank(lastDate)) {
            uuids.addAll(getOperations("tiroir_caisses_apports", "uuid_tiroir_caisse_apport", "apport_type", "apport", "date", lastDate, terminalState));
            uuids.addAll(getOperations("tiroir_caisses_prelevements", "uuid_tiroir_caisse_prelevement", "prelevement_type", "prelevement", "date", lastDate, terminalState));
            uuids.addAll(getOperations("tiroir_caisses_controles", new TiroirCaisseControle().getUuidCol(), "type_controle", "controle", "date_controle", lastDate, terminalState));
        }

        JSONObject params = new JSONObject();
        // If building the JSON fails the error is only printed, and the event is still saved with
        // params lacking the operation details.
        try {
            params.put("details_operations_tc", new DetaisOperationObject(uuids).toJson());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        e.setData(PARAMS, params);
        e.saveAndSend();
    }

    /**
     * Builds a query for rows whose date column is strictly later than lastDate, both compared
     * through Datetime, and whose type column contains the state name anywhere. For fermeture on
     * withdrawals this gives: WHERE Datetime('<lastDate>') < Datetime(date) AND prelevement_type
     * like '%fermeture%'. The values are concatenated straight into the SQL text.
     */
    private static List<String> getOperations(String SQL_TABLE, String identifierCol, String underscoreTypeCol, String type, String dateCol, String lastDate, TerminalState etat) {
        String uuidQuery = "SELECT " + identifierCol + " FROM " + SQL_TABLE;
        uuidQuery += " WHERE Datetime('" + lastDate + "') < Datetime(" + dateCol + ") AND " + underscoreTypeCol + " like '%";
        uuidQuery += etat.name()+ "%'";

        return QueryExecutor.rawSelectValues(uuidQuery);
    }

    enum TerminalState{
        ouverture,
        fermeture
    }

    /**
     * Adds the collected uuids under uuid_operations to the JSON produced by DetailObject.toJson,
     * and reports format version 1.
     */
    private static class DetaisOperationObject extends DetailObject{
        JSONArray operationUuids;

        public DetaisOperationObject(List<String> uuids) {
            operationUuids = new JSONArray(uuids);
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = super.toJson();
            try {
                json.put("uuid_operations", operationUuids);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        protected int getCurrentVersion() {
            return 1;
        }
    }
}
