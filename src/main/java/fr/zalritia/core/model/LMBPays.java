/*
 * Country row of table pays, read through the generic column map of LMBMetaModel. It adds a
 * display name that prefers a translated string resource over the lib stored in the database.
 */
package fr.zalritia.core.model;

import android.content.Context;
import android.os.Parcel;

import fr.zalritia.core.CommonsCore;

import java.util.HashMap;

/**
 * Pays (table pays).
 */
public class LMBPays extends LMBMetaModel {

    public static final String SQL_TABLE = "pays";
    public static final String PRIMARY = "id_pays";
    public static final String LIB = "lib";
    public static final String CODE_PAYS = "code_pays";
    public static final String ACTIF = "actif";

    public LMBPays() {
    }

    public LMBPays(HashMap<String, Object> map) {
        super(map);
    }

    protected LMBPays(Parcel in) {
        super(in);
    }

    public static final Creator<LMBPays> CREATOR = new Creator<LMBPays>() {
        @Override
        public LMBPays createFromParcel(Parcel in) {
            return new LMBPays(in);
        }

        @Override
        public LMBPays[] newArray(int size) {
            return new LMBPays[size];
        }
    };

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, LIB, CODE_PAYS, ACTIF};
    }

    @Override
    public String getEvtModelName() {
        return "pays";
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    /** Nom du pays dans la langue de l'application (ressource pays_<code>), sinon celui de la base. */
    public String getLib(Context context) {
        // The resource name is built from the lowercased country code, so code_pays FR gives
        // pays_fr. code_pays must be non-null here.
        String name = "pays_" + getCodePays().toLowerCase();
        String lib = CommonsCore.getResourceString(context, name);
        // A result equal to the requested name is taken to mean there is no such resource, and the
        // database lib is used instead.
        return lib.equals(name) ? getLib() : lib;
    }

    public String getCodePays() {
        return getDataAsString(CODE_PAYS);
    }

    @Override
    public String toString() {
        // Returns the database lib, not the translated one, since no context is available here.
        return getLib();
    }
}
