/*
 * Model for rows of articles_favoris, with two columns, id_article and ordre; storage and parcel
 * handling come from LMBMetaModel. The row has no key: the key name is empty, the key value is -1,
 * and setKeyValue ignores its argument. Its event model name and ref are empty strings.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LMBFavoris extends LMBMetaModel {

    public static final String ID_ARTICLE = "id_article";
    public static final String ORDRE = "ordre";

    public final static String SQL_TABLE = "articles_favoris";

    public static final Parcelable.Creator<LMBFavoris> CREATOR = new Parcelable.Creator<LMBFavoris>() {
        public LMBFavoris createFromParcel(Parcel source) {
            return new LMBFavoris( source );
        }

        public LMBFavoris[] newArray(int size) {
            return new LMBFavoris[size];
        }
    };

    public LMBFavoris(){}

    private LMBFavoris(Parcel source){
        super(source);
    }

    @Override
    public String[] getDBModel() {
        // Column order used for the database model: article id, then position.
        List<String> ret = new ArrayList<>();
        ret.add(ID_ARTICLE);
        ret.add(ORDRE);
        return ret.toArray(new String[0]);
    }

    @Override
    public Map<String, Object> getParams() {
        // Sends everything held in the base data map as parameters, not just the two declared
        // columns.
        return getAllDatas();
    }

    @Override
    public String getRefLmb() {
        return "";
    }

    @Override
    public int getIdRefType() {
        return -1;
    }

    @Override
    public String getKeyName() {
        return "";
    }

    @Override
    public long getKeyValue() {
        return -1;
    }

    @Override
    public void setKeyValue(long value) {

    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public String getEvtModelName() {
        return "";
    }
}
