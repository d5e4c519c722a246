/*
 * Adds Android Parcelable support and a preparation zone to the base article. Writing to and
 * reading from a Parcel both delegate wholly to the parent, so the parent alone decides the parcel
 * layout. Loading from the database runs the parent step first and then convertLMBtoAK. getParams
 * extends the parent's map with the preparation zone id and the preparation order.
 */
package fr.zalritia.airkitchencore.modele.article;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.airkitchencore.modele.AKObject;
import fr.zalritia.airkitchencore.modele.AKPreparationZone;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;

import java.util.HashMap;
import java.util.Map;

/**
 * Classe {@link AKArticle}. Elle surcharge la classe mère {@link LMBArticle}
 */

public class AKArticle extends LMBArticle implements AKObject, Parcelable {

    /**
     * Android calls this to rebuild articles from a Parcel, which it does through the protected
     * constructor.
     */
    public static final Creator<AKArticle> CREATOR = new Creator<AKArticle>() {
        @Override
        public AKArticle createFromParcel(Parcel in) {
            return new AKArticle(in);
        }

        @Override
        public AKArticle[] newArray(int size) {
            return new AKArticle[size];
        }
    };

    public AKArticle() {
        super();
    }

    public AKArticle(HashMap<String, Object> data) {
        super(data);
    }

    protected AKArticle(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    public AKPreparationZone getPreparationZone(){
        // Resolves the zone by id through UIFront; the cast assumes the lookup returns an
        // AKPreparationZone.
        return (AKPreparationZone) UIFront.getById(AKPreparationZone.class, getIdPreparationZone());
    }

    @Override
    public Map<String, Object> getParams() {
        // The cast requires the parent map to be a HashMap, and the two puts replace any entries
        // already stored under those keys.
        HashMap<String, Object> params = (HashMap<String, Object>) super.getParams();
        params.put("id_preparation_zone", getIdPreparationZone());
        params.put("ordre_preparation", getOrdrePreparation());
        return params;
    }

    @Override
    public void convertLMBtoAK() {

    }

    @Override
    public void onLoadedFromDatabase() {
        super.onLoadedFromDatabase();
        convertLMBtoAK();
    }

    public void setTva(LMBTaxe tva) {
        upsertTVA(tva);
    }

    /**
     * Vérifie si l'article correspondant à l'idArticle est un menu
     *
     * @param idArticle l'identifiant de l'article
     * @return true si l'article est un menu, false sinon
     */
    public static boolean isMenu(long idArticle) {
        // Ids of zero or below are answered false without consulting ArticleComposition.
        return idArticle > 0 && ArticleComposition.isMenu(idArticle);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
