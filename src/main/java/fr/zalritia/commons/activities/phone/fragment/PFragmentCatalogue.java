/*
 * Shows a phone catalogue screen: an article list loaded page by page from the local database, a
 * collapsible menu, and a search bar whose barcode scans open a search screen. refreshDatas builds
 * one SQL query and hands it to DelayedQuery. The query covers favourite articles when any exist,
 * otherwise articles filtered by the variant display setting. DelayedQuery runs the query 50 rows
 * at a time on a worker thread and reports the growing list after each page. Each report gets
 * tariffs and promotions, and only the newest result updates the adapter, spinner and empty view.
 * Hiding or pausing the fragment stops the paging.
 */
package fr.zalritia.commons.activities.phone.fragment;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.adapter.RecyclerArticleAdapter;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.searchComponants.SearchBarComponant;
import fr.zalritia.commons.graphics.searchComponants.SearchEditText;
import fr.zalritia.commons.graphics.specialLayout.SwipeAndTouchLayout;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.scanner.CameraScanner;
import fr.zalritia.commons.ui.ArticleTarifPromoLoader;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.StocksHolder;
import fr.zalritia.core.model.LMBFavoris;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Subclasses supply the navigation targets (basket and search) and any extra touch handlers; this
 * class owns the list, the menu state and the loading pipeline.
 */
public abstract class PFragmentCatalogue extends PhoneAccueilFragment {

    protected LinearLayout layout_2;
    protected SearchEditText searchBar;
    private LinearLayout expandableMenu;
    private ImageViewColored menuArrow;
    /**
     * Flipped only by openOrClose; createView sets it to false before any listener can read it, so
     * the unboxing in the listeners never meets null.
     */
    private Boolean isCollapsed;
    private RecyclerView listArticle;
    private RecyclerArticleAdapter articlesAdapter;
    private LinearLayout emptyView;
    private SwipeAndTouchLayout swipeAndTouchLayout;
    /**
     * Mirrors the RecyclerView scroll state so the load callback can wait until scrolling is idle
     * before touching the list.
     */
    private int stateScrolling = 0;
    private View loading;

    @Override
    protected View createView(final LayoutInflater inflater) {
        // Reset on each view creation so a rebuilt view starts with the menu in its default state,
        // matching the unrotated arrow.
        isCollapsed = false;
        setFooterTxt(getResources().getString(R.string.retour_panier));
        setFooterListener(goToPanier);
        initView(inflater);
        return layout_2;
    }

    @Override
    public int getIndex() {
        return 1;
    }

    private void initView(LayoutInflater inflater) {
        // Inflated with a null parent, so layout_2 is the detached root that createView returns to
        // the caller.
        layout_2 = (LinearLayout) inflater.inflate(R.layout.p_fragment_catalogue, null, false);

        // initContent must run first: initListener uses swipeAndTouchLayout and expandableMenu,
        // which are only looked up there.
        initContent();
        initListener();
    }

