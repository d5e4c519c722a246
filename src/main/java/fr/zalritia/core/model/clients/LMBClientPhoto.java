/*
 * Models a client photo row of the clients_photos table on LMBMetaModel's shared column-to-value
 * store, with the id_client_photo key and the event name client_img. Only the fichier column is
 * declared for persistence, while getParams hands over every stored value. Parcelling passes
 * straight through to the parent, so CREATOR and the private Parcel constructor restore the same
 * data.
 */
package fr.zalritia.core.model.clients;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.HashMap;
import java.util.Map;

public class LMBClientPhoto extends LMBMetaModel implements Parcelable {

    public static final String PRIMARY = "id_client_photo";
    public static final String SQL_TABLE = "clients_photos";
    public static final String FICHIER = "fichier";
    public static final String IMAGE = "image";
    public static final String EVT_MODEL_NAME = "client_img";

    public LMBClientPhoto(HashMap<String, Object> datas) {
        super(datas);
    }

    public LMBClientPhoto() {
        super();
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public Map<String, Object> getParams() {
        return getAllDatas();
    }

    /**
     * Only fichier is listed as a stored column; the key is not part of the list.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{
                FICHIER
        };
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    /**
     * ********************************************************************************************
     * *****************************************PARCELABLE*****************************************
     * ********************************************************************************************
     */

    public static final Creator<LMBClientPhoto> CREATOR = new Creator<LMBClientPhoto>() {
        @Override
        public LMBClientPhoto createFromParcel(Parcel in) {
            return new LMBClientPhoto(in);
        }

        @Override
        public LMBClientPhoto[] newArray(int size) {
            return new LMBClientPhoto[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Used only through CREATOR; all state comes back through the parent's Parcel constructor.
     */
    private LMBClientPhoto(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
