/*
 * Maps a row of articles_declinaisons_groupes (id, parent article, lib) through LMBMetaModel, and
 * lists the articles of a group by querying the articles table directly.
 */
package fr.zalritia.core.model.articlesDeclinaisons;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.HashMap;
import java.util.List;

/**
 * Groupe de déclinaisons : un article parent et ses articles enfants (tailles, variantes).
 */
public class LMBDeclinaisonGroupe extends LMBMetaModel {

    public static final String SQL_TABLE = "articles_declinaisons_groupes";
    public static final String PRIMARY = "id_declinaison_groupe";

    public LMBDeclinaisonGroupe() {
        super();
    }

    public LMBDeclinaisonGroupe(HashMap<String, Object> datas) {
        super(datas);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, "id_article_parent", "lib"};
    }

    /**
     * Articles enfants (déclinaisons) du groupe.
     */
    public static List<Long> getChildrenIds(long idGroupe) {
        // Selects the articles carrying this group id but drops any article that is the group's
        // parent, so a group with parent 10 and articles 10, 11 and 12 yields 11 and 12; an
        // unknown group gives an empty list.
        return QueryExecutor.rawSelectLongs("SELECT id_article FROM articles WHERE " + PRIMARY + " = " + idGroupe
                + " AND id_article NOT IN (SELECT id_article_parent FROM " + SQL_TABLE + " WHERE " + PRIMARY + " = " + idGroupe + ")");
    }
}
