/*
 * Carries a log dump as an event-only model. It declares no SQL table and an empty column list, so
 * its values live only in the base LMBMetaModel data. They leave the object through getParams
 * under the dump_logs event name, and parcel work is left to the base class.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class LMBDumpLogs extends LMBMetaModel implements Parcelable {
    /**
     * This is the event model name sent along with the payload that getParams builds.
     */
    public static final String EVT_MODEL_NAME = "dump_logs";

    public static final String TYPE = "type";
    public static final String TYPE_EVENT_INVALID_JSON = "event_invalid_json";
    public static final String TYPE_DATABASE = "database";
    public static final String TYPE_INGENICO = "ingenico";
    public static final String TYPE_TABLET = "tablet";
    public static final String TYPE_TABLET_FILE_INDEX = "type_tablet_file_index";
    public static final String TYPE_TABLET_MAX_FILES = "max_files";
    public static final String DATETIME = "datetime";
    public static final String CONTENT = "content";

    public static final Parcelable.Creator<LMBDumpLogs> CREATOR = new Parcelable.Creator<LMBDumpLogs>() {
        @Override
        public LMBDumpLogs createFromParcel(Parcel in) {
            return new LMBDumpLogs(in);
        }

        @Override
        public LMBDumpLogs[] newArray(int size) {
            return new LMBDumpLogs[size];
        }
    };

    public LMBDumpLogs() {
    }

    /**
     * Builds the event payload from four stored values: type, datetime and content as strings, and
     * the tablet file index as an int. Each value is read through the base getters on every call,
     * so the map reflects the current data.
     */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> data = new HashMap<>(4);
        data.put(TYPE, getDataAsString(TYPE));
        data.put(TYPE_TABLET_FILE_INDEX, getDataAsInt(TYPE_TABLET_FILE_INDEX));
        data.put(DATETIME, getDataAsString(DATETIME));
        data.put(CONTENT, getDataAsString(CONTENT));
        return data;
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public String getSQLTable() {
        return "";
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private LMBDumpLogs(Parcel in) {
        super(in);
    }

    @Override
    public String[] getDBModel() {
        return new String[0];
    }
}
