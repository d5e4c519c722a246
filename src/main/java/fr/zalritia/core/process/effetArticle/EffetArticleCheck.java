/*
 * Reads, with one SQL query, the params of every active effect of a given type that applies to an
 * article.
 */
package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.database.QueryExecutor;

import java.util.List;

/**
 * Paramètres (JSON) des effets d'un type attachés à un article, ou appliqués à tous les articles.
 */
public class EffetArticleCheck {

    public static List<String> getParams(long idArticle, RefArticleEffet refEffet) {
        // The ids are concatenated into the SQL. The LEFT JOIN keeps effects flagged apply_for_all
        // even when they have no association row, GROUP BY returns each effect once, and rows come
        // back in association order.
        return QueryExecutor.rawSelectValues("SELECT ae.params FROM articles_effets ae"
                + " LEFT JOIN articles_effets_associes aea ON aea.id_article_effet = ae.id_article_effet"
                + " WHERE (aea.id_article = " + idArticle + " OR ae.apply_for_all = 1) AND ae.actif = 1"
                + " AND ae.effet_type = '" + refEffet.name() + "' GROUP BY ae.id_article_effet ORDER BY aea.ordre");
    }
}
