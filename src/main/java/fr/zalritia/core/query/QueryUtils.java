/*
 * Builds text-search conditions, one escaped LIKE pattern repeated over several columns, with
 * several words combined by AND.
 */
package fr.zalritia.core.query;

import android.database.DatabaseUtils;

/**
 * Clauses de recherche textuelle.
 */
public class QueryUtils {

    /** (table.c1 LIKE '%terme%' OR table.c2 LIKE '%terme%' ...) */
    public static String buildAlikeWhereClause(String table, String term, String... columns) {
        // The pattern is escaped once and reused for every column.
        String like = DatabaseUtils.sqlEscapeString("%" + term + "%");
        StringBuilder sb = new StringBuilder("(");
        // An empty column list gives "()".
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(" OR ");
            }
            sb.append(table).append('.').append(columns[i]).append(" LIKE ").append(like);
        }
        return sb.append(")").toString();
    }

    /** Chaque mot doit se trouver dans l'une des colonnes : les clauses des mots jointes par AND. */
    public static String buildAlikeWhereClause(String table, String[] terms, String... columns) {
        StringBuilder sb = new StringBuilder("(");
        for (int i = 0; i < terms.length; i++) {
            if (i > 0) {
                sb.append(" AND ");
            }
            // Example: terms "ab", "cd" on columns nom, ref give "((t.nom LIKE '%ab%' OR t.ref
            // LIKE '%ab%') AND (t.nom LIKE '%cd%' OR t.ref LIKE '%cd%'))".
            sb.append(buildAlikeWhereClause(table, terms[i], columns));
        }
        return sb.append(")").toString();
    }
}
