/*
 * Holds the three fixed catalogue article filters as shared static instances and hands them out as
 * one list. Because they are static, their selected flag is shared by every caller.
 */
package fr.zalritia.core.model.MetaFilter;

import fr.zalritia.core.query.AbstractFilter;
import fr.zalritia.core.query.articles.InStockFilter;
import fr.zalritia.core.query.articles.PromotionFilter;

import java.util.Arrays;
import java.util.List;

/**
 * Filtres d'articles du catalogue.
 */
public class ArticleFilters {

    public static final LMBArticleFilter stockFilter = new LMBArticleFilter(1, 0, "En stock", new InStockFilter());

    public static final LMBArticleFilter promoFilter = new LMBArticleFilter(2, 0, "En promotion", new PromotionFilter());

    /** Articles archivés (plus disponibles à la vente). */
    public static final LMBArticleFilter archiveFilter = new LMBArticleFilter(3, 0, "Archivés", new AbstractFilter() {
        @Override
        public String generateSqlitePart() {
            return "articles.statut_dispo = 0";
        }
    });

    public static List<LMBArticleFilter> getAll() {
        // Arrays.asList gives a fixed-size list: callers can toggle selection on the shared
        // filters but cannot add or remove entries.
        return Arrays.asList(stockFilter, promoFilter, archiveFilter);
    }
}
