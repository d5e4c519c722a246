/*
 * Price bloc for AKArticle that allows a variable price for every article except menus, with menus
 * detected from the article's key.
 */
package fr.zalritia.airkitchen.tablet.articlesEdition;

import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.commons.activities.article.creationEdition.ArticleEditionWindow;
import fr.zalritia.commons.activities.article.creationEdition.ArticlePricesBloc;

public class AKArticlePriceBloc extends ArticlePricesBloc<AKArticle> {

    public AKArticlePriceBloc(AKArticle article, ArticleEditionWindow.ArticleEvent articleEvent, boolean editionMode) {
        super(article, articleEvent, editionMode);
    }

    @Override
    protected boolean prixVariable() {
        return !AKArticle.isMenu(article.getKeyValue());
    }
}
