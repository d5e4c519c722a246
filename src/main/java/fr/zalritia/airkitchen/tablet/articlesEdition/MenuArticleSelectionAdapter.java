/*
 * Feeds a paged grid of articles for choosing which ones belong to a menu section. It is built on
 * PagingListAdapter, with the SQL query passed in by the caller. Each row map from the query is
 * wrapped in an AKArticle and drawn with its first photo or a category default image, its label,
 * its price and a check mark. The mark and the click behaviour come from the section. Articles
 * whose category is already one of the section's categories are shown checked, dimmed and not
 * clickable. Other articles toggle on click and are added to or removed from the section.
 */
package fr.zalritia.airkitchen.tablet.articlesEdition;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.article.AKArticleImage;
import fr.zalritia.airkitchencore.util.AKDisplayUtils;
import fr.zalritia.commons.graphics.componants.PriceTextView;
import fr.zalritia.commons.objects.MenuObject;
import fr.zalritia.commons.ui.adapter.PagingListAdapter;
import fr.zalritia.commons.utils.RCPicasso;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.query.ColumnFilter;
import fr.zalritia.core.query.SearchEngine;
import fr.zalritia.core.query.UniqueValuable;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter chargé d'afficher une liste paginée d'articles potentiellement sélectionnés dans un {@link MenuObject.AKMenuSection menu}
 */
class MenuArticleSelectionAdapter extends PagingListAdapter{

    /**
     * Used to resolve colours and default drawables in initContent.
     */
    private Activity activity;
    private View layout;
    private MenuObject.AKMenuSection section;
    /**
     * Same list object as the section's articles, taken once in the constructor by reference. It
     * is read to decide the check mark and to find the entry to remove when an article is
     * deselected.
     */
    private List<LMBArticle> selectedArticles;

    public MenuArticleSelectionAdapter(Activity activity, GridView gridView, MenuObject.AKMenuSection menuSection, String query) {
        super(gridView, query, 30);

        this.activity = activity;
        this.section =  menuSection;
        this.selectedArticles =  menuSection.articles;

        // Requests the first page at construction time. The window builds a new adapter for every
        // search or category change, so paging restarts each time.
        getNextPage();
    }

    @Override
    public View generateLine(HashMap<String, Object> line, int position, View convertView, ViewGroup parent) {

        ArticleHolder articleHolder;
        // A recycled view without an ArticleHolder tag is treated like a fresh one and inflated
        // again.
        if (convertView == null || convertView.getTag() == null) {
            articleHolder = new ArticleHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_creation_article_item, parent, false);
            articleHolder.setHolder(convertView);
            convertView.setTag(articleHolder);
        } else {
            articleHolder = (ArticleHolder) convertView.getTag();
        }
        // A new AKArticle is built from the row map on every bind, so the instances differ between
        // binds. Selection checks therefore compare key values, not objects.
        AKArticle article = new AKArticle();
        article.setDatas(line);
        this.layout = convertView;

