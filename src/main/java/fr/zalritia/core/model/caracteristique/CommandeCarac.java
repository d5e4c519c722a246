/*
 * Represents a characteristic value attached to an order, stored in commandes_caracs and keyed by
 * id_commande. It only names its table and key column and forwards construction and parceling to
 * ModelCarac.
 */
package fr.zalritia.core.model.caracteristique;

import android.os.Parcel;
import android.os.Parcelable;

public class CommandeCarac extends ModelCarac {

    public static final String SQL_TABLE = "commandes_caracs";
    public static final String ID_COMMANDE = "id_commande";

    public CommandeCarac(LMBCaracteristique carac, String value) {
        super(carac, value);
    }

    public CommandeCarac(long idCarac, String valeur, String libelle) {
        super(idCarac, valeur, libelle);
    }


    /**
     * This is the key column that links a row of commandes_caracs to its order.
     */
    @Override
    public String getModelKeyName() {
        return ID_COMMANDE;
    }

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////////
//                                                                                                  //
//                                       PARCELABLE PART                                            //
//                                                                                                  //
////////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * There are no extra fields, so the parcel written here is read back as-is by the Parcel
     * constructor below.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected CommandeCarac(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<CommandeCarac> CREATOR = new Parcelable.Creator<CommandeCarac>() {
        @Override
        public CommandeCarac createFromParcel(Parcel in) {
            return new CommandeCarac(in);
        }

        @Override
        public CommandeCarac[] newArray(int size) {
            return new CommandeCarac[size];
        }
    };
}
