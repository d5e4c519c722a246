/*
 * Loads a menu article's composition into ordered sections and a surcharge map, lets the editor
 * change them in memory while raising unsavedChanges, and rewrites them on save(). load reads the
 * ComposantVariable and PlusValue rules, resolves each section's articles and categories through
 * the list tables, then sorts sections by their stored position. save clears those rules and their
 * rows with clearComposition and inserts everything again from memory. The static helpers walk the
 * category tree to find the available articles of a category.
 */
package fr.zalritia.commons.objects;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.compositions.ArticleComposition;
import fr.zalritia.core.utils.GetterUtil;

/**
 * A menu (article with a composition) as the menu editor and the sale screen see it: ordered
 * sections ("Entrée", "Plat"…), each offering articles and whole categories, plus the surcharges
 * ("plus-values") of some component articles.
 *
 * Stored in the composition tables: one articles_compositions_blocs row per section, with one
 * ComposantVariable rule whose param is {"lib": section label, "ordre": position}; the section's
 * articles and categories in articles_compositions_listes_articles / _listes_art_categs (bloc +
 * rule); one PlusValue rule per surcharge with param {"ref_article": id, "supplement": amount}.
 * Changes stay in memory until save().
 */
public class MenuObject {

    private static final String REGLES = "articles_compositions_regles";
    private static final String BLOCS = "articles_compositions_blocs";
    private static final String LISTES_ARTICLES = "articles_compositions_listes_articles";
    private static final String LISTES_CATEGS = "articles_compositions_listes_art_categs";

    /**
     * One section of the menu: its label, its articles and its categories, in display order.
     */
    public static class AKMenuSection {
        public String libelle;
        public final List<LMBArticle> articles = new ArrayList<>();
        public final List<LMBCategArticle> categories = new ArrayList<>();
        /**
         * Assigned from the owning MenuObject's nextNumero and never stored in the database, so
         * sections are renumbered on every load.
         */
        private int numero;
        /**
         * Stays -1 until a bloc is found at load or inserted at save.
         */
        private long idBloc = -1;

        public AKMenuSection(String libelle, int numero) {
            this.libelle = libelle;
            this.numero = numero;
        }

        /**
         * Stable number of the section inside its menu (formulas compare sections by it).
         */
        public int getNumero() {
            return numero;
        }

        public void addArticle(LMBArticle article) {
            // Duplicates are detected by key value, not by identity, so another instance of an
            // article already listed is not added.
            if (article != null && !LMBMetaModel.contains(articles, article.getKeyValue())) {
                articles.add(article);
            }
        }

        public void removeArticle(LMBArticle article) {
            if (article == null) return;
            // Removes the listed instance that has the same key value, which may be a different
            // object from the one passed in.
            LMBArticle present = LMBMetaModel.getByID(articles, article.getKeyValue());
            if (present != null) articles.remove(present);
        }

        @Override
        public String toString() {
            return libelle;
        }
    }

    public final List<AKMenuSection> sections = new ArrayList<>();
    public String libelle;

    private final LMBArticle article;
    /**
     * Keyed by component article id; insertion order is kept, so save() writes the PlusValue rules
     * in the order they were first set.
     */
    private final Map<Long, BigDecimal> plusValues = new LinkedHashMap<>();
    private boolean unsavedChanges = false;
    /**
     * Source of section numbers; it only grows, so numbers stay unique within this object even
     * after sections are removed.
     */
    private int nextNumero = 0;

    /**
     * Loads the menu of this article; an article without composition gives an empty menu (created
     * at save()).
     *
     * @throws Exception when the article is null or its composition can't be read
     */
    public MenuObject(Context context, LMBArticle article) throws Exception {
        if (article == null) {
            throw new IllegalArgumentException("MenuObject: no article");
        }
        this.article = article;
        this.libelle = article.getLibelle();
        long idComposition = article.getIdArticleComposition();
        // No composition yet (id 0 or below) leaves sections and plusValues empty.
        if (idComposition > 0) {
            load(idComposition);
        }
    }

    public LMBArticle getArticle() {
        return article;
    }

