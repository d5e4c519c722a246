/*
 * Models a stock location row from the stocks table: label, abbreviation, address, CP and city
 * fields, country and state ids, and an active flag. Its params are the model's full data map, it
 * reports a fixed reference type and an empty event model name, and Parcel handling is left to the
 * base model.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.Map;

public class LMBStock extends LMBMetaModel {

    public final static String SQL_TABLE = "stocks";

    public static final String PRIMARY = "id_stock";
    public final static String LIB = "lib";
    public final static String ABREV = "abrev";
    public final static String ADRESSE = "adresse";
    public final static String CP = "cp";
    public final static String VILLE = "ville";
    public final static String ID_PAYS = "id_pays";
    public final static String ID_ETAT = "id_etat";
    public final static String ACTIF = "actif";

    public LMBStock() {}

    @Override
    public String getEvtModelName() {
        // An empty string is returned rather than a model name.
        return "";
    }

    @Override
    public int getIdRefType() {
        return 16;
    }

    public String getLib(){
        return getDataAsString(LIB);
    }

    public String getAdresse(){
        return getDataAsString(ADRESSE);
    }

    public String getCp(){
        return getDataAsString(CP);
    }

    public String getVille(){
        return getDataAsString(VILLE);
    }

    public long getIdPays(){
        return getDataAsLong(ID_PAYS);
    }

    public long getIdEtat(){
        return getDataAsLong(ID_ETAT);
    }

    /**
     * Only a stored value of exactly 1 counts as active; 0, a missing value or any other number
     * reads as inactive.
     */
    public boolean isActif(){ return getDataAsLong(ACTIF) == 1;}

    @Override
    public String[] getDBModel() {
        return new String[] {
                PRIMARY,
                LIB,
                ABREV,
                ADRESSE,
                CP,
                VILLE,
                ID_PAYS,
                ID_ETAT,
                ACTIF
        };
    }

    public String toString() {
        return getDataAsString(LIB);
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public Map<String, Object> getParams() {
        // Unlike LMBAvisArticle.getParams, no new map is built; the result of getAllDatas is
        // handed back as is.
        return getAllDatas();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Private, so Parcel rebuilding goes only through CREATOR below.
     */
    private LMBStock(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LMBStock> CREATOR = new Parcelable.Creator<LMBStock>() {
        @Override
        public LMBStock createFromParcel(Parcel source) {
            return new LMBStock(source);
        }

        @Override
        public LMBStock[] newArray(int size) {
            return new LMBStock[size];
        }
    };
}
