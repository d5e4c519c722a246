/*
 * Provides optional checkbox rows for an article's options, each created only when a subclass
 * calls its generate method from initArticleEditionLines. Each box starts checked when the
 * matching article data equals 1, and save writes 1 or 0 back under the same key before the
 * parent's save.
 */
package fr.zalritia.commons.activities.article.creationEdition;

import android.widget.CheckBox;

import fr.zalritia.commons.R;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

/**
 * Options of the article (stock management, characteristics, preparation options); the app adds
 * its own fields in initArticleEditionLines.
 */
public abstract class ArticleOptionsBloc<T extends LMBArticle> extends ArticleEditionBloc<T> {

    private CheckBox chkStock;
    private CheckBox chkOptionsPrep;

    public ArticleOptionsBloc(T article, ArticleEditionWindow.ArticleEvent articleEvent, boolean editionMode) {
        super(article, articleEvent, editionMode);
    }

    @Override
    protected String getTitle() {
        return activity.getString(R.string.article_edition_options);
    }

    /**
     * The characteristics of the article are edited in the characteristics configuration; nothing
     * to add here for a new article.
     */
    protected void generateCaracsSpinner() {
    }

    protected void generateStockToggle() {
        chkStock = new CheckBox(activity);
        chkStock.setText(R.string.article_edition_gestion_stock);
        // A missing or non-numeric value for gestion_stock starts the box unchecked unless
        // GetterUtil reads it as 1.
        chkStock.setChecked(GetterUtil.getInt(article.getData("gestion_stock")) == 1);
        addView(chkStock);
    }

    /**
     * Whether the sale asks the personalisation options of the article.
     */
    protected void generateOptionsPreparationToggle(String libelle, Log_User.Element element, String libelleArticle) {
        chkOptionsPrep = new CheckBox(activity);
        chkOptionsPrep.setText(libelle);
        chkOptionsPrep.setChecked(GetterUtil.getInt(article.getData("options_preparation")) == 1);
        // Every toggle is logged as a user click with the given element, article label and new
        // state.
        chkOptionsPrep.setOnCheckedChangeListener((b, checked) -> Log_User.logClick(element, libelleArticle, checked));
        addView(chkOptionsPrep);
    }

    @Override
    public void save() {
        // A box never generated stays null, and its data key is then left as it was on the
        // article.
        if (chkStock != null) article.setData("gestion_stock", chkStock.isChecked() ? 1 : 0);
        if (chkOptionsPrep != null) article.setData("options_preparation", chkOptionsPrep.isChecked() ? 1 : 0);
        super.save();
    }
}
