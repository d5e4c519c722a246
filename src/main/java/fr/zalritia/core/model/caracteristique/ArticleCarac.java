/*
 * Turns a characteristic attached to an article into an ArticleCarac, either from a JSON object or
 * by reading the articles_caracs table. fromJson resolves the characteristic definition through
 * UIFront by id_carac, or builds a new article-usage one from libelle when id_carac cannot be
 * read, then pairs it with the valeur string. loadForArticle joins the stored rows with caracs,
 * resolves each definition the same way and splits the stored value into several values. Parcel
 * support and the table and key names are handed to ModelArticleCarac, which holds the
 * characteristic and its values.
 */
package fr.zalritia.core.model.caracteristique;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCarac extends ModelArticleCarac {

    public static final String SQL_TABLE = "articles_caracs";
    public static final String PRIMARY = "id_article_carac";

    public ArticleCarac(LMBCaracteristique carac, String value) {
        super(carac, value);
    }

    public ArticleCarac(LMBCaracteristique carac, String[] values) {
        super(carac, values);
    }

    public ArticleCarac(LMBCaracteristique carac, List<String> values) {
        super(carac, values);
    }


    public static ArticleCarac fromJson(JSONObject json) {
        LMBCaracteristique lmbCarac = new LMBCaracteristique();
        // -1 means no id was read. It stays -1 when getInt throws on a missing or non-numeric
        // id_carac, and that sends the code to the libelle branch below.
        long idCarac = -1 ;
        try {
            Log_Dev.article.d(ArticleCarac.class,"fromJson", "on : "+json.toString());
            idCarac = json.getInt("id_carac");
            // When id_carac is present but no matching characteristic is found, lmbCarac becomes
            // null and the method returns null.
            lmbCarac = UIFront.getById(new LMBSimpleSelectById<LMBCaracteristique>(LMBCaracteristique.class, idCarac));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sans id_carac, on crée une carac article à partir du libellé
        if(idCarac == -1){
            try {
                String libelle = (String) json.get("libelle");
                lmbCarac = new LMBCaracteristique(LMBCaracteristique.Usages.article, libelle);
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        if(lmbCarac != null){
            try {
                // A missing valeur throws, is logged, and leads to the null return below.
                String value = (String) json.get("valeur");

                return new ArticleCarac(lmbCarac, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Recuperer la liste des caracs d'un article par son id_article.
     *
     * @param id_article l'id de l'article.
     * @return les {@link ArticleCarac} pour un article donné (par son id).
     */
    public static List<ArticleCarac> loadForArticle(Long id_article){
        // A negative id yields an empty list without a query, while 0 is still queried. The Long
        // is unboxed here, so it must not be null.
        if(id_article < 0){
            return new ArrayList<>();
        }
        String req = "SELECT a.id_carac, a.valeur";
        req += " FROM "+SQL_TABLE+" a";
        req += " JOIN caracs c ON a.id_carac = c.id_carac";
        // The join keeps only characteristics that are not default declinaison ones and whose
        // usage is article.
        req += " AND c.defaut_declinaison = 0";
        req += " AND c.usage = "+ DatabaseUtils.sqlEscapeString(LMBCaracteristique.Usages.article.name());
        req += " WHERE id_article = "+ id_article;
        List<HashMap<String,Object>> rawCaracs = QueryExecutor.rawSelect(req);

        List<ArticleCarac> articleCarac = new ArrayList<>();
        for(HashMap<String,Object> map : rawCaracs){
            JSONObject jsonObject = new JSONObject(map);
            long id_carac = GetterUtil.getLong(jsonObject,"id_carac");
            String value = GetterUtil.getString(jsonObject,"valeur");
            LMBCaracteristique carac = UIFront.getById(new LMBSimpleSelectById<LMBCaracteristique>(LMBCaracteristique.class, id_carac));
            // A row whose characteristic cannot be found is logged and skipped, and the rest of
            // the load goes on.
            if (carac == null){
                Log_Dev.article.i(ArticleCarac.class, "loadForArticle", "Error trying to load carac with id " + id_carac);
            } else {
                String[] values;

                // There are two stored formats. A bracketed list is split on comma plus space, so
                // "[red, blue]" gives red and blue. Otherwise the value is split on semicolons, so
                // "red;blue" gives the same two values and a plain "red" gives one. "[a,b]" stays
                // the single value "a,b".
                if (value.startsWith("[") && value.endsWith("]")){
                    values = value.substring(1, value.length() - 1).split(", ");
                } else {
                    values = value.split(";");
                }

                articleCarac.add(new ArticleCarac(carac, values));
            }
        }
        return articleCarac;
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
     * ArticleCarac has no fields of its own, so the parcel layout is exactly the superclass's and
     * the Parcel constructor below reads it back the same way.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected ArticleCarac(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<ArticleCarac> CREATOR = new Parcelable.Creator<ArticleCarac>() {
        @Override
        public ArticleCarac createFromParcel(Parcel in) {
            return new ArticleCarac(in);
        }

        @Override
        public ArticleCarac[] newArray(int size) {
            return new ArticleCarac[size];
        }
    };

    /**
     * This is the column that links a row of articles_caracs to its article, the same one filtered
     * in loadForArticle.
     */
    @Override
    public String getModelKeyName() {
        return "id_article";
    }

    @Override
    public String getSqlTable() {
        return SQL_TABLE;
    }
}
