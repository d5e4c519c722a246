/*
 * Helper that runs an article search screen for a host activity. onCreate reads the mode from the
 * host intent. getContentLayout builds the field and result list, then runs a first search from
 * the intent's terms or id list, and each editor action on the field searches again. A search
 * builds one SQL query and runs it on a background pool. It then loads prices and promotions for
 * the rows and fills the adapter and the empty view on the UI thread.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.adapter.RecyclerArticleAdapter;
import fr.zalritia.commons.ui.ArticleTarifPromoLoader;
import fr.zalritia.commons.utils.SearchRequestGenerator;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.document.LMDocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Phone article search: by text (label, reference, barcode), the newest articles, or the articles
 * given by id (several matches of a scan); a tap adds the article to the sale.
 */
public class PhoneResearchActivity {

    public enum RechercheInitiale {
        INIT_ARTICLE, INIT_CATEGORIE, INIT_MARQUE, INIT_PROMO, INIT_NEW
    }

    /**
     * The extra keys are exposed through static getters so callers, such as the RFID button of
     * PhoneAccueilActivity, build matching intents.
     */
    private static final String SELECTED_SEARCH_MODE = "selected_search_mode";
    private static final String SELECTED_SEARCH_TERMS = "selected_search_terms";
    private static final String SELECTED_ID_ARTICLES = "selected_id_articles";
    /**
     * Maximum number of rows one search returns.
     */
    private static final int LIMIT = 100;

    private final Activity activity;
    /**
     * Only INIT_NEW changes anything here, the title and the sort order; every other mode searches
     * like INIT_ARTICLE.
     */
    private RechercheInitiale mode = RechercheInitiale.INIT_ARTICLE;
    private RecyclerArticleAdapter adapter;
    private EditText edtSearch;
    private View emptyView;
    private LMDocument.SourceAddArticle source;

    public PhoneResearchActivity(Activity activity) {
        this.activity = activity;
    }

    public static String getSelectedSearchMode() {
        return SELECTED_SEARCH_MODE;
    }

    public static String getSelectedSearchTerms() {
        return SELECTED_SEARCH_TERMS;
    }

    public static String getSelectedIdArticles() {
        return SELECTED_ID_ARTICLES;
    }

    public void onCreate() {
        String extraMode = activity.getIntent().getStringExtra(SELECTED_SEARCH_MODE);
        if (extraMode != null) {
            try {
                mode = RechercheInitiale.valueOf(extraMode);
            } catch (IllegalArgumentException e) {
                mode = RechercheInitiale.INIT_ARTICLE;
            }
        }
    }

    public String getTitleByMode() {
        return activity.getString(mode == RechercheInitiale.INIT_NEW ? R.string.nouveautes : R.string.search);
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup container, Intent intent) {
        View view = inflater.inflate(R.layout.p_research, container, false);
        edtSearch = view.findViewById(R.id.p_research_search);
        emptyView = view.findViewById(R.id.p_research_empty);
        RecyclerView list = view.findViewById(R.id.p_research_list);
        list.setLayoutManager(new LinearLayoutManager(activity));
        adapter = new RecyclerArticleAdapter(activity);
        list.setAdapter(adapter);
        // The source is read once from the intent and handed to the adapter with every result
        // list.
        source = LMDocument.SourceAddArticle.get(intent);
        String terms = intent.getStringExtra(SELECTED_SEARCH_TERMS);
        edtSearch.setText(terms != null ? terms : "");
        edtSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Typed searches pass no id list, so only the first search can be limited to given
            // ids.
            search(edtSearch.getText().toString().trim(), null);
            return true;
        });
        search(edtSearch.getText().toString().trim(), intent.getStringExtra(SELECTED_ID_ARTICLES));
        return view;
    }

    private void search(String text, String idArticles) {
        String where;
        String order = "articles.lib ASC";
        // The id list is used only when it is a bracketed run of digits, commas and spaces. For
        // example "[12, 15]" gives " WHERE articles.id_article IN (12, 15)"; any other value falls
        // back to the text search.
        if (idArticles != null && idArticles.matches("\\[[0-9, ]*\\]")) {
            where = " WHERE articles.id_article IN (" + idArticles.substring(1, idArticles.length() - 1) + ")";
        } else {
            // The generator's clause starts with WHERE; a blank text keeps the available articles.
            where = SearchRequestGenerator.generateWhereClause(text, false);
        }
        // Newest first means the highest id first, replacing the alphabetical order.
        if (mode == RechercheInitiale.INIT_NEW) {
            order = "articles.id_article DESC";
        }
        // For example, INIT_NEW with a text search gives the generator's clause, then " ORDER BY
        // articles.id_article DESC LIMIT 100".
        final String sql = "SELECT articles.* FROM articles" + where + " ORDER BY " + order + " LIMIT " + LIMIT;
        ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR.execute(() -> {
            List<HashMap<String, Object>> rows = QueryExecutor.rawSelect(sql);
            // The query runs on the pool thread, so the views are only touched inside
            // runOnUiThread.
            ArticleTarifPromoLoader.loadTarifAndPromo(rows, activity, articles -> activity.runOnUiThread(() -> {
                // The loaded articles come back as a map, and its values are copied into the list
                // the adapter shows.
                List<HashMap<String, Object>> liste = new ArrayList<>(articles.values());
                emptyView.setVisibility(liste.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.setArticles(source, liste);
            }));
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Back closes the search.
     */
    public boolean onBackPressed() {
        return true;
    }
}
