/*
 * Represents characteristic values attached to stores, stored in magasins_caracs and keyed by
 * id_magasin, and looks up a store characteristic by its reference. getMagasinCaracs reads every
 * row of the table and converts each one through fromJson, which resolves the characteristic
 * through UIFront. getValueByRefCarac turns a reference into a characteristic id and returns the
 * first value found. When a store is configured in RoverCashVariableInstance, it limits the query
 * to that store. getRefCylande and getRefGL build on it and add fixed fallbacks.
 */
package fr.zalritia.core.model.caracteristique;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class MagasinCarac extends ModelCarac implements Parcelable {

    public final static String SQL_TABLE = "magasins_caracs";
    /**
     * These references are passed to getValueByRefCarac by getRefGL and getRefCylande below.
     */
    public final static String REF_GL= "ref_gl";

    public final static String REF_CYLANDE = "ref_cylande";
    public final static String ID_MAGASIN = "id_magasin";


    public MagasinCarac(LMBCaracteristique carac, String value) {
        super(carac, value);
    }

    public MagasinCarac(long idCarac, String valeur, String libelle) {
        super(idCarac, valeur, libelle);
    }

    public static List<MagasinCarac> getMagasinCaracs(){
        List<HashMap<String,Object>> jsonMagasinCaracs = QueryExecutor.rawSelect("SELECT * FROM "+ MagasinCarac.SQL_TABLE);
        List<MagasinCarac> list = new ArrayList<>();
        // There is no filter on store, so the rows of all stores are returned in the order the
        // query gives them.
        for(int i = 0 ; i < jsonMagasinCaracs.size() ; i++){
            list.add(fromJson(new JSONObject(jsonMagasinCaracs.get(i))));
        }
        return list;
    }

    public static MagasinCarac fromJson(JSONObject jsonObject){
        long idCarac = GetterUtil.getLong(jsonObject, "id_carac");
        // The result of the lookup is handed to the constructor as it is, whether a characteristic
        // was found or not.
        LMBCaracteristique carac = UIFront.getById(new LMBSimpleSelectById<>(LMBCaracteristique.class, idCarac));
        String value = GetterUtil.getString(jsonObject, "valeur");
        return new MagasinCarac(carac, value);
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

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected MagasinCarac(Parcel in) {
        super(in);
    }

    public static final Creator<MagasinCarac> CREATOR = new Creator<MagasinCarac>() {
        @Override
        public MagasinCarac createFromParcel(Parcel in) {
            return new MagasinCarac(in);
        }

        @Override
        public MagasinCarac[] newArray(int size) {
            return new MagasinCarac[size];
        }
    };

    @Override
    public String getModelKeyName() {
        return ID_MAGASIN;
    }

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }

    /**
     * Retourne la valeur d'une carac magasin liée à la ref carac passée en paramètre.
     */
    public static String getValueByRefCarac(String refCarac) {
        String value = "";
        long refCaracId = LMBCaracteristique.getIdCaracByRef(refCarac);
        // The store id comes from configuration. A value of 0 or less leaves the query
        // unrestricted, so a value from any store may match.
        long rcMagasinId = RoverCashVariableInstance.MAGASIN_ID.get();
        String req = "SELECT mc.valeur FROM magasins_caracs mc "+
                " JOIN magasins m ON m.id_magasin = mc.id_magasin" +
                " WHERE mc.id_carac = " + refCaracId + (rcMagasinId > 0 ? " AND m.id_magasin = " + rcMagasinId : "");
        List<String> values = QueryExecutor.rawSelectValues(req);
        // When several rows match, only the first one returned is used. When none match, the empty
        // string is returned.
        if(values.size() > 0){
            value = values.get(0);
        }
        return value;
    }

    public static String getRefCylande(){
        String model = getValueByRefCarac(MagasinCarac.REF_CYLANDE);
        // A blank result, which includes the case where no row matched, is replaced by the fixed
        // default.
        if(StringUtils.isBlank(model)){model= "12";}
        return model;
    }

    public static String getRefGL(){
        String model = getValueByRefCarac(MagasinCarac.REF_GL);
        // The same fallback rule as getRefCylande applies, with its own default.
        if(StringUtils.isBlank(model)){model= "3050";}
        return model;
    }
}
