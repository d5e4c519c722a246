/*
 * Identity bloc for AKArticle whose add-category action opens the tablet category popup. When the
 * popup saves, the category spinner is filled again from selectCategs and the new category is
 * selected.
 */
package fr.zalritia.airkitchen.tablet.articlesEdition;

import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.airkitchencore.popup.AKPopupTabletManageCategArticle;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionWindow;
import fr.zalritia.commons.activities.article.creationEdition.ArticleIdentityBloc;
import fr.zalritia.commons.popup.PopupManageCategArticle;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

public class AKArticleIdentityBloc extends ArticleIdentityBloc<AKArticle, AKArticleCategorie> {

    public AKArticleIdentityBloc(AKArticle article, ArticleEditionWindow.ArticleEvent articleEvent, boolean editionMode) {
        super(article, articleEvent, editionMode);
    }

    @Override
    protected void addSpinnerCateg() {
        // Only calls the base implementation, so the category spinner is built exactly as in
        // ArticleIdentityBloc.
        super.addSpinnerCateg();
    }

    @Override
    protected void onClickAddCateg() {
        AKPopupTabletManageCategArticle addCategPopup = new AKPopupTabletManageCategArticle();
        addCategPopup.setOnSaveListener(new PopupManageCategArticle.OnCategSaveListener() {
            @Override
            public void onSave(LMBCategArticle newCateg) {
                // The values are reloaded before the selection is set, so the new category is
                // already in the spinner's list when it is selected.
                categSpinnerAddFillFieldLine.setValues(selectCategs());
                categSpinnerAddFillFieldLine.setValue(newCateg);
            }
        });
        addCategPopup.show(activity);
    }


}
