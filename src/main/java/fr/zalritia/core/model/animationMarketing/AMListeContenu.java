/*
 * Maps one row of am_listes_contenu, which pairs a list id with an animation id, onto
 * LMBMetaModel. The constants give the table, the key and the two link columns, and CREATOR
 * restores instances from a Parcel through the superclass.
 */
package fr.zalritia.core.model.animationMarketing;

import android.os.Parcel;

import fr.zalritia.core.model.LMBMetaModel;

public class AMListeContenu extends LMBMetaModel {

    public final static String PRIMARY = "id_am_liste_contenu";
    public static final String SQL_TABLE = "am_listes_contenu";
    /**
     * Same column name as AMListe.PRIMARY; AnimationMarketing joins the two tables on this column.
     */
    public final static String ID_AM_LISTE = "id_am_liste";
    public final static String ID_AM = "id_am";

    public AMListeContenu() {
    }

    @Override
    public String[] getDBModel() {
        return new String[]{ID_AM_LISTE, ID_AM};
    }

    public static final Creator<AMListeContenu> CREATOR = new Creator<AMListeContenu>() {
        @Override
        public AMListeContenu createFromParcel(Parcel in) {
            return new AMListeContenu(in);
        }

        @Override
        public AMListeContenu[] newArray(int size) {
            return new AMListeContenu[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }

    protected AMListeContenu(Parcel in) {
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
