/*
 * Model for supplier categories in fournisseurs_categories, keyed by id_fournisseur_categorie,
 * with lib and abrev columns. LMBFournisseur.getFournisseuCategorie loads one by the supplier's
 * category id. The category displays as its lib. It sends no parameters, and its event model name
 * is null.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMBFournisseurCategorie extends LMBMetaModel {

    public static final String PRIMARY = "id_fournisseur_categorie";
    public static final String LIB = "lib";
    public static final String ABREV = "abrev";

    public final static String SQL_TABLE = "fournisseurs_categories";

    public static final Parcelable.Creator<LMBFournisseurCategorie> CREATOR = new Parcelable.Creator<LMBFournisseurCategorie>() {
        public LMBFournisseurCategorie createFromParcel(Parcel source) {
            return new LMBFournisseurCategorie( source );
        }

        public LMBFournisseurCategorie[] newArray(int size) {
            return new LMBFournisseurCategorie[size];
        }
    };

    public LMBFournisseurCategorie(){}

    public LMBFournisseurCategorie(HashMap<String, Object> metaDatas){
        super(metaDatas);
    }

    private LMBFournisseurCategorie(Parcel source){
        super(source);
    }

    @Override
    public String[] getDBModel() {
        // Column order is label, then abbreviation; the primary key comes from getKeyName.
        List<String> ret = new ArrayList<>();
        ret.add(LIB);
        ret.add(ABREV);
        return ret.toArray(new String[0]);
    }

    @Override
    public String toString() {
        // Displays only the label; abrev is stored but not shown here.
        return getDataAsString(LIB);
    }

    @Override
    public Map<String, Object> getParams() {
        // An empty map, so categories contribute no fields to outgoing parameters.
        return new HashMap<>(0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public void setLib(String lib){
        setData(LIB , lib);
    }
    public String getLib(){
        return getDataAsString(LIB);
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
    public int getIdRefType() {
        return 32;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }
}
