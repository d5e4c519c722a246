/*
 * Builds one row for the esb_emission_queue table that carries a JSON message describing a create,
 * update, delete or custom event. The constructor copies the active profile, the EDI parameter
 * map, the function name and the object reference from an LMBEventMaker. getContentValues later
 * serialises those fields through generateJSONMessage and adds timestamps. The key accessors and
 * save/update/delete callbacks do nothing, so this object never tracks the row id it was stored
 * under. A static counter shared by all instances supplies the id_message value.
 */
package fr.zalritia.core.model;

import android.content.ContentValues;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.json.parcelable.JSONObjectParcelable;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraSelect;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBEvent implements LMBCrud {

    public enum Error {
        UNKNOWN(0), INVALID_JSON(2);
        public int code;

        Error(int pCode){
            code = pCode;
        }
    }

    public enum Type {
        CREATE, UPDATE, DELETE, CUSTOM;
    }

    public static final String SQL_TABLE = "esb_emission_queue";
    public static final String PRIMARY = "id";
    public static final String ID_OBJET_RC  = "id_objet_rc";
    public static final String REF_TYPE_MSG = "ref_msg_type";
    public static final String MESSAGE      = "message";
    public static final String DATE_CREATED = "date_creation";
    public static final String DATE_SENT    = "date_envoi";

    private static final String ID_EDI_CANAL = "id_edi_canal";
    private static final String NOM_FONCTION = "nom_fonction";
    private static final String ID_MESSAGE   = "id_message";

    /**
     * Maps each event type to the suffix appended to the model name; CUSTOM maps to null, which
     * makes computeNomFonction return the bare model name.
     */
    private static final Map<Type, String> TYPES = new HashMap<Type, String>(){{
        put(Type.CREATE, "create");
        put(Type.UPDATE, "update");
        put(Type.DELETE, "delete");
        put(Type.CUSTOM, null);
    }};

    private static final String EVT_CREATE = "create";
    private static final String EVT_UPDATE = "update";
    private static final String EVT_DELETE = "delete";

    /**
     * Shared by every instance and seeded once with the clock in milliseconds when the class
     * loads. Each generateJSONMessage call uses one value, so two getContentValues calls on the
     * same event produce different id_message values.
     */
    private static long ID = System.currentTimeMillis();

    private RoverCashProfile profile;

    private String nom_fonction;
    private String idObjetRc;
    private Map<String, Object> params;

    private static final SimpleDateFormat dateFormat;

    static {
        dateFormat = LMBDateFormatters.getFormatterForRequest();
    }

    /**
     * The profile is captured here, so the channel id written later comes from whichever profile
     * was active at construction, even if another profile is active by then.
     */
    public LMBEvent(Type type, LMBEventMaker maker){
        profile = ProfileHolder.getActive();

        params = maker.getMapForEDI();
        nom_fonction = computeNomFonction(type, maker);
        idObjetRc = maker.getRefLmb();
    }

    /**
     * Example: with a model name of "fournisseur", UPDATE gives "fournisseur.update" and CUSTOM
     * gives "fournisseur".
     */
    public static String computeNomFonction(Type type, LMBEventMaker maker){
        if(TYPES.get(type) != null){
            return maker.getEvtModelName() + "." + TYPES.get(type);
        }
        return maker.getEvtModelName();
    }

    /**
     * Same naming rule as the maker-based overload, for callers that only have the model name.
     */
    public static String computeNomFonction(Type type, String nomModel){
        if(TYPES.get(type) != null){
            return nomModel + "." + TYPES.get(type);
        }
        return nomModel;
    }

    /**
     * Writes the three header keys first and then copies every parameter. JSONObject.put replaces
     * existing keys, so a parameter named id_edi_canal, nom_fonction or id_message overrides the
     * header value.
     */
    public String generateJSONMessage() throws JSONException {
        JSONObject jo = new JSONObjectParcelable();
        jo.put(ID_EDI_CANAL, profile.getIdCanal());
        jo.put(NOM_FONCTION, nom_fonction);
        // Post-increment: this message gets the current counter value and the next call gets the
        // value plus one.
        jo.put(ID_MESSAGE, ID++);
        if(params.isEmpty()){
            return jo.toString();
        }

        for(String key : params.keySet()){
            jo.put(key, params.get(key));
        }
        return jo.toString();
    }

    public String getNom_fonction() {
        return nom_fonction;
    }

    @Override
    public String getKeyName() {
        return null;
    }

    @Override
    public long getKeyValue() {
        return 0;
    }

    @Override
    public void setKeyValue(long id) {

    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[0];
    }

    @Override
    public List<LMBExtraSelect> getExtraSelects() {
        return new ArrayList<>(0);
    }

    @Override
    public List<LMBExtraInsert> getExtraInserts() {
        return new ArrayList<>(0);
    }

    @Override
    public List<LMBExtraUpdate> getExtraUpdates() {
        return new ArrayList<>(0);
    }

    @Override
    public List<LMBExtraDelete> getExtraDeletes() {
        return new ArrayList<>(0);
    }

    /**
     * Returns null instead of throwing when the JSON cannot be built, so callers must check for
     * null before inserting. No id column is set here.
     */
    @Override
    public ContentValues getContentValues() {
        Calendar calendar = Calendar.getInstance();
        Date ld = calendar.getTime();
        // The formatter is a single static instance from LMBDateFormatters, shared by every event.
        String date = dateFormat.format(ld);
        ContentValues values = new ContentValues(5);
        try {
            values.put(MESSAGE, generateJSONMessage());
            values.put(REF_TYPE_MSG, nom_fonction);
            values.put(DATE_CREATED, date);
            // The send date is stored as an empty string rather than left absent.
            values.put(DATE_SENT, "");
        } catch (JSONException e) {
            return null;
        }
        return values;
    }

    @Override
    public void onSaved(long newID) {

    }

    @Override
    public void onUpdated(boolean succeed) {

    }

    @Override
    public void onDeleted() {

    }
}
