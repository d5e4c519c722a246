/*
 * Represents a characteristic value attached to a sale, stored in ventes_caracs and keyed by
 * id_vente. fromVente selects all rows of one sale and converts each one through fromJson.
 * fromJson resolves the characteristic by id_carac through UIFront and pairs it with the valeur
 * column. Storage and parceling come from ModelCarac.
 */
package fr.zalritia.core.model.caracteristique;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class VenteCarac extends ModelCarac implements Parcelable {

    public static final String SQL_TABLE = "ventes_caracs";
    public static final String ID_VENTE = "id_vente";


    public VenteCarac(LMBCaracteristique carac, String value) {
        super(carac, value);
    }

    public VenteCarac(long idCarac, String valeur, String libelle) {
        super(idCarac, valeur, libelle);
    }


    public static List<VenteCarac> fromVente(long idVente){
        // Every column of each matching row is selected, but fromJson reads only id_carac and
        // valeur. A sale with no rows gives an empty list.
        String req = "SELECT "+SQL_TABLE+".* FROM "+ SQL_TABLE +" WHERE "+SQL_TABLE+"."+ID_VENTE+" = "+idVente;
        List<HashMap<String,Object>> jsonVenteCaracs = QueryExecutor.rawSelect(req);
        List<VenteCarac> list = new ArrayList<>();
        for(int i = 0 ; i < jsonVenteCaracs.size() ; i++){
            list.add(fromJson(new JSONObject(jsonVenteCaracs.get(i))));
        }
        return list;
    }

    public static VenteCarac fromJson(JSONObject jsonObject){
        long idCarac = GetterUtil.getLong(jsonObject, "id_carac");
        // The result of the lookup is passed on as it is, whether found or not, so no row is
        // dropped.
        LMBCaracteristique carac = UIFront.getById(new LMBSimpleSelectById<>(LMBCaracteristique.class, idCarac));
        String value = GetterUtil.getString(jsonObject, "valeur");
        return new VenteCarac(carac, value);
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
     * Nothing beyond ModelCarac's data is parceled, so the Parcel constructor just reads the
     * superclass layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected VenteCarac(Parcel in) {
        super(in);
    }

    public static final Creator<VenteCarac> CREATOR = new Creator<VenteCarac>() {
        @Override
        public VenteCarac createFromParcel(Parcel in) {
            return new VenteCarac(in);
        }

        @Override
        public VenteCarac[] newArray(int size) {
            return new VenteCarac[size];
        }
    };

    /**
     * This is the key column naming the sale a row belongs to, the same one filtered in fromVente.
     */
    @Override
    public String getModelKeyName() {
        return ID_VENTE;
    }

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }
}
