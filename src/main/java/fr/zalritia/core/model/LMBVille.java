/*
 * Model for city rows of the villes table, holding country id, postal code and label. It reports
 * no event model name and returns an empty params map, so it contributes nothing to event
 * payloads, while getDBModel still lists its three columns. toString returns the label, so
 * anything that renders the object through toString shows the city name.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class LMBVille extends LMBMetaModel {

    public static final String SQL_TABLE = "villes";
    public static final String PRIMARY = "id_ville";

    public static final String ID_PAYS = "id_pays";
    public static final String CODE_POSTAL = "code_postal";
    public static final String LIB = "lib";

    public LMBVille(HashMap<String, Object> params) {
        super(params);
    }
    public LMBVille(){
        super();
    }

    /**
     * Always empty, whatever data the instance holds.
     */
    @Override
    public Map<String, Object> getParams() {
        return new HashMap<>(0);
    }

    @Override
    public String toString() {
        return getDataAsString(LIB);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                ID_PAYS
                , CODE_POSTAL
                , LIB
        };
    }

    /**
     * Android Parcelable creator, rebuilding instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<LMBVille> CREATOR = new Parcelable.Creator<LMBVille>() {
        @Override
        public LMBVille createFromParcel(Parcel in) {
            return new LMBVille(in);
        }

        @Override
        public LMBVille[] newArray(int size) {
            return new LMBVille[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private LMBVille(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
