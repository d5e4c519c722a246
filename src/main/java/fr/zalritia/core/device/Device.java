/*
 * Base of the till's peripherals, which keep all their state in one JSON object. The
 * identification setters and getters read and write two keys of that object. save stores the whole
 * JSON as text, in a row keyed by the subclass's uuid, in the table given by getSqlTable.
 */
package fr.zalritia.core.device;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.tpe.utils.Utils;

/**
 * Périphérique de la caisse décrit par un JSON ; porte son identification (valeur et type) et
 * s'enregistre, sous son uuid, dans la table des périphériques (colonnes uuid, json).
 */
public abstract class Device implements WithIdentification {

    public static final String IDENTIFICATION = "device_identification";
    public static final String IDENTIFICATION_TYPE = "device_identification_type";

    protected JSONObject json;

    public Device() {
        this(new JSONObject());
    }

    public Device(JSONObject json) {
        // A null JSON starts the device with an empty object, so json is never null.
        this.json = json == null ? new JSONObject() : Utils.JSONUtils.copy(json);
    }

    public abstract String getUuid();

    public abstract long getIdObject();

    public abstract String getLabel();

    public String getDeviceName() {
        return getLabel();
    }

    @Override
    public void setIdentification(DeviceIdentification identification) {
        Utils.JSONUtils.put(json, IDENTIFICATION, identification == null ? null : identification.toString());
    }

    @Override
    public void setIdentificationType(DeviceIdentification.DeviceIdentificationType type) {
        Utils.JSONUtils.put(json, IDENTIFICATION_TYPE, type == null ? null : type.name());
    }

    @Override
    public String getIdentification() {
        // isNull is true both for a missing key and for an explicit JSON null, so either gives
        // null rather than the text "null".
        return json.isNull(IDENTIFICATION) ? null : json.optString(IDENTIFICATION, null);
    }

    @Override
    public String getIdentificationValue() {
        return getIdentification();
    }

    @Override
    public DeviceIdentification.DeviceIdentificationType getIdentificationType() {
        try {
            // getString throws when the key is missing, and valueOf throws when the stored name
            // matches no constant; both give UNKNOWN.
            return DeviceIdentification.DeviceIdentificationType.valueOf(json.getString(IDENTIFICATION_TYPE));
        } catch (Exception e) {
            return DeviceIdentification.DeviceIdentificationType.UNKNOWN;
        }
    }

    public JSONObject toJSONObject() {
        return Utils.JSONUtils.copy(json);
    }

    /** Table où le périphérique est enregistré. */
    protected String getSqlTable() {
        // Subclasses may override this to be stored in another table with the same uuid and json
        // columns.
        return "peripheriques_tpe";
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("uuid", getUuid());
        values.put("json", toJSONObject().toString());
        SQLiteDatabase db = DatabaseMaster.getInstance().getDatabase();
        if (db != null) {
            // With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted
            // before the insert. With no open database, the save is skipped and no error is
            // raised.
            db.insertWithOnConflict(getSqlTable(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }
}
