/*
 * Reads the price of each catalogue row on the current sale's tariff and writes it into the row.
 * It then hands the rows, keyed by article id and in query order, to a listener. The tariff
 * lookups run on the calling thread; only the listener call is moved to the UI thread.
 */
package fr.zalritia.commons.ui;

import android.app.Activity;

import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.articles.ArticleTarif;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Articles read as rows of the catalogue queries, completed with their price on the tariff of the
 * current sale.
 */
public class ArticleTarifPromoLoader {

    public interface ArticleLoaderListener {
        /**
         * The rows by article id, in the order of the query.
         */
        void run(HashMap<Long, HashMap<String, Object>> articles);
    }

    /**
     * The article of a catalogue row (its tariffs are read when its price is asked).
     */
    public static LMBArticle loadArticle(HashMap<String, Object> row) {
        return new LMBArticle(row);
    }

    /**
     * Adds to each row the unit prices (pu_ht, pu_ttc) of the current sale's tariff, then gives
     * them to the listener on the activity's UI thread.
     */
    public static void loadTarifAndPromo(List<HashMap<String, Object>> rows, Activity activity, ArticleLoaderListener listener) {
        long idTarif = DocHolder.getInstance().getCurrentIdTarif();
        LinkedHashMap<Long, HashMap<String, Object>> articles = new LinkedHashMap<>();
        for (HashMap<String, Object> row : rows) {
            long idArticle = GetterUtil.getLong(row.get(ArticleTarif.ID_ARTICLE));
            for (ArticleTarif tarif : ArticleTarif.selectFor(idArticle)) {
                // Only the current tariff's unit price for a quantity of at most 1 is kept. If
                // several tariffs match, the last one read wins, and a row with none gets no pu_ht
                // or pu_ttc key.
                if (tarif.getIdTarif() == idTarif && tarif.getQte() <= 1) {
                    row.put(ArticleTarif.PU_HT, tarif.getPuHT());
                    row.put(ArticleTarif.PU_TTC, tarif.getPuTTC());
                }
            }
            // The insertion order keeps the query order; a repeated article id keeps its first
            // position but takes the later row.
            articles.put(idArticle, row);
        }
        activity.runOnUiThread(() -> listener.run(articles));
    }
}
