/*
 * Wraps one row of the catalogue_marques table in the inherited meta-model data map and lets it
 * act as a selectable filter over LMBArticle items. Column values are read and written through the
 * inherited getData and setData accessors, keyed by the column constants. An article matches when
 * its id_marque equals this row's key. The selection flag is kept in a field, not in the data map,
 * and is written to a Parcel after the inherited state. The article ids for the row are loaded by
 * a raw query on first use and then kept in the data map.
 */
package fr.zalritia.core.model.MetaFilter;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaFilter;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.articles.LMBArticle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LMBConstructeur extends LMBMetaModel implements LMBMetaFilter<LMBArticle> {

    public static final String SQL_TABLE = "catalogue_marques";

    /**
     * Data-map key under which getArticlesID caches the article id list; it is not a column, so
     * getDBModel does not list it.
     */
    private static final String articles_id = "articles_id";
    /**
     * Filter selection state; only writeToParcel and the Parcel constructor carry it, since it
     * lives outside the data map.
     */
    private boolean selected;

    @Override
    public String getEvtModelName() {
        return "marque";
    }

    @Override
    public int getIdRefType() {
        return 13;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    public static final String LIB_MARQUE="lib_marque";
    public static final String LIB_MARQUE_ASCII= "lib_marque_ascii";
    public static final String ACTIF="actif";
    public static final String REF_ERP="ref_erp";
    public static final String PRIMARY="id_marque";

    @Override
    public String[] getDBModel() {
        // Lists the columns other than PRIMARY, which getKeyName reports separately.
        return new String[]{
                LIB_MARQUE,
                LIB_MARQUE_ASCII,
                ACTIF,
                REF_ERP,
        };
    }

    public LMBConstructeur(){
        super();
    }

    public LMBConstructeur(HashMap<String, Object> params){
        super(params);
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = new HashMap<>();
        params.put(LIB_MARQUE, getDataAsString(LIB_MARQUE) + "");
        params.put(ACTIF, getDataAsBoolean(ACTIF));
        return getAllDatas();
    }

    @Override
    public String toString(){
        return getDataAsString(LIB_MARQUE);
    }

    @Override
    public String getFilterName() {
        return getDataAsString(LIB_MARQUE);
    }

    @Override
    public boolean matches(LMBArticle item) {
        // For example, an article whose id_marque is 7 matches only the row whose key value is 7.
        return item.getDataAsLong(PRIMARY) == getKeyValue();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected(){
        return selected;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the inherited fields as 1 when selected and 0 otherwise; the Parcel
        // constructor reads it back in the same position, so this byte must stay last.
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }

    private LMBConstructeur(Parcel in) {
        super(in);
        // Any nonzero byte reads back as selected.
        this.selected = in.readByte() != 0;
    }

    /**
     * Android rebuilds parcelled instances through this CREATOR, which calls the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<LMBConstructeur> CREATOR = new Parcelable.Creator<LMBConstructeur>() {
        @Override
        public LMBConstructeur createFromParcel(Parcel source) {
            return new LMBConstructeur(source);
        }

        @Override
        public LMBConstructeur[] newArray(int size) {
            return new LMBConstructeur[size];
        }
    };

    public void setLibelle(String libelle) {
        setData(LIB_MARQUE, libelle);
        // Keeps the accent-stripped copy in step with the label, so "Élan" is also stored as
        // "Elan".
        setData(LIB_MARQUE_ASCII, StringUtils.stripAccents(libelle));
    }

    public String getLibelle(){
        return getDataAsString(LIB_MARQUE);
    }
    public String getLibMarqueAscii(){
        return getDataAsString(LIB_MARQUE_ASCII);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    // Les ids des articles de la marque sont mis en cache dans les données du modèle.
    public List<String> getArticlesID() {
        // A non-null cached entry is returned without touching the database; the cast relies on
        // the entry having been stored as a List<String>, as the query branch does.
        if(getData(articles_id) != null){
            return (List<String>)getData(articles_id);
        } else {
            // Selects the ids of articles whose id_marque equals this row's key and stores the
            // result, so later calls reuse any non-null list, empty or not.
            List<String> datas = QueryExecutor.rawSelectValues("SELECT id_article FROM articles WHERE " + PRIMARY + " = " + getKeyValue());
            setData(articles_id, datas);
            return datas;
        }
    }
}
