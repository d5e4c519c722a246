/*
 * Models a transfer between a source cash drawer and a destination drawer, stored in
 * tiroir_caisses_transferts and keyed by id_tiroir_caisse_transfert. getDBModel lists the
 * persisted columns, while storage, field access and parceling are left to LMBMetaModel, so the
 * class adds no state of its own.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBMetaModel;

/**
 * Transfert entre un tiroir de caisse source et un tiroir de caisse destination.
 */
public class TiroirCaisseTransfert extends LMBMetaModel {

    public static final String SQL_TABLE = "tiroir_caisses_transferts";

    public static final String PRIMARY = "id_tiroir_caisse_transfert";
    public static final String ID_TIROIR_CAISSE_SOURCE = "id_tiroir_caisse_source";
    public static final String ID_TIROIR_CAISSE_DESTINATION = "id_tiroir_caisse_destination";
    public static final String DATE_TRANSFERT = "date_transfert";
    public static final String ID_USER = "id_user";
    public static final String COMMENTAIRE = "commentaire";

    @Override
    public String[] getDBModel() {
        // The primary key is absent from this list and is given by getKeyName instead.
        return new String[]{
                ID_TIROIR_CAISSE_SOURCE,
                ID_TIROIR_CAISSE_DESTINATION,
                DATE_TRANSFERT,
                ID_USER,
                COMMENTAIRE
        };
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
    public int describeContents() {
        // Zero because the parcel carries no file descriptors.
        return 0;
    }

    public TiroirCaisseTransfert() {
        super();
    }

    protected TiroirCaisseTransfert(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the superclass state is written, so these columns survive a parcel round trip only
        // as far as LMBMetaModel carries them.
        super.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<TiroirCaisseTransfert> CREATOR = new Parcelable.Creator<TiroirCaisseTransfert>() {
        @Override
        public TiroirCaisseTransfert createFromParcel(Parcel in) {
            return new TiroirCaisseTransfert(in);
        }

        @Override
        public TiroirCaisseTransfert[] newArray(int size) {
            return new TiroirCaisseTransfert[size];
        }
    };
}
