package fr.zalritia.commons.process.articleEffet;

import fr.zalritia.core.process.effetArticle.ArticleEffetListener;

/**
 * The commons' side of the article effects, handed to the core at start-up.
 */
public class CommonsArticleEffetListener implements ArticleEffetListener {
}
