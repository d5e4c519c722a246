/*
 * Represents a characteristic value attached to a client, stored in clients_caracs and keyed by
 * id_client. fromJson resolves the characteristic by id_carac through UIFront. When none is found,
 * it builds a new client-usage one from libelle, so it always returns an object. Storage and
 * parceling rely on ModelCarac.
 */
package fr.zalritia.core.model.caracteristique;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONObject;

public class ClientCarac extends ModelCarac implements Parcelable {
        public static final String SQL_TABLE = "clients_caracs";
        public static final String PRIMARY = "id_client_carac";
        public static final String ID_CLIENT = "id_client";

    /**
     * A characteristic created without a value gets the empty string as its value.
     */
    public ClientCarac(LMBCaracteristique carac) {
        this(carac, "");
    }
    public ClientCarac(LMBCaracteristique carac, String value) {
        super(carac, value);
    }

    public ClientCarac(long idCarac, String valeur, String libelle) {
        super(idCarac, valeur, libelle);
    }


    public static ClientCarac fromJson(JSONObject json) {
        // The id is read as an int, and the result of the lookup decides whether the libelle
        // fallback on the next line is used.
        LMBCaracteristique carac = UIFront.getById(new LMBSimpleSelectById<LMBCaracteristique>(LMBCaracteristique.class , GetterUtil.getInt(json, "id_carac")));

        LMBCaracteristique caracteristique = carac == null ? new LMBCaracteristique(LMBCaracteristique.Usages.client, GetterUtil.getString(json, "libelle")) : carac;

        // valeur is taken from the JSON whichever branch supplied the characteristic.
        return new ClientCarac(caracteristique, GetterUtil.getString(json, "valeur"));

    }

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }

    @Override
    public String getModelKeyName() {
        return ID_CLIENT;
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
     * ClientCarac adds nothing to the parcel, so its layout is ModelCarac's and the Parcel
     * constructor reads it unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ClientCarac(Parcel in) {
        super(in);
    }

    public static final Creator<ClientCarac> CREATOR = new Creator<ClientCarac>() {
        @Override
        public ClientCarac createFromParcel(Parcel in) {
            return new ClientCarac(in);
        }

        @Override
        public ClientCarac[] newArray(int size) {
            return new ClientCarac[size];
        }
    };

}
