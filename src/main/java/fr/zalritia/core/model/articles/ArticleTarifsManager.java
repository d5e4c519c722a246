/*
 * Caches an article's special prices in memory, indexed first by price-list id and then by
 * quantity, and picks the price that applies to a given quantity. Lookups fill the cache from
 * ArticleTarif.selectFor when needed, reload at most once per call when a price list or quantity
 * is missing, and fall back to a zero-price tarif on the default price list. The same nested map
 * is flattened for saving, JSON export and parcelling, and rebuilt from the flat list when
 * unparcelled.
 */
package fr.zalritia.core.model.articles;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.json.parcelable.HashMapParcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Cette classe est TRES importante ! Elle est charger de l'utilisation des tarifs Spéciaux !
 */
public class ArticleTarifsManager implements Parcelable {

    /**
     * Outer key is the tarif id, inner key the quantity, with one ArticleTarif per pair, so adding
     * a second one with the same pair replaces the first.
     */
    private HashMapParcelable<Long, HashMapParcelable<Integer, ArticleTarif>> articleTarifs;

    ArticleTarifsManager() {
        articleTarifs = new HashMapParcelable<>();
    }

    void loadArticleTarifs(long idArticle) {
        // Replaces the whole cache rather than merging; ids of 0 or below skip the database, and
        // any article with no rows ends up with only the zero-price default entry.
        articleTarifs = new HashMapParcelable<>();
        if (idArticle > 0) {
            for (ArticleTarif articleTarif : ArticleTarif.selectFor(idArticle)) {
                put(idArticle, articleTarif);
            }
        }
        if (articleTarifs.isEmpty()) {
            ArticleTarif articleTarif = new ArticleTarif(LMBTarifs.getDefautId(), BigDecimal.ZERO, BigDecimal.ZERO, new ArrayList<LMBTaxe>());
            addArticleTarif(articleTarif);
        }
    }

    private void addArticleTarif(ArticleTarif articleTarif) {
        HashMapParcelable<Integer, ArticleTarif> articleTarifByQte = new HashMapParcelable<>();
        if (articleTarifs.containsKey(articleTarif.getIdTarif())) {
            articleTarifByQte = articleTarifs.get(articleTarif.getIdTarif());
            if (articleTarifByQte == null) {
                articleTarifByQte = new HashMapParcelable<>();
            }
        }
        articleTarifByQte.put(articleTarif.getQte(), articleTarif);
        articleTarifs.put(articleTarif.getIdTarif(), articleTarifByQte);
    }

    ArticleTarif get(long idArticle, long idTarif) {
        return get(idArticle, idTarif, 1);
    }

    ArticleTarif get(long idArticle, long idTarif, int qte) {

        boolean noLoad = false;
        if (articleTarifs == null || !articleTarifs.containsKey(idTarif)) {   //Si noLoad est vrai, ne pas faire un loadArticleTarifs suplémentaire car le lacement vient juste d'être fait
            loadArticleTarifs(idArticle);
            noLoad = true;
        }

        // The containment test above uses the id as given, before a negative id is mapped to the
        // default list here.
        idTarif = rectifyIdTarif(idTarif);
        HashMapParcelable<Integer, ArticleTarif> articleTarifs = this.articleTarifs.get(idTarif);

        if (articleTarifs == null) {
            return getArticleTarifDefault();
        }

        if (!noLoad && !articleTarifs.containsKey(qte)) {   //Si aucun tarif spécial existe pour la quantité choisie (et qu'il n'y a pas encore eu de loadArticleTarifs suplémentaire)
            loadArticleTarifs(idArticle);    //Recherche de TOUS les tarifs de cette article
            HashMapParcelable<Integer, ArticleTarif> reloaded = this.articleTarifs.get(idTarif);
            if (reloaded != null) {
                articleTarifs = reloaded;
            }
        }
        return getTarifByQte(articleTarifs, qte);
    }

    private ArticleTarif getArticleTarifDefault() {
        return new ArticleTarif(LMBTarifs.getDefautId(), BigDecimal.ZERO, BigDecimal.ZERO, new ArrayList<>(), 1);
    }

