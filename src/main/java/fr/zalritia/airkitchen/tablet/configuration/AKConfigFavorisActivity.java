/*
 * Shows the favourite articles in a three-column grid whose order can be changed by dragging, next
 * to a categories view that only displays, and writes the grid order back to the configuration.
 * The grid is read from the database, keeping only articles that appear in the favourites table,
 * in their stored order. The adapter's current item list is saved through
 * RoverCashConfig.replaceListFavoris in two cases: before the add-product screen opens, and on
 * every back press. When that screen returns with REQUEST_ADD_PRODUIT, the grid is rebuilt from
 * the database. The adapter field, shared by these paths, is assigned only in initArticles.
 */
package fr.zalritia.airkitchen.tablet.configuration;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.catalogue.adapter.DragGridFavorisAdapter;
import fr.zalritia.airkitchen.tablet.commun.AjoutProduitActivity;
import fr.zalritia.airkitchen.tablet.vente.adapter.CategMenuNavigationAdapter;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.SimpleItemTouchHelperCallback;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.utils.CategArticleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AKConfigFavorisActivity extends AKTabletActivity {

    /**
     * Root view inflated in getContentLayout; initArticles and initCategories look up their views
     * inside it, so it must be set before either runs.
     */
    private ViewGroup layout;
    private Spinner spinnerCategories;
    private DragGridFavorisAdapter adapter;
    /**
     * Kept between calls so that a rebuild of the grid can detach the previous helper before
     * attaching a new one.
     */
    private ItemTouchHelper itemTouchHelper;

    private View.OnClickListener onGoBack = v -> onBackPressed();
    /**
     * The current order is stored first, so any reordering done so far is kept before leaving for
     * the add-product screen, whose return is handled in onActivityResult.
     */
    private View.OnClickListener onAddArticle = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RoverCashConfig.replaceListFavoris(adapter.getItems());
            AjoutProduitActivity.open(AKConfigFavorisActivity.this);
        }
    };

    @Override
    public String getPageTitle() {
        return CommonsCore.getResourceString(AKConfigFavorisActivity.this, R.string.menu_config);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {

        layout = (ViewGroup) inflater.inflate(R.layout.activity_config_favoris, container, false);

        layout.findViewById(R.id.go_back_config_favoris).setOnClickListener(onGoBack);
        layout.findViewById(R.id.add_articles_config_favoris).setOnClickListener(onAddArticle);

        // The search field cannot take focus and its bar is drawn at 30% opacity, so search is
        // shown but not usable here.
        layout.findViewById(R.id.filter_search).setFocusable(false);
        layout.findViewById(R.id.search_bar_config_favoris).setAlpha(0.3f);

        initArticles();
        initCategories();

        return layout;
    }

    private void initArticles() {
        List<LMBArticle> articles = new ArrayList<>();
        RecyclerView gridArticles = layout.findViewById(R.id.grid_articles_config_favoris);

        // The inner join drops articles with no favourites row, and ordre is cast to an integer so
        // that, for example, 10 sorts after 9 instead of before 2 as it would in a text
        // comparison.
        List<HashMap<String, Object>>result = QueryExecutor.rawSelect("" +
                "SELECT * FROM articles a " +
                "JOIN articles_favoris a_f " +
                "ON a.id_article = a_f.id_article " +
                "ORDER BY CAST(a_f.ordre AS INTEGER)");
        for(HashMap<String, Object> data : result){
            LMBArticle article = new LMBArticle(data);
            article.loadTarifs();
            articles.add(article);
        }

        gridArticles.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new DragGridFavorisAdapter(getActivity(), articles);

        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
        // On a rebuild the earlier helper is still attached to this same grid; detaching it first
        // stops two helpers from handling the same drag gestures.
        if (itemTouchHelper != null) {
            itemTouchHelper.attachToRecyclerView(null);
        }
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(gridArticles);
        gridArticles.setAdapter(adapter);
    }

    private void initCategories() {
        ListView listViewCateg = layout.findViewById(R.id.liste_categories_config_favoris);
        // With the condensed display variable on, categories appear in a disabled spinner and the
        // list is hidden; otherwise the list shows the favourite category's key-value entries.
        if(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.PANIER_AK_DISPLAY_CATEG_CONDENSE)){
            spinnerCategories = layout.findViewById(R.id.spinner_categories_config_favoris);
            spinnerCategories.setVisibility(View.VISIBLE);
            spinnerCategories.setEnabled(false);
            listViewCateg.setVisibility(View.GONE);
            initSpinnerCategories();

        } else {
            CategMenuNavigationAdapter adapterCateg = new CategMenuNavigationAdapter(this, false, LMBCategArticle.getCategFavoris(this).getKeyValue());
            adapterCateg.setMenuObjetAdapterInterface(object -> { /*un clic dessus ne fait rien en réalité*/});
            listViewCateg.setAdapter(adapterCateg);
        }
    }

    private void initSpinnerCategories(){
        List categoriesList = CategArticleUtils.getLowLevelCategs(this);
        LMBAdvancedSpinnerAdapter spinnerAdapter = new LMBAdvancedSpinnerAdapter<>(categoriesList);
        spinnerAdapter.setBaseLayoutID(R.layout.spinner_base_rounded_grey);
        spinnerAdapter.setDropDownLayoutID(R.layout.spinner_drop_down_45);
        spinnerCategories.setAdapter(spinnerAdapter);
    }

    /**
     * REQUEST_ADD_PRODUIT reloads the grid from the database, picking up articles added on the other
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case AjoutProduitActivity.REQUEST_ADD_PRODUIT:
                // Builds a new adapter and replaces the touch helper on the same grid each
                // time.
                initArticles();
                break;
        }
    }

    @Override
    public boolean executeOnBackPressed() {
        // The grid order is saved on every back press, whatever the base class then does with the
        // false result.
        RoverCashConfig.replaceListFavoris(adapter.getItems());
        return false;
    }

    public static void open(Activity fromActivity) {
        Intent intent = new Intent(fromActivity, AKConfigFavorisActivity.class);
        fromActivity.startActivity(intent);
    }
}
