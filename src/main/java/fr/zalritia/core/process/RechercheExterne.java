/*
 * Reads articles straight from the articles table by id, without any status filter, and wraps each
 * row in an ArticleExterne.
 */
package fr.zalritia.core.process;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.articles.ArticleExterne;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Recherche d'articles absents du catalogue de la caisse (archivés, hors gamme) : ils sont relus
 * dans la table articles, sans filtre de statut.
 */
public class RechercheExterne {

    public interface OnArticlesFound {
        void onArticlesFound(List<ArticleExterne> articles);
    }

    public static void getArticleExterneById(long idArticle, OnArticlesFound listener) {
        List<ArticleExterne> articles = new ArrayList<>();
        for (HashMap<String, Object> row : fr.zalritia.core.database.QueryExecutor.rawSelect("SELECT * FROM articles WHERE id_article = " + idArticle)) {
            articles.add(new ArticleExterne(row));
        }
        // The listener is called synchronously on the caller's thread, even when no row matched.
        listener.onArticlesFound(articles);
    }
}
