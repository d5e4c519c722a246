/*
 * Holds the favourite articles in one lazily created shared instance, loaded from the database
 * when it is built and ordered by article id. Lookups match on each favourite's "id_article"
 * value, and the id stored by setCurrentId picks the favourite returned by getCurrent. sendToLmb
 * queues an update event for this holder when the active profile is an LMB profile. getParams,
 * which also serves the EDI map, turns the list into a JSON array string of ordre and id_article
 * pairs. resetInstance drops the instance, so the next getInstance reloads from the database.
 */
package fr.zalritia.core.holder;

import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.model.LMBFavoris;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListFavorisHolder implements ListHolder<LMBFavoris>, LMBEventMaker {

    private static final String EVT_ARTICLES_FAVORIS = "articles_favoris";
    /**
     * Null until the first getInstance call, and set back to null by resetInstance.
     */
    private static ListFavorisHolder SINGLETON;
    private List<LMBFavoris> list = new ArrayList<>(0);
    /**
     * Stays -1 until setCurrentId is called, so getCurrent looks up article id -1 before then.
     */
    private long id = -1;

    public static ListFavorisHolder getInstance() {
        if(SINGLETON == null){
            SINGLETON = new ListFavorisHolder();
        }
        return SINGLETON;
    }

    public static void resetInstance(){
        SINGLETON = null;
    }

    private ListFavorisHolder() {
        // The loaded list is ordered by the numeric article id, not by "ordre"; only setList sorts
        // by "ordre".
        list = UIFront.getListOf(new LMBSimpleSelect(LMBFavoris.class, "", -1,
                "CAST(articles_favoris.id_article AS INTEGER)"));
    }

    public static void sendToLmb(){
        // Goes through getInstance, so it builds and loads the holder if none exists yet.
        if(ProfileHolder.getInstance().getActiveProfile().isLMBProfile()) {
            // on envoi un evenement pour LMB
            MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.UPDATE, ListFavorisHolder.getInstance()));
        }
    }

    @Override
    public List<LMBFavoris> getList() {
        return list;
    }

    public List<Long> getIdsList() {
        List<Long> res = new ArrayList<>(list.size());
        for (LMBFavoris favoris : list) {
            res.add(favoris.getDataAsLong("id_article"));
        }
        return res;
    }

    @Override
    public void setList(List<LMBFavoris> list) {
        this.list = list;
        // Sorts the caller's list in place, so the holder and the caller share the same reordered
        // list.
        Collections.sort(list, new FavorisOrderComparator());
    }

    @Override
    public LMBFavoris get(int position) {
        return list.get(position);
    }

    @Override
    public LMBFavoris getById(long id) {
        for (LMBFavoris favoris : list) {
            // Returns the first favourite with this article id; later duplicates are never
            // reached.
            if (favoris.getDataAsLong("id_article") == id) {
                return favoris;
            }
        }
        return null;
    }

    @Override
    public void setCurrentId(long id) {
        this.id = id;
    }

    @Override
    public long getCurrentId() {
        return id;
    }

    public boolean isFavoris(LMBArticle article){
        if(list != null && !list.isEmpty()){
           for(int i = 0, n = list.size(); i < n; i++){
               if(list.get(i).getDataAsLong("id_article") == article.getKeyValue()){
                   return true;
               }
           }
        }
        return false;
    }

    @Override
    public LMBFavoris getCurrent() {
        return getById(getCurrentId());
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> items = new HashMap<>();
        // Values go in unquoted, so e.g. two favourites give
        // [{"ordre":1,"id_article":5},{"ordre":2,"id_article":9}].
        String json = "[";
        for (LMBFavoris favoris : getList()) {
            json += "{" +
                    "\"ordre\":"+favoris.getDataAsString("ordre")+"," +
                    "\"id_article\":"+favoris.getDataAsString("id_article") +
                    "},";
        }
        // With an empty list the string is just "[", so nothing is cut and the result is "[]".
        if(json.length() > 1) json = json.substring(0, json.length() - 1); // enleve la derniere virgule
        items.put("articles_favoris", json+"]");
        return items;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return getParams();
    }

    @Override
    public String getEvtModelName() {
        return EVT_ARTICLES_FAVORIS;
    }

    @Override
    public int getIdRefType() {
        return -1;
    }

    @Override
    public String getRefLmb() {
        return "";
    }

    /**
     * Classe pour trier par ordre les favoris
     */
    public static class FavorisOrderComparator implements Comparator<LMBFavoris> {
        @Override
        public int compare(LMBFavoris favoris, LMBFavoris t1) {
            // Uses explicit comparisons rather than subtracting, so large "ordre" values cannot
            // overflow when cast to an int result.
            long favOrd = favoris.getDataAsLong("ordre");
            long tOrd = t1.getDataAsLong("ordre");
            if (favOrd < tOrd)
                return -1;
            if (favOrd > tOrd)
                return 1;
            return 0;
        }
    }
}
