/*
 * Builds SQLite query text. giveAlias prefixes column names with a table alias. The two addJoin
 * methods splice a JOIN into an existing query just ahead of its WHERE, and the second one builds
 * an ON clause and hands it to the first. The nested Clients and Articles classes hold column
 * lists and ready-made SELECT heads that join articles to their principal, active category.
 */
package fr.zalritia.commons.utils;

import android.database.DatabaseUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Gestion des recherches SQLite:
 * giveAlias( String "alias", String[] { "col1", "col2" }) -> alias.col1, alias.col2
 * Join manager
 */
public class SearchUtils{

    /**
     * Returns a new array of the same length: giveAlias("c", {"nom","prenom"}) gives
     * {"c.nom","c.prenom"}, and an empty array gives an empty array.
     */
    public static String[] giveAlias(String alias, String[] columns){
        String[] columnsSelect = new String[columns.length];
        for(int c = 0; c < columns.length; c++){
            columnsSelect[c] = alias+"."+columns[c];
        }
        return columnsSelect;
    }

    public static String addJoin(String originalQuery, String table, boolean left){

        String join = (left ? " LEFT" : "") + " JOIN ";
        // indexOf finds the first occurrence of the exact upper-case text WHERE anywhere in the
        // query, including inside a subquery, and the join is inserted right before that position.
        int wherePosition = originalQuery.indexOf("WHERE");
        if(wherePosition == -1) { // Query doesnt have a where clause
            return originalQuery + join + table;
        }else{    // we need to put the join in front of where
            // Example: 'SELECT * FROM a WHERE x=1' with 'b ON a.id=b.id' becomes 'SELECT * FROM a
            // JOIN b ON a.id=b.id WHERE x=1'.
            String cutted = originalQuery.substring(0, wherePosition);
            cutted += join + table +
                    " " + originalQuery.substring(wherePosition,originalQuery.length());
            return cutted;
        }
    }

    public static String addJoin(String queryWithCateg, String table, String tableCatA, String colLinkCatA, String nickname, boolean left){
        // Builds 'table nickname ON tableCatA.col = nickname.col', so both tables must have a
        // column with the same name. ("articles_categories", "articles", "id_article", "ac") gives
        // 'articles_categories ac ON articles.id_article = ac.id_article'.
        String joinStatment = StringUtils.join(new String[]{table, nickname, "ON", tableCatA+"."+colLinkCatA, "=", nickname+"."+colLinkCatA}," ");
        return SearchUtils.addJoin(queryWithCateg, joinStatment, left);
    }



    public static class Clients{
        public static String[] nameColumns = new String[]{
                "nom",
                "prenom",
                "nom_complet",
                "organisation_complet",
                "nom_organisation",
                "id_civilite",
                "id_forme_juridique",
                "type_contact",

        };
    }


    public static class Articles{
        /**
         * AVG of avis_articles.note counts missing notes as 0. It needs a GROUP BY
         * articles.id_article, such as the one generateRequest or getGroupBy appends, to give one
         * average per article. The actif and statut_dispo checks sit in the LEFT JOIN's ON clause,
         * so they limit which reviews are averaged, not which articles are returned.
         */
        public static String avisSelect =
                "SELECT articles.*, " +
                        "arbre_droit" +
                        ", arbre_gauche" +
                        ", articles_categories.id_catalogue_categorie," +
                        " AVG(IFNULL(avis_articles.note ,0)) as avis_note FROM articles" +
                        " INNER JOIN articles_categories" +
                        " ON articles.id_article =" +
                        "articles_categories.id_article AND articles_categories.principal = 1" +
                        " INNER JOIN catalogue_categories" +
                        " ON articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie" +
                        " LEFT JOIN avis_articles" +
                        " ON avis_articles.id_article = articles.id_article" +
                        " AND( catalogue_categories.actif = 'true' OR catalogue_categories.actif = 1) AND articles.statut_dispo" +
                        " = 1 ";

        /**
         * Only the principal category link (principal = 1) of an active category is joined, so an
         * article without one is left out.
         */
        public static String  nonBasicSelect =
                "SELECT articles.*, " +
                        "arbre_droit" +
                        ", arbre_gauche" +
                        ", articles_categories.id_catalogue_categorie" +
                        " FROM articles" +
                        " INNER JOIN articles_categories" +
                        " ON articles.id_article =" +
                        "articles_categories.id_article" +
                        " AND articles_categories.principal = 1" +
                        " INNER JOIN catalogue_categories" +
                        " ON articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie" +
                        " AND( catalogue_categories.actif = 'true' OR catalogue_categories.actif = 1)";

        private static String nonBasicSelectWithCodeBarreSupp =
                "SELECT articles.*, " +
                        "articles_codebarres_supp.*, " +
                        "arbre_droit" +
                        ", arbre_gauche" +
                        ", articles_categories.id_catalogue_categorie" +
                        " FROM articles" +

                        " INNER JOIN articles_categories" +
                        " ON articles.id_article =" +
                        "articles_categories.id_article" +
                        " AND articles_categories.principal = 1" +

                        " INNER JOIN catalogue_categories" +
                        " ON articles_categories.id_catalogue_categorie = catalogue_categories.id_catalogue_categorie" +
                        " AND( catalogue_categories.actif = 'true' OR catalogue_categories.actif = 1)" +

                        " LEFT JOIN articles_codebarres_supp" +
                        " ON articles_codebarres_supp.id_article = " +
                        "articles.id_article";


        /**
         * The barcode test is appended to the LEFT JOIN ON clause, so it limits which
         * supplementary rows are joined. sqlEscapeString supplies the quotes.
         */
        public static final String nonBasicSelectWithCodeBarreSupp(String codeBarreSup){
            return nonBasicSelectWithCodeBarreSupp + " AND articles_codebarres_supp.code_barre = " + DatabaseUtils.sqlEscapeString(codeBarreSup);
        }

        public static final String[] refCols = new String[]{
                "reference1",
                "reference2",
                "ref_erp"
        };
    }

}
