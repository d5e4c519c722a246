/*
 * Adapts the generic article edition window to AKArticle by supplying its identity, price,
 * description and options blocs, and adds a step for editing menus. A GO_EDIT_MENU event opens
 * menu editing at once. EDIT_MENU_ON_SAVE only raises a flag, so onDone then opens menu editing
 * instead of the base completion. Subclasses decide what launching menu editing does.
 */
package fr.zalritia.airkitchen.tablet.articlesEdition;

import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.commons.activities.MultiScreenActivity;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionBloc;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionWindow;
import fr.zalritia.commons.activities.article.creationEdition.ArticleInfosBloc;

public abstract class AKArticleEditionWindow extends ArticleEditionWindow<AKArticle> {

    /**
     * Only EDIT_MENU_ON_SAVE sets this, and nothing here resets it, so once it is raised every
     * later onDone opens menu editing.
     */
    private boolean editMenuOnSave = false;

    public AKArticleEditionWindow(MultiScreenActivity activity, AKArticle article, boolean webMode) {
        super(activity, article, webMode);
    }

    @Override
    protected ArticleEditionBloc getArticleIdentityBloc(AKArticle article, ArticleEvent articleEvent) {
        return new AKArticleIdentityBloc(article, articleEvent, editionMode);
    }

    @Override
    protected ArticleEditionBloc getArticlePriceBloc(AKArticle article, ArticleEvent articleEvent) {
        return new AKArticlePriceBloc(article, articleEvent, editionMode);
    }

    @Override
    protected ArticleEditionBloc getArticleDescriptionBloc(AKArticle article, ArticleEvent articleEvent) {
        return new ArticleInfosBloc<>(article, articleEvent, getScanner(), editionMode);
    }

    @Override
    protected ArticleEditionBloc getArticleOptionsBloc(AKArticle article, ArticleEvent articleEvent) {
        return new AKArticleOptionsBloc(article, articleEvent, editionMode);
    }

    @Override
    protected void manageSendEvent(Codes code, Object value) {
        if(code == Codes.GO_EDIT_MENU){
            launchMenuEdition();
        }else if(code == Codes.EDIT_MENU_ON_SAVE){
            editMenuOnSave = true;
        }else {
            // Codes other than the two menu codes keep the base window's handling.
            super.manageSendEvent(code, value);
        }
    }

    @Override
    protected void onDone() {
        if(editMenuOnSave){
            launchMenuEdition();
        }else{
            super.onDone();
        }
    }

    protected abstract void launchMenuEdition();
}
