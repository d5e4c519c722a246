/*
 * Models a client category row of the clients_categories table on top of LMBMetaModel's
 * column-to-value store. Each getter and setter reads or writes one named column in that inherited
 * data, and getDBModel lists the columns that are persisted. Activity is kept as the text "true"
 * or "false", and a tariff id above 1 marks a special tariff. Parcelling delegates to the parent,
 * and the category also supplies its object type for LMBUUID.
 */
package fr.zalritia.core.model.clients;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;

import java.util.HashMap;
import java.util.Map;

public class LMBClientCategorie extends LMBMetaModel implements WithLmUuid {

    public static final String PRIMARY = "id_client_categorie";
    public static final String ACTIF = "actif";
    public static final String LIB = "lib";
    public static final String ABREV = "abrev";
    public static final String ID_TARIF = "id_tarif";
    public static final String SQL_TABLE = "clients_categories";
    private String EVT_MODEL_NAME = "client_categorie";

    /**
     * Builds the category from a column-to-value map handed to the parent store.
     */
    public LMBClientCategorie(HashMap<String, Object> datas) {
        super(datas);
    }

    public LMBClientCategorie() {
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * Sends every stored column, the key included, as request parameters, rather than picking
     * fields one by one as LMBCodeBarreIndex does.
     */
    @Override
    public Map<String, Object> getParams() {
        return getAllDatas();
    }

    @Override
    public int getIdRefType() {
        return 15;
    }

    public void setLib(String lib){
        setData(LIB, lib);
    }

    public String getLib(){
        return getDataAsString(LIB);
    }

    public String getActif(){
        return getDataAsString(ACTIF);
    }

    /**
     * Stores the flag as the text "true" or "false" so that isActif can compare strings; getActif
     * returns that raw text.
     */
    public void setActif(Boolean actif){
        setData(ACTIF, String.valueOf((actif ? Boolean.TRUE : Boolean.FALSE)));
    }

    public long getIdTarif(){
        return getDataAsLong(ID_TARIF);
    }

    public void setIdTarif(long id_tarif) {
        setData(ID_TARIF, id_tarif);
    }

    /**
     * An id_tarif of 1 or below counts as the standard tariff: 1 gives false, 2 gives true.
     */
    public Boolean hasSpecialTarif(){
        return getIdTarif() > 1;
    }

    /**
     * Matches only the exact text "true" written by setActif, so any other stored value reads as
     * inactive.
     */
    public boolean isActif(){
        return getActif().equals(String.valueOf(Boolean.TRUE));
    }

    /**
     * Columns written to the table; the primary key is not in the list, and the uuid column name
     * comes from the parent.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{
                LIB,
                ABREV,
                ACTIF,
                ID_TARIF,
                getUuidCol()
        };
    }

    @Override
    public String toString() {
        return getDataAsString(LIB);
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    /**
     * ********************************************************************************************
     * *****************************************PARCELABLE*****************************************
     * ********************************************************************************************
     */

    public static final Parcelable.Creator<LMBClientCategorie> CREATOR = new Parcelable.Creator<LMBClientCategorie>() {
        @Override
        public LMBClientCategorie createFromParcel(Parcel in) {
            return new LMBClientCategorie(in);
        }

        @Override
        public LMBClientCategorie[] newArray(int size) {
            return new LMBClientCategorie[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Rebuilds the category from the parent's parcelled data, the counterpart of writeToParcel,
     * which adds no fields of its own.
     */
    private LMBClientCategorie(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_CATEG_CLIENT;
    }
}
