/*
 * Holds one article review row from avis_articles, with client id, article id, date, title, body
 * and rating. When the row is exported through getMapForEDI, the client id is resolved to a client
 * record so that its UUID travels with the review. Parcel writing and reading are handed entirely
 * to the base model.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.clients.LMBClient;

import java.util.HashMap;
import java.util.Map;

public class LMBAvisArticle extends LMBMetaModel {

    public final static String SQL_TABLE = "avis_articles";

    public static final String PRIMARY = "id_avis_article";
    public final static String ID_CLIENT = "id_client";
    public final static String ID_ARTICLE = "id_article";
    public final static String DATE = "date";
    public final static String TITRE = "titre";
    public final static String CORPS = "corps";
    public final static String NOTE = "note";

    public static final String EVT_MODEL_NAME = "avis_article";

    public LMBAvisArticle(HashMap<String, Object> data) {
        super(data);
    }

    public LMBAvisArticle() {
        super();
    }

    @Override
    public Map<String, Object> getParams() {
        // Builds a new map holding every data entry, so adding or removing keys in the returned
        // params leaves the model's own map untouched.
        Map<String, Object> params = new HashMap<>(0);
        params.putAll(getAllDatas());
        return params;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        Map<String, Object> map = super.getMapForEDI();
        LMBClient client = getClient();
        // When no client row matches the stored id, the export still carries the key with an empty
        // string instead of omitting it.
        map.put("client_uuid_lm", (client != null) ? client.getLmUuid() : "");
        return map;
    }

    public LMBClient getClient(){
        long idClient = getDataAsLong(ID_CLIENT);
        // The selection is a plain SQL condition built from the numeric id, for example "id_client
        // = 42".
        String selection = ID_CLIENT + " = " +idClient;
        return UIFront.get(LMBClient.class, selection);
    }

    @Override
    public String getEvtModelName() {
        return EVT_MODEL_NAME;
    }

    @Override
    public int getIdRefType() {
        return 33;
    }

    @Override
    public String[] getDBModel() {
        // The key column id_avis_article is not part of this column list.
        return new String[] {
                ID_CLIENT,
                ID_ARTICLE,
                DATE,
                TITRE,
                CORPS,
                NOTE
        };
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
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected LMBAvisArticle(Parcel in) {
        super(in);
    }

    /**
     * Rebuilds a review through the protected Parcel constructor, which reads with the base class
     * in the same way writeToParcel wrote.
     */
    public static final Parcelable.Creator<LMBAvisArticle> CREATOR = new Parcelable.Creator<LMBAvisArticle>() {
        @Override
        public LMBAvisArticle createFromParcel(Parcel source) {
            return new LMBAvisArticle(source);
        }

        @Override
        public LMBAvisArticle[] newArray(int size) {
            return new LMBAvisArticle[size];
        }
    };
}