        // Stored under its own key, so the holder tag set above is not replaced.
        convertView.setTag(R.string.position, position);
        initContent(articleHolder, article);
        // Articles covered by a whole selected category cannot be toggled one by one. The click
        // listener is cleared because a recycled view may still carry one from an earlier row, and
        // the row is drawn at half opacity.
        if (!isInCateg(article)) {
            initListener(article, layout, articleHolder);
            convertView.setAlpha(1.0f);
        } else {
            convertView.setOnClickListener(null);
            convertView.setAlpha(0.5f);
        }
        return convertView;
    }

    private void initContent(ArticleHolder articleHolder, AKArticle article) {
        // Runs one photo query per bound row, filtered on articles_photos.id_article.
        SearchEngine searchEngine = new SearchEngine();
        searchEngine.addFilter(new ColumnFilter("articles_photos", "id_article", new UniqueValuable(String.valueOf(article.getKeyValue()))));
        List<AKArticleImage> imageList = UIFront.getListOf(new LMBSimpleSelect(AKArticleImage.class, searchEngine.generateWhereClause()));
        if (imageList.size() > 0) {
            articleHolder.imgArticle.setVisibility(View.VISIBLE);
            articleHolder.layoutDefaut.setVisibility(View.GONE);
            // Only the first photo is used, loaded from its local thumbnail path as a file URI.
            RCPicasso.get().load("file://" + imageList.get(0).getMiniSizeImgPath()).fit().centerCrop().into(articleHolder.imgArticle);
        } else {
            articleHolder.imgArticle.setVisibility(View.GONE);
            articleHolder.layoutDefaut.setVisibility(View.VISIBLE);
            articleHolder.imgDefaut.setImageDrawable(ContextCompat.getDrawable(activity, AKDisplayUtils.getIdDefautImage(article.getCateg())));
        }
        articleHolder.txtNomArticle.setText(article.getLibelle());
        // The label box is sized to exactly the configured number of lines. For example, a line
        // height of 20 px and a value of 2 give a 40 px box and at most two lines.
        int numLign = MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_NUM_LIGN).intValue();
        articleHolder.txtNomArticle.setHeight(articleHolder.txtNomArticle.getLineHeight() * numLign);
        articleHolder.txtNomArticle.setMaxLines(numLign);
        // Only this exact configuration value, case ignored, truncates in the middle. Any other
        // value truncates at the end.
        if (StringUtils.equalsIgnoreCase(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ROVERCASH_ARTICLE_LIBELLE_TRUNCATE), "rovercash_article_libelle_truncate_middle"))
            articleHolder.txtNomArticle.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        else
            articleHolder.txtNomArticle.setEllipsize(TextUtils.TruncateAt.END);

        // On promotion the extra price view is shown grey with strike-through and the main price
        // turns red. Otherwise the extra view is hidden and the main price is dark grey.
        if (article.hasPromo()) {
            articleHolder.txtPrixArticleBarre.setVisibility(View.VISIBLE);
            articleHolder.txtPrixArticleBarre.setText(article, true, true);
            articleHolder.txtPrixArticleBarre.setTextColor(ContextCompat.getColor(activity, R.color.gris));
            articleHolder.txtPrixArticle.setText(article);
            articleHolder.txtPrixArticle.setTextColor(ContextCompat.getColor(activity, R.color.red));
            articleHolder.txtPrixArticleBarre.setPaintFlags(articleHolder.txtPrixArticle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            articleHolder.txtPrixArticleBarre.setVisibility(View.GONE);
            articleHolder.txtPrixArticle.setText(article);
            articleHolder.txtPrixArticle.setTextColor(ContextCompat.getColor(activity, R.color.gris_anthracite));
        }
        // An article counts as selected if its key is in the section's list or its category is one
        // of the section's categories.
        boolean articleIsSelected = LMBMetaModel.contains(selectedArticles, article.getKeyValue()) || isInCateg(article);
        articleHolder.imgArticleSelected.setVisibility(articleIsSelected ? View.VISIBLE : View.INVISIBLE);
    }

    private boolean isInCateg(LMBArticle article) {
        return LMBMetaModel.contains(section.categories, article.getIdCateg());
    }

    private void initListener(final LMBArticle article, View layout, final ArticleHolder holder) {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current visibility of the check mark decides the toggle, so the mark and the
                // section's list must stay in step.
                boolean isSelected = holder.imgArticleSelected.getVisibility() == View.VISIBLE;
                holder.imgArticleSelected.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
                if(isSelected){
                    // Removes the list's own entry, looked up by key, because the bound article is
                    // a separate instance.
                    section.removeArticle(LMBMetaModel.getByID(selectedArticles, article.getKeyValue()));
                }else{
                    section.addArticle(article);
                }
            }
        });
    }

    /**
     * Caches a row's child views so that a recycled row skips the lookups.
     */
    private class ArticleHolder {

        LinearLayout layoutDefaut;
        ImageView imgDefaut;
        ImageView imgArticle;
        View imgArticleSelected;
        TextView txtNomArticle;
        PriceTextView txtPrixArticleBarre;
        PriceTextView txtPrixArticle;

        public void setHolder(View becomeHolder) {
            layoutDefaut = (LinearLayout) becomeHolder.findViewById(R.id.menu_creation_liste_object_layout_defaut);
            imgDefaut = (ImageView) becomeHolder.findViewById(R.id.menu_creation_liste_objet_img_defaut);
            imgArticle = (ImageView) becomeHolder.findViewById(R.id.menu_creation_liste_objet_img);
            imgArticleSelected = becomeHolder.findViewById(R.id.menu_creation_img_article_selected);
            txtNomArticle = (TextView) becomeHolder.findViewById(R.id.menu_creation_liste_objet_txt_nom);
            txtPrixArticle = (PriceTextView) becomeHolder.findViewById(R.id.menu_creation_liste_objet_txt_prix);
            txtPrixArticleBarre = (PriceTextView) becomeHolder.findViewById(R.id.menu_creation_liste_objet_txt_prix_barre);
        }
    }
}
