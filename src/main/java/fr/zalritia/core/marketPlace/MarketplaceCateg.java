/*
 * Maps a marketplace category record onto the generic LMBMetaModel data store. Its getters read
 * named columns, getDBModel lists the persisted columns, and getKeyName and getSQLTable name the
 * local table and its primary key. getApi names the remote endpoint for fetching categories.
 * Parceling relies entirely on the superclass.
 */
package fr.zalritia.core.marketPlace;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.connecteurs.clientRC.GetOnClientRC;
import fr.zalritia.core.model.LMBMetaModel;

public class MarketplaceCateg extends LMBMetaModel implements GetOnClientRC {

    /**
     * CREATOR rebuilds instances through the protected Parcel constructor, which reads back only
     * what the superclass wrote in writeToParcel.
     */
    public final static Parcelable.Creator<MarketplaceCateg> CREATOR = new Parcelable.Creator<MarketplaceCateg>() {
        @Override
        public MarketplaceCateg createFromParcel(Parcel in) {
            return new MarketplaceCateg(in);
        }

        @Override
        public MarketplaceCateg[] newArray(int size) {
            return new MarketplaceCateg[size];
        }
    };

    public MarketplaceCateg() {
    }

    public String getRef() {
        return getDataAsString(REF_CATEG);
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    public String getDescription() {
        return getDataAsString(DESCRIPTION);
    }

    public boolean isActif() {
        // Only a stored 1 counts as active; 0 or any other integer gives false.
        return getDataAsInt(ACTIF) == 1;
    }

    @Override
    public String getApi() {
        return ApiUtil.APIs.MKP_CATEGS.toString();
    }
    public final static String REF_CATEG = "ref_mkp_categ";
    public final static String LIB = "lib";
    public final static String DESCRIPTION = "description";
    public final static String ORDRE = "ordre";
    public final static String ACTIF = "actif";
    @Override
    public String[] getDBModel() {
        // The primary key column id_mkp_categ is not in this list; getKeyName reports it
        // separately. ORDRE is persisted but has no getter here.
        return new String[]{REF_CATEG, LIB, DESCRIPTION, ORDRE, ACTIF};
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    public final static String PRIMARY = "id_mkp_categ";
    public final static String SQL_TABLE = "marketplace_categs";

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only superclass data is written, and the Parcel constructor reads back with super(in)
        // alone, so the two must change together if a field is added.
        super.writeToParcel(dest, flags);
        //Rien pour le moment
    }

    protected MarketplaceCateg(Parcel in) {
        super(in);
    }
}
