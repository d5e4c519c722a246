/*
 * Screen inside a multi-screen activity where the user picks articles for a menu section, with a
 * category list beside a searchable article grid. On start it installs a header in the host
 * activity, lists every eligible category and shows the articles of all of them. Picking a
 * category narrows the grid to that category and its active descendants. Typing in the search
 * field rebuilds the grid after a 500 ms pause. The grid adapter edits the section's articles
 * directly, and the header's add button hands the section and its article list to the onValidated
 * callback before going back.
 */
package fr.zalritia.airkitchen.tablet.articlesEdition;

import android.database.DatabaseUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.ScreenActivity;
import fr.zalritia.commons.objects.MenuObject;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

/**
 * Fenêtre permettant la sélection d'articles dans les catégories articles afin de les ajouter dans un {@link MenuObject menu}
 */
public class MenuArticleSelectionWindow extends ScreenActivity {

    /**
     * Grid column width in dp, converted to pixels by getItemSize.
     */
    private static final int SIZE_IMAGE = 185;

    private View viewHeader;
    private MenuObject.AKMenuSection section;
    private EditText txtSearch;
    private ListView listCategs;
    private CategAdapter categAdapter;
    private List<LMBCategArticle> selectedCategs = new ArrayList<>();
    private MenuArticleSelectionAdapter articleGridAdapter;
    private GridView gridArticles;
    /**
     * Categories whose articles the grid shows. At start this is every listed category; after a
     * pick it is one chosen category plus its active descendants.
     */
    private List<Long> idCategs;
    private onValidated listener;

    /**
     * Callback that receives the section and its articles when the user confirms.
     */
    interface onValidated{
        void setArticlesInSection(MenuObject.AKMenuSection currentSection, List<LMBArticle> selectedArticles);
    }

    public MenuArticleSelectionWindow(MultiScreenActivity activity, MenuObject.AKMenuSection menuSection, onValidated onValidatedListener) {
        super(activity);
        this.section = menuSection;
        this.listener = onValidatedListener;
    }

    @Override
    protected void initContent(View layoutContainer) {
        // Inflated with no parent because it is attached to the host activity's header area, not
        // to this screen's layout.
        viewHeader = getLayoutInflater().inflate(R.layout.fragment_menu_creation_add_to_menu_header, null);
        txtSearch = (EditText) layoutContainer.findViewById(R.id.menu_creation_search);
        gridArticles = (GridView) layoutContainer.findViewById(R.id.fragment_menu_creation_grid_articles);
        listCategs = (ListView) layoutContainer.findViewById(R.id.menu_creation_categs_list);
        ((AKTabletActivity) getActivity()).addHeaderView(viewHeader);
        openHeader();

        // The order matters. selectCarte builds idCategs and the first grid, and the listeners are
        // attached after its setText(""), so that clearing the field starts no timer.
        initSelectedArticles();
        selectCarte();
        initListeners();
    }

    private void openHeader() {
        ((AKTabletActivity) getActivity()).hideMenuButton();
        ((AKTabletActivity) getActivity()).hidePageTitle();
        viewHeader.setVisibility(View.VISIBLE);
    }