    private void load(long idComposition) throws JSONException {
        // Rules are read in id order, which decides each section's numero and the order of
        // sections sharing a position.
        List<HashMap<String, Object>> regles = QueryExecutor.rawSelect("SELECT id, param, ref_regle FROM " + REGLES
                + " WHERE id_article_composition = " + idComposition + " ORDER BY id");
        List<Object[]> loaded = new ArrayList<>();
        for (HashMap<String, Object> regle : regles) {
            String ref = GetterUtil.getString(regle.get("ref_regle"));
            String param = GetterUtil.getString(regle.get("param"));
            // A null or empty param is read as an empty object, so every field falls back to its
            // default.
            JSONObject json = param == null || param.isEmpty() ? new JSONObject() : new JSONObject(param);
            if (ArticleComposition.Regle.PlusValue.name().equals(ref)) {
                // A missing ref_article is stored under -1 and a missing supplement as 0; a
                // supplement that is not a number throws NumberFormatException out of the
                // constructor.
                plusValues.put(json.optLong("ref_article", -1), new BigDecimal(json.optString("supplement", "0")));
            } else if (ArticleComposition.Regle.ComposantVariable.name().equals(ref)) {
                long idRegle = GetterUtil.getLong(regle.get("id"));
                // A single bloc id is taken from the list rows of either list table that point to
                // this rule (LIMIT 1 over both); a rule with no rows gives null, hence idBloc -1.
                Long idBloc = QueryExecutor.rawSelectLong("SELECT id_article_composition_bloc FROM " + LISTES_ARTICLES
                        + " WHERE id_article_composition_regle = " + idRegle + " UNION SELECT id_article_composition_bloc FROM "
                        + LISTES_CATEGS + " WHERE id_article_composition_regle = " + idRegle + " LIMIT 1");
                AKMenuSection section = new AKMenuSection(json.optString("lib", ""), nextNumero++);
                section.idBloc = idBloc == null ? -1 : idBloc;
                // rowid order gives back the insertion order of save(), which is the display
                // order.
                for (Long id : QueryExecutor.rawSelectLongs("SELECT id_article FROM " + LISTES_ARTICLES
                        + " WHERE id_article_composition_regle = " + idRegle + " ORDER BY rowid")) {
                    LMBArticle a = UIFront.getById(LMBArticle.class, id);
                    // Articles or categories that UIFront.getById no longer finds are dropped from
                    // the section.
                    if (a != null) section.articles.add(a);
                }
                for (Long id : QueryExecutor.rawSelectLongs("SELECT id_art_categ FROM " + LISTES_CATEGS
                        + " WHERE id_article_composition_regle = " + idRegle + " ORDER BY rowid")) {
                    LMBCategArticle c = UIFront.getById(LMBCategArticle.class, id);
                    if (c != null) section.categories.add(c);
                }
                // A rule without ordre takes the number of sections loaded so far, e.g. the third
                // section read gets 2.
                loaded.add(new Object[]{json.optInt("ordre", loaded.size()), section});
            }
        }
        // List.sort is stable, so equal positions keep rule id order. Example: sections A, B, C
        // read with ordre 1, 0, 1 end up as B, A, C.
        loaded.sort((a, b) -> Integer.compare((Integer) a[0], (Integer) b[0]));
        for (Object[] o : loaded) sections.add((AKMenuSection) o[1]);
    }

    // SECTIONS ====================================================================================

    public AKMenuSection addSection(String libelle) {
        // The label is trimmed; the section gets the next numero and goes last.
        AKMenuSection section = new AKMenuSection(libelle.trim(), nextNumero++);
        sections.add(section);
        unsavedChanges = true;
        return section;
    }

    public void removeSection(AKMenuSection section) {
        if (sections.remove(section)) unsavedChanges = true;
    }

    public int getOrdreSection(AKMenuSection section) {
        // Display position, or -1 when the section is not in this menu.
        return sections.indexOf(section);
    }

    /**
     * Moves the section to this position (the others shift).
     */
    public void setOrdreSection(AKMenuSection section, int ordre) {
        if (!sections.remove(section)) return;
        // The target is clamped after removal: with four sections, moving one to 7 puts it last
        // (index 3) and to -2 puts it first.
        sections.add(Math.max(0, Math.min(ordre, sections.size())), section);
        unsavedChanges = true;
    }

    /**
     * Moves an article or a category of the section to this position in the section's display
     * list (articles first, then categories).
     */
    public void setOrdreComposantInSection(AKMenuSection section, LMBMetaModel item, int position) {
        // Removal uses equals on the given instance, unlike removeArticle which matches by key; an
        // item not in the section changes nothing.
        if (item instanceof LMBArticle) {
            if (section.articles.remove(item)) {
                section.articles.add(Math.max(0, Math.min(position, section.articles.size())), (LMBArticle) item);
                unsavedChanges = true;
            }
        } else if (item instanceof LMBCategArticle) {
            if (section.categories.remove(item)) {
                // Positions count articles first, so a category's position is shifted by the
                // article count: with 3 articles, position 4 puts the category at index 1 of the
                // categories.
                int pos = position - section.articles.size();
                section.categories.add(Math.max(0, Math.min(pos, section.categories.size())), (LMBCategArticle) item);
                unsavedChanges = true;
            }
        }
    }

