/*
 * Maps one row of the catalogue_liaisons_types table, keyed by id_article_liaison_type with lib
 * and ordre columns, onto the LMBMetaModel base, which holds the values and does the parcel work.
 * The overrides only supply what the base and its callers ask for: the table, the key, the column
 * list, the event model name and the reference type.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public class CatalogueLiaisonType extends LMBMetaModel implements Parcelable {

    public static final String PRIMARY = "id_article_liaison_type";
    public static final String SQL_TABLE = "catalogue_liaisons_types";
    public static final String LIB = "lib";
    public static final String ORDRE = "ordre";


    /**
     * Android rebuilds instances through this creator, which goes through the private Parcel
     * constructor so that reading stays in the base class.
     */
    public static final Creator<CatalogueLiaisonType> CREATOR = new Creator<CatalogueLiaisonType>() {
        @Override
        public CatalogueLiaisonType createFromParcel(Parcel in) {
            return new CatalogueLiaisonType(in);
        }

        @Override
        public CatalogueLiaisonType[] newArray(int size) {
            return new CatalogueLiaisonType[size];
        }
    };

    public CatalogueLiaisonType(HashMap<String, Object> metaModel) {
        super(metaModel);
    }

    public CatalogueLiaisonType() {
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, LIB, ORDRE};
    }

    @Override
    public String getEvtModelName() {
        return "catalogue_liaisons_type";
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getIdRefType() {
        return 71;
    }

    /**
     * There are no extra event parameters, so each call returns a new empty map.
     */
    @Override
    public Map<String, Object> getParams() {
        return new HashMap<>(0);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private CatalogueLiaisonType(Parcel in) {
        super(in);
    }
}
