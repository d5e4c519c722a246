/*
 * Maps one row of articles_compositions (id and lib) through LMBMetaModel and answers questions
 * about it by querying the rules and per-rule article lists directly. getSQLTable, getKeyName and
 * getDBModel tell the base model which table, key and columns to use. The query methods build
 * their filters from getKeyValue, so they need an instance whose key is already loaded.
 * isMenuSimple combines countRegles with a per-bloc count, and getAllArticlesComposants resolves
 * each listed id through UIFront.
 */
package fr.zalritia.core.model.articles.compositions;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.articles.LMBArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Composition d'un article (menu, formule) : ses règles (articles_compositions_regles) et les
 * articles proposés pour chaque règle (articles_compositions_listes_articles).
 */
public class ArticleComposition extends LMBMetaModel {

    public static final String SQL_TABLE = "articles_compositions";
    public static final String PRIMARY = "id_article_composition";
    public static final String LIB = "lib";

    /**
     * ComposantVariable : composant à choisir ; ComposantsAvec / ComposantsSans : composants
     * ajoutés ou retirés ; PlusValue : supplément ; TVA_DISTINCTE : chaque composant garde sa TVA.
     */
    public enum Regle { ComposantVariable, ComposantsAvec, ComposantsSans, PlusValue, TVA_DISTINCTE }

    public ArticleComposition() {
        super();
    }

    public ArticleComposition(HashMap<String, Object> datas) {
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
        return new String[]{PRIMARY, LIB};
    }

    /**
     * L'article a une composition avec au moins un composant à choisir.
     */
    public static boolean isMenu(long idArticle) {
        // Counts sold articles with this id whose composition id is above zero and has at least
        // one ComposantVariable rule; an unknown article or a zero composition id gives a count of
        // zero, hence false.
        return QueryExecutor.getCountOf("articles a JOIN articles_compositions_regles r ON r.id_article_composition = a.id_article_composition",
                "a.id_article = " + idArticle + " AND a.id_article_composition > 0 AND r.ref_regle = '" + Regle.ComposantVariable.name() + "'") > 0;
    }

    /**
     * Number of rules of the given kind attached to this composition, matched on the enum
     * constant's name stored in ref_regle.
     */
    private long countRegles(Regle regle) {
        return QueryExecutor.getCountOf("articles_compositions_regles", PRIMARY + " = " + getKeyValue() + " AND ref_regle = '" + regle.name() + "'");
    }

    /**
     * Menu dont chaque bloc ne propose qu'un article : les composants s'ajoutent sans choix.
     */
    public boolean isMenuSimple() {
        // Counts the listed articles per bloc across all of this composition's rules and keeps the
        // largest count; with no listed articles there is nothing to take the MAX of, hence the
        // null check below. Example: blocs holding 1, 1 and 3 articles give 3, so the menu is not
        // simple.
        Long maxChoix = QueryExecutor.rawSelectLong("SELECT MAX(nb) FROM (SELECT COUNT(*) AS nb FROM articles_compositions_listes_articles la"
                + " JOIN articles_compositions_regles r ON r.id = la.id_article_composition_regle WHERE r." + PRIMARY + " = " + getKeyValue()
                + " GROUP BY la.id_article_composition_bloc)");
        // Needs at least one ComposantVariable rule, and every bloc offering at most one article
        // (or no listed article at all).
        return countRegles(Regle.ComposantVariable) > 0 && (maxChoix == null || maxChoix <= 1);
    }

    /**
     * Article vendu (le menu) portant cette composition.
     */
    public LMBArticle getArticle() {
        return UIFront.get(LMBArticle.class, PRIMARY + " = " + getKeyValue());
    }

    public List<LMBArticle> getAllArticlesComposants() {
        List<LMBArticle> articles = new ArrayList<>();
        // Ordered by bloc so that components of the same bloc come together; an article listed in
        // several rules or blocs appears once per listing.
        for (Long id : QueryExecutor.rawSelectLongs("SELECT la.id_article FROM articles_compositions_listes_articles la"
                + " JOIN articles_compositions_regles r ON r.id = la.id_article_composition_regle WHERE r." + PRIMARY + " = " + getKeyValue()
                + " ORDER BY la.id_article_composition_bloc")) {
            // Ids whose article no longer loads are skipped, so the result can be shorter than the
            // list of ids.
            LMBArticle article = UIFront.getById(LMBArticle.class, id);
            if (article != null) {
                articles.add(article);
            }
        }
        return articles;
    }
}
