/*
 * Maps a row of the articles_fidelite table to a loyalty rule tied to one article. It reuses
 * LMBFideliteModelRule for the programme id, the two params JSON columns and Parcel support.
 */
package fr.zalritia.core.model.fidelity.fideliteModel;

import android.os.Parcel;
import android.os.Parcelable;

public class LMBArticleFidelite extends LMBFideliteModelRule{

    public LMBArticleFidelite() {
        super();
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * Column list for the row: the inherited id, programme and params columns, plus id_article,
     * which getIdArticle reads as a long.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, ID_ARTICLE, ID_FID_PROGRAMME, PARAMS_ACQUISITION, PARAMS_CONSOMMATION};
    }


    public long getIdArticle() {
        return getDataAsLong(ID_ARTICLE);
    }

    protected LMBArticleFidelite(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<LMBArticleFidelite> CREATOR = new Parcelable.Creator<LMBArticleFidelite>() {
        @Override
        public LMBArticleFidelite createFromParcel(Parcel in) {
            return new LMBArticleFidelite(in);
        }

        @Override
        public LMBArticleFidelite[] newArray(int size) {
            return new LMBArticleFidelite[size];
        }
    };

    public static final String SQL_TABLE = "articles_fidelite";
    public static final String ID_ARTICLE = "id_article";
}
