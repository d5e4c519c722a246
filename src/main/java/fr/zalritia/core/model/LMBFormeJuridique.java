/*
 * Read model for legal-form reference rows in annuaire_formes_juridiques, keyed by
 * id_forme_juridique. getParams returns an empty map and getEvtModelName returns null, so the
 * class supplies no event payload of its own. toString shows "abbreviation - label". The label is
 * either read from the stored column or looked up as an app resource string, depending on the
 * country id.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.CommonsCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LMBFormeJuridique extends LMBMetaModel implements Parcelable {

    public static final String PRIMARY = "id_forme_juridique";
    public static final String REF_FORME_JURIDIQUE = "ref_forme_juridique";
    public static final String LIB_GENERAL = "lib_general";
    public static final String LIB_FORME_JURIDIQUE = "lib_forme_juridique";
    public static final String ABREV = "abrev";
    public static final String ID_PAYS = "id_pays";
    public static final String ACTIF = "actif";

    public final static String SQL_TABLE = "annuaire_formes_juridiques";

    public static final Parcelable.Creator<LMBFormeJuridique> CREATOR = new Parcelable.Creator<LMBFormeJuridique>() {
        public LMBFormeJuridique createFromParcel(Parcel source) {
            return new LMBFormeJuridique( source );
        }

        public LMBFormeJuridique[] newArray(int size) {
            return new LMBFormeJuridique[size];
        }
    };

    public LMBFormeJuridique(){}

    public LMBFormeJuridique(HashMap<String, Object> metaDatas){
        super(metaDatas);
    }

    private LMBFormeJuridique(Parcel source){
        super(source);
    }

    @Override
    public String[] getDBModel() {
        // The primary key is not listed here; getKeyName supplies it separately.
        ArrayList<String> ret = new ArrayList(7);
        ret.add(REF_FORME_JURIDIQUE);
        ret.add(LIB_GENERAL);
        ret.add(LIB_FORME_JURIDIQUE);
        ret.add(ABREV);
        ret.add(ID_PAYS);
        ret.add(ACTIF);
        return ret.toArray(new String[ret.size()]);
    }

    @Override
    public Map<String, Object> getParams() {
        // An empty map, so no fields of this reference data are sent as parameters.
        return new HashMap<>(0);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public long getIdPays() {
        return getDataAsLong(ID_PAYS);
    }

    /**
     * Example: an abrev "X" and a label "Y" display as "X - Y".
     */
    public String toString(){
        return getAbrev() + " - " + getLibFormeJuridique();
    }

    public String getLibFormeJuridique(){
        // When the country id is 69, the stored label is used as is. Otherwise the label comes
        // from the resource named "annuaire_formes_juridiques_lib_" plus the ref, for example ref
        // "abc" reads resource "annuaire_formes_juridiques_lib_abc".
        if(getIdPays() == 69L){
            return getDataAsString(LIB_FORME_JURIDIQUE);
        }else{
            return CommonsCore.getResourceString("annuaire_formes_juridiques_lib_" + getDataAsString(REF_FORME_JURIDIQUE));
        }
    }

    public String getLibGeneral(){
        return getDataAsString(LIB_GENERAL);
    }

    public String getAbrev(){
        return getDataAsString(ABREV);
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
        return 0;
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