    private void initContent() {

        searchBar = layout_2.findViewById(R.id.p_search_bar);
        menuArrow = layout_2.findViewById(R.id.catalogue_expandable_arrow);

        loading = layout_2.findViewById(R.id.catalogue_loading);
        // Stays hidden until refreshListeArticleAdapter starts a query; the newest tariff callback
        // hides it again.
        loading.setVisibility(View.GONE);

        this.articlesAdapter = new RecyclerArticleAdapter(getActivity());
        this.listArticle = layout_2.findViewById(R.id.p_catalogue_liste_article);
        this.listArticle.setHasFixedSize(true);
        this.listArticle.setDrawingCacheEnabled(true);
        this.listArticle.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        listArticle.setLayoutManager(new LinearLayoutManager(getContext()));
        listArticle.setAdapter(this.articlesAdapter);
        // Starting a drag while isCollapsed is true calls openOrClose, which flips the state back
        // to false; other scroll states are only recorded.
        this.listArticle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                stateScrolling = newState;
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    if(isCollapsed){
                        openOrClose(expandableMenu);
                    }
                }
            }
        });

        emptyView = layout_2.findViewById(R.id.catalogue_empty);

        expandableMenu = layout_2.findViewById(R.id.catalogue_expandable_menu);
        swipeAndTouchLayout = layout_2.findViewById(R.id.swipe_and_touch_layout);

        SearchBarComponant barComponant = new SearchBarComponant(layout_2.findViewById(R.id.p_vente_clear), searchBar, layout_2.findViewById(R.id.p_vente_scan));
        barComponant.init();
        // Only scans act here; executeSearch and onClearSearch are empty, so typed text does not
        // filter this list.
        barComponant.initBarCodeListener(getActivity(), new SearchBarComponant.SearchListener() {
            @Override
            public boolean onBarCodeScanned(String code) {
                return barCodeScanned(code);
            }

            @Override
            public void executeSearch(String txt) {
            }

            @Override
            public void onClearSearch() {
            }
        }, CameraScanner.SCAN_MODE.Fullscreen);
    }

    /**
     * A null or empty code returns false and does nothing; any other code opens the search screen
     * with it and returns true.
     */
    private boolean barCodeScanned(String code) {
        if (StringUtils.isNotEmpty(code)) {
            goToResearchActivity(code);
            return true;
        }
        return false;
    }

    public abstract void goToResearchActivity(String code);

    /**
     * Wraps the abstract method in a listener so createView can pass it to the footer; it is built
     * when the object is constructed, before createView runs.
     */
    private final View.OnClickListener goToPanier = view -> goToPanier();

    protected abstract void goToPanier();

    private void initListener() {
        setOnTouchListener();

        // Each swipe direction only moves the menu one way: swipe up toggles only when isCollapsed
        // is true, swipe down only when it is false, so repeated swipes do not flip it back and
        // forth.
        swipeAndTouchLayout.callback = new SwipeAndTouchLayout.OnSwipe() {
            @Override
            public void onSwipeTop() {
                if (isCollapsed) {
                    openOrClose(expandableMenu);
                }
            }

            @Override
            public void onSwipeBottom() {
                if (!isCollapsed) {
                    openOrClose(expandableMenu);
                }
            }
        };

        layout_2.findViewById(R.id.p_catalogue_favorite).setOnTouchListener((view, motionEvent) ->
        {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    return true;
                case MotionEvent.ACTION_UP:
                    openOrClose(expandableMenu);
                    return true;
                default:
                    return false;
            }
        });

        // Both subclass hooks run after the base listeners are set: setOnTouchListener first,
        // setOnTouchListeners last.
        setOnTouchListeners();
    }

    protected abstract void setOnTouchListeners();

    protected abstract void setOnTouchListener();

    @Override
    public void refreshDatas() {
        // The search text is cleared before the reload so the bar matches the unfiltered list that
        // is about to load.
        this.searchBar.getText().clear();
        refreshListeArticleAdapter();
    }

    private void refreshListeArticleAdapter() {
        String affichage_declinaison_article = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.AFFICHAGE_DECLINAISON_ARTICLE);
        String instruction;
        // matches tests the whole string, and these literals contain no regex metacharacters, so
        // each test is an exact comparison. The parent setting excludes statut_declinaison 1, the
        // children setting excludes 2, and any other value keeps every row with a non-negative
        // status.
        if (affichage_declinaison_article.matches("rovercash_affichage_article_parent")) {
            instruction = "a.statut_declinaison != 1";
        } else if (affichage_declinaison_article.matches("rovercash_affichage_articles_enfants")) {
            instruction = "a.statut_declinaison != 2";
        } else
            instruction = "a.statut_declinaison >= 0";


        StringBuilder articleQuery = new StringBuilder();
        // When at least one favourite exists, the query is limited to favourites and does not
        // apply the systeme or variant filters; otherwise it falls through to the full catalogue
        // query below.
        if (GetterUtil.getInt(QueryExecutor.getCountOf(new LMBFavoris())) > 0) {
            articleQuery.append("SELECT ");
            // COALESCE gives a quantity of 0 to articles with no stock row, which the LEFT JOIN
            // leaves as NULL.
            articleQuery.append(StringUtils.join(new String[]{
                    "a.id_article",
                    "a.lib",
                    "COALESCE(b.qte, 0)",
                    "a.gestion_stock",
                    "a.ve_edit_qte",
                    "a.ve_edit_lib",
                    "a.ve_edit_prix",
                    "a.ve_edit_tva",
                    "a.ve_edit_description",
                    "a.ve_article_inconnu",
                    "a.ve_allow_retours",
                    "a. code_barre1",
                    "a. statut_declinaison",
                    "a. id_article_composition",
                    "a. id_declinaison_groupe"
            }, ", "));

            articleQuery.append(" FROM ");
            articleQuery.append("articles");
            articleQuery.append(" a");

            articleQuery.append(" LEFT JOIN ");
            articleQuery.append("stocks_articles");
            articleQuery.append(" b");
            articleQuery.append(" ON ");
            articleQuery.append("a.").append("id_article");
            articleQuery.append(" = ");
            articleQuery.append("b.").append("id_article");
            articleQuery.append(" AND ");
            articleQuery.append("b.").append("id_stock");
            articleQuery.append(" = ");
            // The stock id sits in the join condition, not the WHERE clause, so articles without a
            // row in the current stock are still kept.
            articleQuery.append(StocksHolder.getIdStock());

            // The inner join drops every article with no row in articles_favoris.
            articleQuery.append(" INNER JOIN ");
            articleQuery.append("articles_favoris");
            articleQuery.append(" f");
            articleQuery.append(" ON ");
            articleQuery.append("a.").append("id_article");
            articleQuery.append(" = ");
            articleQuery.append("f.").append("id_article");

            articleQuery.append(" WHERE ");
            articleQuery.append("a. statut_dispo != ");
            articleQuery.append(0);
        } else {
            articleQuery.append("SELECT ");
            articleQuery.append(StringUtils.join(new String[]{
                    "a.id_article",
                    "a.lib",
                    "COALESCE(b.qte, 0)",
                    "a.gestion_stock",
                    "a.ve_edit_qte",
                    "a.ve_edit_lib",
                    "a.ve_edit_prix",
                    "a.ve_edit_tva",
                    "a.ve_edit_description",
                    "a.ve_article_inconnu",
                    "a.ve_allow_retours",
                    "a. code_barre1",
                    "a. statut_declinaison",
                    "a. id_article_composition",
                    "a. id_declinaison_groupe"
            }, ", "));

            articleQuery.append(" FROM ");
            articleQuery.append("articles");
            articleQuery.append(" a");

            articleQuery.append(" LEFT JOIN ");
            articleQuery.append("stocks_articles");
            articleQuery.append(" b");
            articleQuery.append(" ON ");
            articleQuery.append("a.").append("id_article");
            articleQuery.append(" = ");
            articleQuery.append("b.").append("id_article");
            articleQuery.append(" AND ");
            articleQuery.append("b.").append("id_stock");
            articleQuery.append(" = ");
            articleQuery.append(StocksHolder.getIdStock());

            articleQuery.append(" WHERE ");
            // Rows flagged as systeme are excluded, along with the variant filter chosen above and
            // unavailable articles.
            articleQuery.append("a.systeme = ");
            articleQuery.append(0);
            articleQuery.append(" AND ");
            articleQuery.append(instruction);
            articleQuery.append(" AND ");
            articleQuery.append("a. statut_dispo != ");
            articleQuery.append(0);
        }

        // The query is built without a LIMIT because DelayedQuery appends one for each page.
        String q = articleQuery.toString();
        loading.setVisibility(View.VISIBLE);
        delayedQuery.execute(q, new DelayedQuery.OnArticlesLoaded() {
            // Counts the page reports received, so each tariff callback can tell whether a newer
            // page has overtaken it.
            private long nextID = 0;

            @Override
            public void run(List<HashMap<String, Object>> articles) {
                nextID++;
                // Waits in 50 ms steps until the list is idle, so the adapter is not swapped
                // during a scroll.
                while (stateScrolling != RecyclerView.SCROLL_STATE_IDLE) {
                    Utils.sleep(50); //Empêche de lancer le chargement tant qu'il y a un scroll
                }
                ArticleTarifPromoLoader.loadTarifAndPromo(articles, getActivity(), new ArticleTarifPromoLoader.ArticleLoaderListener() {
                    // Captured when the listener is built, so it holds nextID as it was just after
                    // this page's increment.
                    private final long myID = nextID;

                    @Override
                    public void run(HashMap<Long, HashMap<String, Object>> articles) {
                        // If page 2 arrives before page 1's tariffs finish, nextID becomes 2 and
                        // page 1's result (myID 1) is dropped, so stale pages never overwrite
                        // newer ones.
                        if (myID == nextID) {
                            // The list follows the map's iteration order, which is keyed by
                            // article id, not the row order of the query.
                            List<HashMap<String, Object>> articleTarifPromo = new ArrayList<>(articles.values());
                            loading.setVisibility(View.GONE);
                            listArticle.setVisibility(articleTarifPromo.isEmpty() ? View.GONE : View.VISIBLE);
                            emptyView.setVisibility(articleTarifPromo.isEmpty() ? View.VISIBLE : View.GONE);
                            // The adapter receives the whole accumulated list on each page, not
                            // just the rows that were added.
                            articlesAdapter.setArticles(new LMDocument.SourceAddArticle(),articleTarifPromo);
                        }
                    }
                });
            }
        });
    }

    /**
     * Flips the state first, then rotates the arrow to 180 degrees when isCollapsed is true or
     * back to 0, and animates the view to match the new value.
     */
    private void openOrClose(View viewToOpenOrClose) {
        this.isCollapsed = !this.isCollapsed;
        this.menuArrow.animate().rotation(this.isCollapsed ? 180 : 0).start();
        AnimationUtils.expandOrCollapse(viewToOpenOrClose, this.isCollapsed);
    }

    /**
     * Keeps at most one worker thread; later calls to execute only redirect the running worker to
     * a new query.
     */
    private static class DelayedQuery {
        private String baseQuery;
        private OnArticlesLoaded listener;
        private Thread thread;
        private int nbArticlesByPage = 50;
        private int page = 0;
        private List<HashMap<String, Object>> allArticles = new ArrayList<>();
        /**
         * Tells the worker to drop the rows it has gathered and restart from page 0 before its
         * next page.
         */
        private boolean clearArticles = false;

        /**
         * Synchronized so that setting the query and checking the thread cannot interleave with
         * the worker clearing the thread. If a worker is already running, the method returns early
         * and that worker picks up the new query on its next pass.
         */
        private synchronized void execute(String baseQuery, OnArticlesLoaded listener) {
            this.baseQuery = baseQuery;
            this.listener = listener;
            this.clearArticles = true;
            page = 0;
            if (thread != null) {
                return;
            }
            // Loads pages one after another until an empty page comes back or the query is destroyed
            thread = Utils.ThreadUtils.createAndStart(DelayedQuery.class, "execute", new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    do {
                        if (baseQuery == null) {
                            break;
                        }
                        if (clearArticles)
                        {
                            allArticles = new ArrayList<>();
                            clearArticles = false;
                            page = 0;
                        }
                        // For 120 articles the pages return 50, 50, 20 and then 0 rows, so the
                        // loop stops after four queries.
                        count = executePage();
                        page++;
                        // The pause grows with each page: 100 ms after the first, 200 ms after the
                        // second, so three pages add 600 ms in all.
                        Utils.sleep(100 * page);
                    } while (count > 0);
                    // Cleared so the next execute starts a fresh thread once this one has
                    // finished; a query set by execute during the last page is started again.
                    synchronized (DelayedQuery.this) {
                        thread = null;
                        if (clearArticles && baseQuery != null) {
                            execute(baseQuery, listener);
                        }
                    }
                }
            });
        }


        private int executePage() {
            // Page 2 gives start 100 and the suffix LIMIT 100, 50, the offset-then-count form.
            int start = nbArticlesByPage * page;
            List<HashMap<String, Object>> articlesToAdd = QueryExecutor.rawSelect(baseQuery + " LIMIT " + start + ", " + nbArticlesByPage);
            allArticles.addAll(articlesToAdd);
            // A query destroyed while this page was running still has its rows added to the list,
            // but the listener is not called.
            if (baseQuery != null) {
                listener.run(allArticles);
            }

            return articlesToAdd.size();
        }

        private void destroy() {
            // Only clears the query; the worker notices this at the top of its next pass and
            // exits, clearing its thread.
            baseQuery = null;
        }
        public interface OnArticlesLoaded {
            void run(List<HashMap<String, Object>> articles);
        }
    }

    /**
     * One instance per fragment, reused across refreshes so a new refresh redirects any worker
     * that is still paging.
     */
    private DelayedQuery delayedQuery = new DelayedQuery();

    @Override
    public void onHide() {
        if (delayedQuery != null) {
            // Stops further paging before the parent's hide handling runs.
            delayedQuery.destroy();
        }
        super.onHide();
    }

    @Override
    public void onPause() {
        // Pausing goes through onHide, so paging stops and the parent's onHide runs before the
        // parent's onPause.
        onHide();
        super.onPause();
    }
}
