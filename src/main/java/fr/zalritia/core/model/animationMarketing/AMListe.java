/*
 * Maps one row of the am_listes table onto LMBMetaModel. The string constants name the table, its
 * key column and its data columns, getDBModel lists the data columns, and CREATOR rebuilds an
 * instance from a Parcel through the superclass constructor.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;

import fr.zalritia.core.model.LMBMetaModel;

public class AMListe extends LMBMetaModel {

    public final static String PRIMARY = "id_am_liste";
    public static final String SQL_TABLE = "am_listes";
    public final static String LIB_AM_LISTE = "lib_am_liste";
    public final static String DATE_CREATION = "date_creation";
    public final static String ID_USER_CREATION = "id_user_creation";
    public final static String ACTIF = "actif";
    public final static String ARCHIVE = "archive";

    public AMListe() {
    }

    @Override
    public String[] getDBModel() {
        // The key column PRIMARY is left out of this list and is reported through getKeyName
        // instead.
        return new String[]{LIB_AM_LISTE, DATE_CREATION, ID_USER_CREATION, ACTIF, ARCHIVE};
    }

    public static final Creator<AMListe> CREATOR = new Creator<AMListe>() {
        @Override
        public AMListe createFromParcel(Parcel in) {
            return new AMListe(in);
        }

        @Override
        public AMListe[] newArray(int size) {
            return new AMListe[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only superclass state is written, which matches the Parcel constructor, since it also
        // reads only through super.
        super.writeToParcel(dest, flags);

    }

    protected AMListe(Parcel in) {
        super(in);
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }
}
