/*
 * Shows a screen where the user picks which articles belong in the rows of articles_favoris,
 * browsing by category and by name. getContentLayout builds the views, loads the current
 * favourites into two lists, fills the category list and builds the first article grid. The
 * category list and the search field both write the shared idCategories and the search text, and
 * each change rebuilds the grid through generateArticles as a new paged SQL adapter. Tapping a
 * tile toggles the article in selectedArticlesEdited. The add button then makes
 * selectedArticlesCurrent match that list, hands it to RoverCashConfig.replaceListFavoris and
 * closes the screen.
 */
package fr.zalritia.airkitchen.tablet.commun;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.articlesEdition.MenuCreationWindow;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.article.AKArticleImage;
import fr.zalritia.airkitchencore.util.AKDisplayUtils;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.ui.adapter.PagingListAdapter;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.RoverCashConfig;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.ListFavorisHolder;
import fr.zalritia.core.interfaces.SimpleBaseAdapter;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;
import fr.zalritia.core.utils.DisplayUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.StringUtils;

public class AjoutProduitActivity extends AKTabletActivity {

    /**
     * Request code passed to startActivityForResult by open, so the calling activity can recognise
     * this screen's result.
     */
    public static final int REQUEST_ADD_PRODUIT = 300;

    private GridView gridArticles;
    private ListView listCategories;
    private ViewGroup layout;
    private View viewHeader;
    private EditText txtSearch;

    /**
     * Baseline favourites as loaded. It changes only in the add-button handler, where it is
     * reconciled against the edited list.
     */
    private List<LMBArticle> selectedArticlesCurrent = new ArrayList<>();
    /**
     * Working copy that grid taps add to and remove from. It is also read to draw each tile's
     * checkmark.
     */
    private List<LMBArticle> selectedArticlesEdited = new ArrayList<>();
    /**
     * Category ids placed in the IN clause of the grid query. selectCarte fills it with every
     * listed category, and a category tap replaces it with that category and its descendants.
     */
    private List<Long> idCategories;
    /**
     * Tile width in dp. For example, a display density of 2.0 gives 185 * 2.0 = 370 px in
     * getItemSize.
     */
    private static final int SIZE_IMAGE 		= 185;

    public static void open(Activity context) {
        Intent intent = new Intent(context, AjoutProduitActivity.class);
        context.startActivityForResult(intent, REQUEST_ADD_PRODUIT);
    }

    @Override
    public String getPageTitle() {
        return null;
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // initContent must run first because it assigns txtSearch, viewHeader and the grid that
        // initListeners and selectCarte use.
        layout = (ViewGroup) inflater.inflate(R.layout.fragment_menu_creation_add_to_menu, container, false);
        hideMenuButton();
        showBackButton();
        hidePageTitle();
        initContent();
        initListeners();
        selectCarte();
        return layout;
    }

    private void initContent() {
        // Inflated without a parent, then placed in the shared header's additional-content area so
        // the add button sits in the title bar.
        viewHeader = getLayoutInflater().inflate(R.layout.fragment_menu_creation_add_to_menu_header, null);

        txtSearch = layout.findViewById(R.id.menu_creation_search);
        gridArticles = layout.findViewById(R.id.fragment_menu_creation_grid_articles);
        listCategories = layout.findViewById(R.id.menu_creation_categs_list);

        ViewGroup headerRight = getHeader().findViewById(R.id.header_additional_content);
        headerRight.addView(viewHeader);

        // The same query runs twice to fill the two lists, so taps that change the edited list
        // leave the baseline as loaded.
        selectedArticlesCurrent = UIFront.getListOf(new LMBSimpleSelect<>(LMBArticle.class, "articles.id_article IN (SELECT articles_favoris.id_article FROM articles_favoris)"));
        selectedArticlesEdited = UIFront.getListOf(new LMBSimpleSelect<>(LMBArticle.class, "articles.id_article IN (SELECT articles_favoris.id_article FROM articles_favoris)"));
    }

