/*
 * Maps a stock inventory header row (stock, user, creation and validation dates, status) onto the
 * LMBMetaModel data map, and can be rebuilt from an Android Parcel through CREATOR.
 * getEvtModelName gives the name used for its events.
 */
package fr.zalritia.core.model.inventaire;

import android.os.Parcel;

import fr.zalritia.core.model.LMBMetaModel;

import java.util.HashMap;

/**
 * Inventaire du stock (table inventaires) : ses lignes sont dans inv_lines.
 */
public class LMBInventaire extends LMBMetaModel {

    public static final String SQL_TABLE = "inventaires";
    public static final String PRIMARY = "id_inventaire";
    public static final String LIB = "lib";
    public static final String ID_STOCK = "id_stock";
    public static final String ID_USER = "id_user";
    public static final String DATE_CREATION = "date_creation";
    public static final String DATE_VALIDATION = "date_validation";
    public static final String STATUT = "statut";

    public LMBInventaire() {
    }

    public LMBInventaire(HashMap<String, Object> map) {
        super(map);
    }

    protected LMBInventaire(Parcel in) {
        super(in);
    }

    /**
     * Android needs this static CREATOR field to rebuild instances from a Parcel; it delegates to
     * the protected Parcel constructor.
     */
    public static final Creator<LMBInventaire> CREATOR = new Creator<LMBInventaire>() {
        @Override
        public LMBInventaire createFromParcel(Parcel in) {
            return new LMBInventaire(in);
        }

        @Override
        public LMBInventaire[] newArray(int size) {
            return new LMBInventaire[size];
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
        return new String[]{PRIMARY, LIB, ID_STOCK, ID_USER, DATE_CREATION, DATE_VALIDATION, STATUT};
    }

    @Override
    public String getEvtModelName() {
        return "inventaire";
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    /**
     * Only a non-empty date_validation marks the inventory as validated.
     */
    public boolean isValidated() {
        return !getDataAsString(DATE_VALIDATION).isEmpty();
    }
}
