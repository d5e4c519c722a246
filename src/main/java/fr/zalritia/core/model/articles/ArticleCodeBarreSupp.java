/*
 * Rewrites article SQL so that a query mentioning the extra barcode table gets a LEFT JOIN on that
 * table, matched on article id.
 */
package fr.zalritia.core.model.articles;

public class ArticleCodeBarreSupp {
    public static final String SQL_TABLE = "articles_codebarres_supp";
    public static final String ID_ARTICLE = "id_article";
    public static final String CODE_BARRE = "code_barre";

    public static String addJoinClause(String query) {
        return addJoinClause(query, true);
    }

    public static String addJoinClause(String query, boolean multipleTable) {
        if (query.contains(SQL_TABLE)) {
            // Every WHERE in the text gets the join inserted before it; the GROUP BY folds the one
            // row per extra barcode that the join yields back into one row per article.
            query = query.replace("WHERE", getJoinClause() + " WHERE ");
            if (multipleTable) {
                query += " GROUP BY articles.id_article ";
            }
        }
        return query;
    }

    public static String getJoinClause() {
        return " LEFT JOIN " + SQL_TABLE + " ON " + SQL_TABLE + "." + ID_ARTICLE + " = articles.id_article";
    }

}