    private void initListeners() {
        txtSearch.addTextChangedListener(new SimpleTextWatcher() {
            // Shared across keystrokes so each new keystroke can cancel the refresh scheduled by
            // the one before.
            Timer timer;
            @Override
            public void beforeTextChanged(final CharSequence s, int start, int count, int after) {
                // Skips only when the old text is blank and nothing is being inserted. For
                // example, setText("") on an already empty field schedules no refresh, while
                // deleting the last character "a" still does because s is non-blank.
                if(!StringUtils.isBlank(s) || after != 0) {
                    // Debounce: refresh the article grid 500 ms after the last keystroke
                    try {
                        if (timer != null) {
                            // Cancelling the pending task means a burst of typing produces a
                            // single refresh, 500 ms after the last change.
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
                                // TimerTask runs on the timer's own thread, so the grid rebuild is
                                // posted to the UI thread. By then the field already holds the new
                                // text.
                                runOnUiThread(() -> generateArticles());
                            }
                        }, 500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        viewHeader.findViewById(R.id.fragment_menu_creation_btn_add_to_menu).setOnClickListener(v -> {
            // Empties the holder's list before the favourites are replaced.
            ListFavorisHolder.getInstance().setList(new ArrayList<>());
            // The two loops give the baseline the same members as the edited list, keeping
            // baseline order for kept items and appending new ones. For example, current [A, B]
            // and edited [B, C] become [A, B, C] after this loop and [B, C] after the removal
            // loop.
            for(LMBArticle article : selectedArticlesEdited) {
                if(!selectedArticlesCurrent.contains(article)) {
                    selectedArticlesCurrent.add(article);
                }
            }
            Iterator<LMBArticle> iterator = selectedArticlesCurrent.iterator();
            while(iterator.hasNext()) {
                LMBArticle article = iterator.next();
                if(!selectedArticlesEdited.contains(article)) {
                    iterator.remove();
                }
            }

            RoverCashConfig.replaceListFavoris(selectedArticlesCurrent);

            finish();
        });
    }

    private void selectCarte() {
        txtSearch.setText("");

        // Excludes categories whose ref_system is "ak_menus" (escaped and quoted by
        // sqlEscapeString), keeps depth 0 and deeper, and accepts an active flag stored as either
        // 'true' or 1. Rows are ordered by ordre_general so that depth indentation lines up under
        // each parent.
        String req = "(ref_system IS NULL ";
        req +=" OR (ref_system != "+ DatabaseUtils.sqlEscapeString("ak_menus") +"))";
        req += " AND profondeur >= 0 AND (actif = 'true' OR actif = 1) ORDER BY ordre_general";

        List<LMBCategArticle> listCategs = UIFront.getListOf(new LMBSimpleSelect<>(LMBCategArticle.class, req));
        // Starts with every listed category, so the first grid shows articles from all of them.
        idCategories = new ArrayList<>();
        for (LMBCategArticle categ : listCategs) {
            idCategories.add(categ.getKeyValue());
        }

        selectCategories(listCategs);
    }

    private void selectCategories(List<? extends LMBCategArticle> categs) {
        CategoriesAdapter adapter = new CategoriesAdapter(categs);
        // A category tap clears the search and narrows idCategories to that category plus all its
        // active descendants. A null selection, meaning the user deselected, restores every
        // category in the list.
        adapter.setListener(selectedCateg -> {
            // If the field held text, clearing it also fires the text watcher, so a second grid
            // refresh follows 500 ms later.
            txtSearch.setText("");
            idCategories.clear();
            if (selectedCateg != null) {
                idCategories.add(selectedCateg.getKeyValue());
                idCategories.addAll(getChildrenID(selectedCateg.getKeyValue()));
            } else {
                for (LMBCategArticle categ : categs) {
                    idCategories.add(categ.getKeyValue());
                }
            }
            generateArticles();
        });
        listCategories.setAdapter(adapter);
        // Builds the initial grid from the idCategories set by selectCarte.
        generateArticles();
    }

    private void generateArticles() {
        // For example, idCategories [3, 7] with search "Tarte " gives "IN (3, 7) AND
        // articles.lib_ascii like '%tarte%'": the text is trimmed and lower-cased, and
        // sqlEscapeString quotes it.
        String whereCateg = "articles_categories.id_catalogue_categorie IN (" + StringUtils.join(idCategories, ", ") + ")";
        String text = txtSearch.getText().toString().trim().toLowerCase();
        if(!StringUtils.isBlank(text)) {
            whereCateg += " AND articles.lib_ascii like "+DatabaseUtils.sqlEscapeString("%"+text+"%");
        }

        // The join keeps only each article's principal category link, so an article appears at
        // most once per query.
        String sql = "select * from articles"
                +" JOIN articles_categories ON articles.id_article = articles_categories.id_article"
                + " and articles_categories.principal = 1"
                +" where "+ whereCateg;

        // A fresh adapter on every call replaces the previous one, and with it the earlier result
        // set and paging position.
        PagedAdapter pagedAdapter = new PagedAdapter(sql);

        gridArticles.setColumnWidth(getItemSize());
        gridArticles.setAdapter(pagedAdapter);
    }

    public int getItemSize() {
        return (int) (SIZE_IMAGE * getResources().getDisplayMetrics().density);
    }

    /**
     * Depth-first collection of active descendants, each child followed by its own subtree. For
     * example, category 5 with children 8 and 9, where 8 has child 12, yields [8, 12, 9]. The
     * recursion stops at categories with no active children.
     */
    private List<Long> getChildrenID(long id) {
        List<Long> result = new ArrayList<Long>();
        for (String idStr : QueryExecutor.rawSelectValues("SELECT id_catalogue_categorie FROM catalogue_categories WHERE parent_id_catalogue_categorie = " + id + " AND actif = 'true'")) {
            long idChild = GetterUtil.getLong(idStr);
            result.add(idChild);
            List<Long> c = getChildrenID(idChild);
            if (!c.isEmpty()) {
                result.addAll(c);
            }
        }
        return result;
    }

    /**
     * Category list with labels indented by depth and at most one selected category, shown in red.
     */
    private class CategoriesAdapter extends SimpleBaseAdapter<LMBCategArticle> {
        /**
         * Ten spaces per depth level. Depth 2 therefore prefixes the label with 20 spaces.
         */
        private static final String TAB = "          ";

        private MenuCreationWindow.OnCategSelected listener;

        /**
         * Compared by reference in colorText and onClickCateg, so it matches only the exact item
         * instance from this adapter's list.
         */
        private LMBCategArticle selectedCateg = null;

        CategoriesAdapter(List<? extends LMBCategArticle> items) {
            super(items);
        }

        public void setListener(MenuCreationWindow.OnCategSelected listener) {
            this.listener = listener;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final LMBCategArticle categ = getItem(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.menu_creation_categ_item, parent, false);
            }

            DisplayUtils.addRippleEffect(R.color.gris_clair2, convertView);

            TextView tvLibelle = convertView.findViewById(R.id.catalogue_filtre_text);

            StringBuilder libelle = new StringBuilder();
            for (int i = 0; i < categ.getProfondeur(); i++) {
                libelle.append(TAB);
            }
            libelle.append(categ.getLibelle(AjoutProduitActivity.this));
            System.out.println("----->  "+libelle);

            tvLibelle.setText(libelle.toString());

            colorText(convertView, tvLibelle, categ);

            convertView.setOnClickListener(v -> {
                onClickCateg(categ);
            });

            return convertView;
        }

        void colorText(View convertView, TextView tvLibelle, LMBCategArticle categ) {
            // The validation image is always hidden here; selection is shown only by text colour.
            convertView.findViewById(R.id.img_categ_validation).setVisibility(View.GONE);
            if (selectedCateg == categ) {
                tvLibelle.setTextColor(getResources().getColor(R.color.ak_red));
            } else {
                tvLibelle.setTextColor(getResources().getColor(android.R.color.black));
            }
        }

        void onClickCateg(LMBCategArticle categ) {
            // Tapping the selected category again deselects it and passes null to the listener,
            // which shows all categories. setListener must be called before any tap, because
            // listener is invoked without a check.
            if (selectedCateg == categ) {
                selectedCateg = null;
            } else {
                selectedCateg = categ;
            }
            // Redraws every row so the previous selection loses its red colour.
            notifyDataSetChanged();
            listener.run(selectedCateg);
        }
    }

    /**
     * Grid adapter that runs the given SQL in pages of 30 rows. The constructor requests the first
     * page immediately.
     */
    private class PagedAdapter extends PagingListAdapter {

        private View layout;

        PagedAdapter(String sqlQuery) {
            super(gridArticles, sqlQuery, 30);
            getNextPage();
        }

        @Override
        public View generateLine(HashMap<String, Object> datas, final int position, View v, ViewGroup parent) {
            ArticleHolder holder;
            View vFinal;

            // A recycled view is reused only if it carries an ArticleHolder tag; otherwise a new
            // tile is inflated and tagged.
            if (v == null || v.getTag() == null) {
                holder = new ArticleHolder();

                View vInflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_creation_article_item, parent, false);
                holder.setHolder(vInflate);
                vInflate.setTag(holder);

                vFinal = vInflate;
            } else {
                holder = (ArticleHolder) v.getTag();
                vFinal = v;
            }

            // Each bind builds a new AKArticle from the row's column map, so it is never the same
            // instance as the objects held in selectedArticlesEdited.
            AKArticle currentArticle = new AKArticle();
            currentArticle.setDatas(datas);

            layout = vFinal;
            vFinal.setTag(R.string.position, position);
            initContent(holder, currentArticle);
            initListener(currentArticle, vFinal, holder);
            vFinal.setAlpha(1);
            return vFinal;
        }

        /**
         * Runs one photo query per bound tile. The first photo's mini image loads from a local
         * file path, fitted and centre-cropped. Without a photo, a default image chosen from the
         * article's category is shown instead.
         */
        private void initContent(ArticleHolder holder, final AKArticle article){

            SearchEngine searchEngine = new SearchEngine();
            searchEngine.addFilter(new ColumnFilter("articles_photos", "id_article", new UniqueValuable(String.valueOf(article.getKeyValue()))));

            List<AKArticleImage> listImages = UIFront.getListOf(new LMBSimpleSelect<>(AKArticleImage.class, searchEngine.generateWhereClause()));
            if(listImages.size() > 0){
                holder.imgArticle.setVisibility(View.VISIBLE);
                holder.layoutDefaut.setVisibility(View.GONE);
                RCPicasso.get().load("file://"+listImages.get(0).getMiniSizeImgPath()).fit().centerCrop().into(holder.imgArticle);
            }else {
                holder.imgArticle.setVisibility(View.GONE);
                holder.layoutDefaut.setVisibility(View.VISIBLE);
                holder.imgDefaut.setImageDrawable(ContextCompat.getDrawable(AjoutProduitActivity.this, AKDisplayUtils.getIdDefautImage(article.getCateg())));
            }
            holder.txtNomArticle.setText(article.getLibelle());
            int nb_lines = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN);
            // Fixes the name height to the configured line count so tiles stay the same size. For
            // example, a 40 px line height with 2 lines gives 80 px.
            holder.txtNomArticle.setHeight(holder.txtNomArticle.getLineHeight()*nb_lines);
            holder.txtNomArticle.setMaxLines(nb_lines);
            // Middle truncation only for that exact configured value, ignoring case; any other
            // value truncates at the end.
            if(StringUtils.equalsIgnoreCase(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_TRUNCATE), "rovercash_article_libelle_truncate_middle")){
                holder.txtNomArticle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            }else {
                holder.txtNomArticle.setEllipsize(TextUtils.TruncateAt.END);
            }

            // On promotion, the struck-through price is shown in grey and the current price in
            // red. Otherwise the struck-through view is hidden and the price is shown in
            // anthracite.
            if(article.hasPromo()){
                holder.txtPrixArticleBarre.setVisibility(View.VISIBLE);
                holder.txtPrixArticleBarre.setText(article, true, true);
                holder.txtPrixArticleBarre.setTextColor(ContextCompat.getColor(AjoutProduitActivity.this, R.color.gris));
                holder.txtPrixArticle.setText(article);
                holder.txtPrixArticle.setTextColor(ContextCompat.getColor(AjoutProduitActivity.this, R.color.red));

                // Copies the main price's paint flags and adds strike-through.
                holder.txtPrixArticleBarre.setPaintFlags(holder.txtPrixArticle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else {
                holder.txtPrixArticleBarre.setVisibility(View.GONE);
                holder.txtPrixArticle.setText(article);
                holder.txtPrixArticle.setTextColor(ContextCompat.getColor(AjoutProduitActivity.this, R.color.gris_anthracite));
            }
            // The checkmark is matched by article id, because the row's AKArticle is a new
            // instance on each bind.
            boolean contains = LMBMetaModel.contains(selectedArticlesEdited, article.getKeyValue());
            holder.imgArticleSelected.setVisibility(contains ? View.VISIBLE : View.INVISIBLE);
        }

        private void initListener(final LMBArticle currentArticle, View v, ArticleHolder holder){
            v.setOnClickListener(v1 -> {
                // The checkmark's visibility is the toggle state. Removal looks the article up by
                // id for the same reason as in initContent, while adding stores this row's
                // AKArticle itself.
                boolean visible = holder.imgArticleSelected.getVisibility() == View.VISIBLE;
                holder.imgArticleSelected.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
                if(visible) {
                    LMBArticle article = LMBMetaModel.getByID(selectedArticlesEdited, currentArticle.getKeyValue());
                    selectedArticlesEdited.remove(article);
                }else {
                    selectedArticlesEdited.add(currentArticle);
                }
            });
        }

        /**
         * Caches the tile's child views on the tile's tag so recycled tiles skip repeated
         * findViewById lookups.
         */
        private class ArticleHolder {
            LinearLayout layoutDefaut;
            ImageView imgDefaut, imgArticle;
            View imgArticleSelected;
            TextView txtNomArticle;
            PriceTextView txtPrixArticle, txtPrixArticleBarre;

            public void setHolder(View holder) {
                layoutDefaut = holder.findViewById(R.id.menu_creation_liste_object_layout_defaut);
                imgDefaut = holder.findViewById(R.id.menu_creation_liste_objet_img_defaut);
                imgArticle = holder.findViewById(R.id.menu_creation_liste_objet_img);
                imgArticleSelected = holder.findViewById(R.id.menu_creation_img_article_selected);
                txtNomArticle = holder.findViewById(R.id.menu_creation_liste_objet_txt_nom);
                txtPrixArticle = holder.findViewById(R.id.menu_creation_liste_objet_txt_prix);
                txtPrixArticleBarre = holder.findViewById(R.id.menu_creation_liste_objet_txt_prix_barre);
            }
        }
    }
}