    private void initListeners() {
        txtSearch.addTextChangedListener(new SimpleTextWatcher() {
            // Shared across keystrokes so that each change can cancel the pending rebuild.
            Timer timer;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //Rien à régénérer si le champ est vide et qu'aucun texte n'est ajouté
                if(StringUtils.isBlank(s) && after == 0) return;
                try{
                    // Cancelling and replacing the timer restarts the 500 ms delay, so only the
                    // last change within that window rebuilds the grid.
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }
                    timer = new Timer();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the timer's own thread, while generateArticles
                            // touches views, hence the switch to the UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    generateArticles();
                                }
                            });
                        }
                    }, 500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        viewHeader.findViewById(R.id.fragment_menu_creation_btn_add_to_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the section's own list. The grid's clicks update the section through its
                // addArticle and removeArticle methods.
                listener.setArticlesInSection(section, section.articles);
                multiScreenActivity.onBackPressed();
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        // The header lives in the host activity's view, so it is hidden here when this screen is
        // left.
        viewHeader.setVisibility(View.GONE);
        return false;
    }

    private void initSelectedArticles() {
        selectedCategs.clear();
        selectedCategs.addAll(section.categories);
    }

    private void selectCarte() {
        txtSearch.setText("");
        // Keeps categories without a system reference or not belonging to menus, ordered globally;
        // the AND conditions apply to both branches, and "actif" may hold 'true' or 1.
        String where = "(ref_system IS NULL OR (ref_system != " + DatabaseUtils.sqlEscapeString("ak_menus") + "))" +
                " AND profondeur >= 0 AND (actif = 'true' OR actif = 1) ORDER BY ordre_general";
        List<LMBCategArticle> mainCateg = UIFront.getListOf(new LMBSimpleSelect(LMBCategArticle.class, where));
        idCategs = new ArrayList<>();
        // Starts with every listed category, so the first grid shows articles from all of them.
        for (LMBCategArticle lmbArticleCat : mainCateg)
            idCategs.add(lmbArticleCat.getKeyValue());
        selectCategs(mainCateg);
    }

    private void selectCategs(List<? extends LMBCategArticle> mainCateg) {
        categAdapter = new CategAdapter(getActivity(), mainCateg);
        categAdapter.setListener(new MenuCreationWindow.OnCategSelected() {
            @Override
            public void run(LMBCategArticle data) {
                // If the field held text, clearing it also fires the watcher, which schedules one
                // more rebuild 500 ms later.
                txtSearch.setText("");
                idCategs.clear();
                idCategs.add(data.getKeyValue());
                // For example, picking 3 with children 7 and 9, where 7 has child 12, gives [3, 7,
                // 12, 9]. The order has no effect on the IN filter.
                List<Long> ids = getChildrenID(data.getKeyValue());
                idCategs.addAll(ids);
                generateArticles();
            }
        });
        listCategs.setAdapter(categAdapter);
        generateArticles();
    }

    /**
     * Récupère récursivement les identifiants de toutes les sous-catégories actives.
     */
    private List<Long> getChildrenID(long idCateg) {
        List<Long> list = new ArrayList<>();
        // Only children whose actif column holds the text 'true' are followed. The recursion is
        // depth first, so each child is directly followed by its own descendants.
        List<String> children = QueryExecutor.rawSelectValues("SELECT id_catalogue_categorie FROM catalogue_categories WHERE parent_id_catalogue_categorie = " + idCateg + " AND actif = 'true'");
        for (String idChild : children) {
            long childID = GetterUtil.getLong(idChild);
            list.add(childID);
            List<Long> childrenID = getChildrenID(childID);
            if (!childrenID.isEmpty())
                list.addAll(childrenID);
        }
        return list;
    }


    private void generateArticles() {
        // With idCategs [3, 7] and the search "Tarte", the clause becomes "... IN (3, 7) AND
        // articles.lib_ascii like '%tarte%' AND articles.statut_declinaison != 1". The search is
        // lower-cased and wrapped in quotes by sqlEscapeString.
        String whereClause = "articles_categories.id_catalogue_categorie IN (" + StringUtils.join(idCategs, ", ") + ")";
        String query = txtSearch.getText().toString().toLowerCase();
        if (!StringUtils.isBlank(query))
            whereClause += " AND articles.lib_ascii like " + DatabaseUtils.sqlEscapeString("%" + query + "%");
        whereClause += " AND  articles.statut_declinaison != 1";

        // Joining only rows with principal = 1 filters on each article's principal category rather
        // than on any of its categories.
        articleGridAdapter = new MenuArticleSelectionAdapter(getActivity(), gridArticles, section, "select * from articles " +
                " JOIN articles_categories ON articles.id_article = articles_categories.id_article" +
                " and articles_categories.principal = 1" +
                " where " + whereClause);
        gridArticles.setColumnWidth(getItemSize());
        gridArticles.setAdapter(articleGridAdapter);
    }

    public int getItemSize(){
        float density = getActivity().getResources().getDisplayMetrics().density;
        // For example, a density of 2.0 gives 370 px. The cast drops fractions, so 185 × 1.5 =
        // 277.5 gives 277.
        return (int) (SIZE_IMAGE * density);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.fragment_menu_creation_add_to_menu;
    }
}