    public void setArticlesInSection(AKMenuSection section, List<LMBArticle> articles) {
        section.articles.clear();
        // Goes through addArticle, so nulls and duplicate keys in the given list are skipped; the
        // flag is set even when nothing changed.
        for (LMBArticle a : articles) section.addArticle(a);
        unsavedChanges = true;
    }

    public boolean removeArticleInSection(AKMenuSection section, LMBArticle article) {
        // Matches by key value; false means nothing was removed and the flag is left as it was.
        LMBArticle present = LMBMetaModel.getByID(section.articles, article.getKeyValue());
        if (present == null) return false;
        section.articles.remove(present);
        unsavedChanges = true;
        return true;
    }

    public void setCategsInSection(Context context, AKMenuSection section, List<LMBCategArticle> categs) {
        section.categories.clear();
        // Categories are copied as given, without the null or duplicate checks that articles get.
        section.categories.addAll(categs);
        unsavedChanges = true;
    }

    public boolean removeCategInSection(Context context, AKMenuSection section, LMBCategArticle categ) {
        LMBCategArticle present = LMBMetaModel.getByID(section.categories, categ.getKeyValue());
        if (present == null) return false;
        section.categories.remove(present);
        unsavedChanges = true;
        return true;
    }

    // PLUS-VALUES =================================================================================

    /**
     * Surcharge of this component article in the menu, ZERO when none.
     */
    public BigDecimal getPlusValue(long idArticle) {
        BigDecimal value = plusValues.get(idArticle);
        return value == null ? BigDecimal.ZERO : value;
    }

    public void setPlusValue(long idArticle, BigDecimal plusValue) {
        // A null or zero amount clears the surcharge; compareTo treats 0.00 as zero, which equals
        // would not, and the flag is set only if an entry existed.
        if (plusValue == null || plusValue.compareTo(BigDecimal.ZERO) == 0) {
            if (plusValues.remove(idArticle) != null) unsavedChanges = true;
        } else {
            plusValues.put(idArticle, plusValue);
            unsavedChanges = true;
        }
    }

    // CATEGORIES ==================================================================================

    /**
     * Ids (as strings) of the sub-categories of this category, at any depth.
     */
    public static List<String> getCategChildren(long idCateg) {
        // Nested-set query: a descendant's arbre_gauche to arbre_droit range lies strictly inside
        // its ancestor's, so the category itself is excluded. Example: a parent spanning 1 to 10
        // matches a child spanning 2 to 5, but not itself.
        return QueryExecutor.rawSelectValues("SELECT c.id_catalogue_categorie FROM catalogue_categories c, catalogue_categories p"
                + " WHERE p.id_catalogue_categorie = " + idCateg
                + " AND c.arbre_gauche > p.arbre_gauche AND c.arbre_droit < p.arbre_droit");
    }

    /**
     * Ids of the available articles whose main category is this category or one of its
     * sub-categories.
     */
    public static List<Long> getArticlesForCateg(LMBCategArticle categ) {
        // The category's own id is appended to its descendants to build the IN list.
        List<String> ids = new ArrayList<>(getCategChildren(categ.getKeyValue()));
        ids.add(String.valueOf(categ.getKeyValue()));
        // Only rows with principal = 1 count and articles with statut_dispo 0 are excluded;
        // DISTINCT keeps each article once even if several rows match.
        return QueryExecutor.rawSelectLongs("SELECT DISTINCT ac.id_article FROM articles_categories ac"
                + " JOIN articles a ON a.id_article = ac.id_article"
                + " WHERE ac.principal = 1 AND a.statut_dispo != 0 AND ac.id_catalogue_categorie IN (" + String.join(",", ids) + ")");
    }

    // SAVE ========================================================================================

    public boolean hasUnsavedChanges() {
        return unsavedChanges;
    }