    private ArticleTarif getTarifByQte(HashMapParcelable<Integer, ArticleTarif> tarifsByQte, int qte) {
        // A quantity of zero or less uses the entry stored for quantity 1 exactly, with no
        // nearest-quantity search.
        if (qte <= 0) {
            return tarifsByQte.get(1);
        }
        //On prend le tarif dont la quantité est la plus proche de qte sans la dépasser
        int ecart = Integer.MAX_VALUE;
        ArticleTarif tarifChoisi = null;
        for (Map.Entry<Integer, ArticleTarif> entry : tarifsByQte.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            int newEcart = Math.abs(entry.getKey() - qte);
            // Only keys up to qte qualify, so the smallest gap is the largest such key: with keys
            // 1, 10 and 50 and qte 25, key 10 wins (gap 15 beats 24); with keys 5 and 10 and qte 3
            // nothing qualifies and the zero-price default is returned.
            if (entry.getKey() <= qte && newEcart < ecart) {
                ecart = newEcart;
                tarifChoisi = entry.getValue();
            }
        }
        return tarifChoisi == null ? getArticleTarifDefault() : tarifChoisi;
    }

    void put(long idArticle, ArticleTarif articleTarif) {
        // Loading first puts the database rows in place before the new tarif is added on top,
        // where it replaces any loaded one with the same tarif id and quantity.
        if (articleTarifs == null) {
            loadArticleTarifs(idArticle);
        }
        addArticleTarif(articleTarif);
    }

    public void forceTarif(ArticleTarif articleTarif) {
        // Unlike put, never reads the database; a later get that does reload replaces the whole
        // cache, including a forced tarif.
        if (articleTarifs == null) {
            articleTarifs = new HashMapParcelable<>();
        }
        addArticleTarif(articleTarif);
    }

    void save(long idArticle) {
        // Every cached tarif is saved against idArticle, including the zero-price default added
        // when nothing was loaded.
        for (Map.Entry<Long, HashMapParcelable<Integer, ArticleTarif>> entry : articleTarifs.entrySet()) {
            for (Map.Entry<Integer, ArticleTarif> entryByQte : entry.getValue().entrySet()) {
                entryByQte.getValue().save(idArticle);
            }
        }
    }

    private long rectifyIdTarif(long idTarif) {
        // A negative id stands for the default price list: -1 becomes LMBTarifs.getDefautId(), and
        // if that is negative too, 0.
        if (idTarif < 0) {
            idTarif = LMBTarifs.getDefautId();
            if (idTarif < 0) {
                idTarif = 0;
            }
        }
        return idTarif;
    }

    JSONArray toJSONArray() {
        JSONArray jsonArray = new JSONArray();
        for (Map.Entry<Long, HashMapParcelable<Integer, ArticleTarif>> entry : articleTarifs.entrySet()) {
            for (Map.Entry<Integer, ArticleTarif> entryByQte : entry.getValue().entrySet()) {
                jsonArray.put(entryByQte.getValue().toJSON());
            }
        }
        return jsonArray;
    }

    List<ArticleTarif> getArticleTarifs(){
        List<ArticleTarif> articleTarifsTmp = new ArrayList<>();
        for (Map.Entry<Long, HashMapParcelable<Integer, ArticleTarif>> entry : articleTarifs.entrySet()) {
            for (Map.Entry<Integer, ArticleTarif> entryByQte : entry.getValue().entrySet()) {
                articleTarifsTmp.add(entryByQte.getValue());
            }
        }
        return articleTarifsTmp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the flat list is written; the Parcel constructor below rebuilds both map levels
        // from each tarif's own tarif id and quantity.
        parcel.writeTypedList(getArticleTarifs());
    }

    public static final Creator<ArticleTarifsManager> CREATOR = new Creator<ArticleTarifsManager>() {
        @Override
        public ArticleTarifsManager createFromParcel(Parcel in) {
            return new ArticleTarifsManager(in);
        }

        @Override
        public ArticleTarifsManager[] newArray(int size) {
            return new ArticleTarifsManager[size];
        }
    };

    protected ArticleTarifsManager(Parcel in) {
        List<ArticleTarif> articleTarifsTmp = in.createTypedArrayList(ArticleTarif.CREATOR);
        articleTarifs = new HashMapParcelable<>();
        for (ArticleTarif articleTarif : articleTarifsTmp) {
            addArticleTarif(articleTarif);
        }
    }
}
