/*
 * An event-only model that pairs an article id with a list of mails. It declares no table and no
 * columns, and builds its payload in getParams under the email_fiche_article event name.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.json.parcelable.JSONArrayParcelable;

import java.util.HashMap;
import java.util.Map;

public class LMBEmailFicheArticle extends LMBMetaModel {
    public static final String EVT_MODEL_NAME = "email_fiche_article";


    public static final String ID_ARTICLE = "id_article";
    public static final String LIST_MAILS = "mails";

    /**
     * Parcel round-trips go through the private constructor, which reads everything in the base
     * class.
     */
    public static final Parcelable.Creator<LMBEmailFicheArticle> CREATOR = new Parcelable.Creator<LMBEmailFicheArticle>() {
        @Override
        public LMBEmailFicheArticle createFromParcel(Parcel in) {
            return new LMBEmailFicheArticle(in);
        }

        @Override
        public LMBEmailFicheArticle[] newArray(int size) {
            return new LMBEmailFicheArticle[size];
        }
    };

    public LMBEmailFicheArticle() {
    }

    /**
     * The payload holds the article id as a long and the mails list. The list is read with
     * getData, passing a new empty JSONArrayParcelable as its second argument.
     */
    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> data = new HashMap<>(2);
        data.put(ID_ARTICLE, getDataAsLong(ID_ARTICLE));
        data.put(LIST_MAILS, getData(LIST_MAILS, new JSONArrayParcelable()));
        return data;
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public String getSQLTable() {
        return "";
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
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private LMBEmailFicheArticle(Parcel in) {
        super(in);
    }

    @Override
    public String[] getDBModel() {
        return new String[0];
    }
}