    /**
     * Writes the sections and surcharges to the composition tables (creating the composition of
     * the article when it has none) and sends the article.
     */
    public void save() {
        long idComposition = article.getIdArticleComposition();
        // A new composition is created with the menu label; if the insert gives no valid id, save
        // stops before writing anything else and the flag stays set.
        if (idComposition <= 0) {
            ContentValues values = new ContentValues();
            values.put("lib", libelle);
            Long id = QueryExecutor.rawInsert("articles_compositions", values);
            idComposition = id == null ? -1 : id;
            if (idComposition <= 0) return;
            article.setData("id_article_composition", idComposition);
        } else {
            // An existing composition is cleared of its menu rules first, so the loop below
            // rewrites all of them.
            clearComposition(idComposition);
        }
        for (int i = 0; i < sections.size(); i++) {
            AKMenuSection section = sections.get(i);
            ContentValues bloc = new ContentValues();
            bloc.put("id_article_composition", idComposition);
            Long idBloc = QueryExecutor.rawInsert(BLOCS, bloc);
            // Each section's in-memory idBloc is replaced by its newly inserted bloc id.
            section.idBloc = idBloc == null ? -1 : idBloc;
            JSONObject param = new JSONObject();
            try {
                param.put("lib", section.libelle);
                // The stored position is the current list index, which load uses to rebuild this
                // order.
                param.put("ordre", i);
            } catch (JSONException ignored) {
            }
            // The rule id ties each article and category row to both the section's bloc and its
            // rule, which is how load finds them again.
            Long idRegle = insertRegle(idComposition, ArticleComposition.Regle.ComposantVariable, param);
            for (LMBArticle a : section.articles) {
                ContentValues v = new ContentValues();
                v.put("id_article", a.getKeyValue());
                v.put("id_article_composition_bloc", section.idBloc);
                v.put("id_article_composition_regle", idRegle);
                QueryExecutor.rawInsert(LISTES_ARTICLES, v);
            }
            for (LMBCategArticle c : section.categories) {
                ContentValues v = new ContentValues();
                v.put("id_art_categ", c.getKeyValue());
                v.put("id_article_composition_bloc", section.idBloc);
                v.put("id_article_composition_regle", idRegle);
                QueryExecutor.rawInsert(LISTES_CATEGS, v);
            }
        }
        for (Map.Entry<Long, BigDecimal> entry : plusValues.entrySet()) {
            JSONObject param = new JSONObject();
            try {
                param.put("ref_article", entry.getKey());
                param.put("supplement", entry.getValue().toPlainString());
            } catch (JSONException ignored) {
            }
            insertRegle(idComposition, ArticleComposition.Regle.PlusValue, param);
        }
        // saveAndSend runs after all composition rows are written, including the
        // id_article_composition newly set on the article.
        article.saveAndSend();
        unsavedChanges = false;
    }

    private Long insertRegle(long idComposition, ArticleComposition.Regle regle, JSONObject param) {
        ContentValues v = new ContentValues();
        v.put("id_article_composition", idComposition);
        v.put("ref_regle", regle.name());
        v.put("param", param.toString());
        return QueryExecutor.rawInsert(REGLES, v);
    }

    private void clearComposition(long idComposition) {
        String regles = "SELECT id FROM " + REGLES + " WHERE id_article_composition = " + idComposition;
        // Only menu rules are targeted, so other rule kinds of the same composition and their rows
        // are left in place.
        String reglesMenu = regles + " AND ref_regle IN ('" + ArticleComposition.Regle.ComposantVariable.name() + "', '" + ArticleComposition.Regle.PlusValue.name() + "')";
        // List rows are deleted before the rules because they are found through rule ids that must
        // still be in the table.
        QueryExecutor.rawQuery("DELETE FROM " + LISTES_ARTICLES + " WHERE id_article_composition_regle IN (" + reglesMenu + ")");
        QueryExecutor.rawQuery("DELETE FROM " + LISTES_CATEGS + " WHERE id_article_composition_regle IN (" + reglesMenu + ")");
        QueryExecutor.rawQuery("DELETE FROM " + REGLES + " WHERE id_article_composition = " + idComposition
                + " AND ref_regle IN ('" + ArticleComposition.Regle.ComposantVariable.name() + "', '" + ArticleComposition.Regle.PlusValue.name() + "')");
        // Runs last: a bloc is kept only if a list row of a remaining rule of this composition
        // still points to it, so blocs used only by menu rules are removed.
        QueryExecutor.rawQuery("DELETE FROM " + BLOCS + " WHERE id_article_composition = " + idComposition
                + " AND id NOT IN (SELECT id_article_composition_bloc FROM " + LISTES_ARTICLES + " WHERE id_article_composition_regle IN (" + regles + ")"
                + " UNION SELECT id_article_composition_bloc FROM " + LISTES_CATEGS + " WHERE id_article_composition_regle IN (" + regles + "))");
    }
}
