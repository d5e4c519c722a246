/*
 * Maps a row of the civilites table (abrev, lib, categorie, actif, ref_civilite), keyed by
 * id_civilite, onto LMBMetaModel. Display text does not come from the stored lib or abrev columns.
 * It comes from string resources looked up by the ref value, so every ref in the table needs
 * matching resource keys under both prefixes. The class produces no event: the event model name is
 * null and the reference type is 0.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.os.Parcel;

import fr.zalritia.core.CommonsCore;

import java.util.HashMap;
import java.util.Map;

public class LMBCivilite extends LMBMetaModel {

    public static final String PRIMARY = "id_civilite";
    public static final String SQL_TABLE = "civilites";
    public static final String LIB = "lib";
    public static final String ABREV = "abrev";
    public static final String ACTIF = "actif";
    public static final String CATEGORIE = "categorie";
    public static final String REF = "ref_civilite";

    public static final Creator<LMBCivilite> CREATOR = new Creator<LMBCivilite>() {
        @Override
        public LMBCivilite createFromParcel(Parcel in) {
            return new LMBCivilite(in);
        }

        @Override
        public LMBCivilite[] newArray(int size) {
            return new LMBCivilite[size];
        }
    };

    public LMBCivilite(HashMap<String, Object> hashMap) {
        super(hashMap);
    }

    public LMBCivilite() {
    }

    @Override
    public Map<String, Object> getParams() {
        return new HashMap<>(0);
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
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[] { ABREV, LIB, CATEGORIE, ACTIF, REF };
    }

    /**
     * Uses the resource overload without a Context. For a ref of "m", the key looked up is
     * "civilites.lib.m".
     */
    @Override
    public String toString() {
        return CommonsCore.getResourceString("civilites.lib."+getRef());
    }

    public String getRef() {
        return getDataAsString(REF);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private LMBCivilite(Parcel in) {
        super(in);
    }

    /**
     * Looks up the same key as toString, but resolves it with the given Context. getAbrev below
     * builds its key the same way with the civilites.abrev. prefix.
     */
    public String getLib(Context context) {
        return CommonsCore.getResourceString(context,"civilites.lib."+getRef());
    }

    public String getAbrev(Context context) {
        return CommonsCore.getResourceString(context,"civilites.abrev."+getRef());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
