/*
 * Static helpers over the catalogue_categories table: a query for active leaf categories, a
 * substitution that reparents children before deleting, and a nested-set renumbering. recalculer
 * loads every category and groups them under their parents in memory. It then walks each root
 * depth first, giving each node a left number, a right number after its subtree, and a depth, and
 * saves only the rows whose numbers changed. recalculerTout runs that walk on a new thread and
 * reports start and end on the main looper.
 */
package fr.zalritia.core.model.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Arbre des catégories du catalogue : feuilles, substitution et recalcul des intervalles
 * (arbre_gauche / arbre_droit / profondeur) depuis les liens de parenté.
 */
public class CategArticleUtils {

    /**
     * Treats both the text 'false' and the value 0 as inactive.
     */
    private static final String ACTIVE = "actif != 'false' AND actif != 0";

    public interface taskListener {
        void onStart();

        void onEnded();
    }

    /** Catégories actives sans sous-catégorie active, dans l'ordre de l'arbre. */
    public static List<LMBCategArticle> getLowLevelCategs(Context context) {
        return getLowLevelCategs(context, false);
    }

    /** Idem ; avec favoris, la catégorie des articles favoris (clé 0) vient en tête. */
    public static List<LMBCategArticle> getLowLevelCategs(Context context, boolean favoris) {
        List<LMBCategArticle> categs = new ArrayList<>();
        if (favoris) {
            categs.add(LMBCategArticle.getCategFavoris(context));
        }
        // A category is a leaf when no active row names it as parent. Inactive children do not
        // keep their parent out of the list.
        String where = ACTIVE + " AND id_catalogue_categorie NOT IN (SELECT c.parent_id_catalogue_categorie FROM catalogue_categories c"
                + " WHERE c.parent_id_catalogue_categorie IS NOT NULL AND c.actif != 'false' AND c.actif != 0)";
        // Ordering by arbre_gauche first makes the results follow tree order, with ordre_general
        // and lib breaking ties.
        categs.addAll(UIFront.<LMBCategArticle>getListOf(new LMBSimpleSelect<>(LMBCategArticle.class, where, -1, "arbre_gauche, ordre_general, lib")));
        return categs;
    }

    /** Les sous-catégories de categ passent sous replacement, puis categ est supprimée. */
    public static void substituteCateg(LMBCategArticle categ, LMBCategArticle replacement) {
        // Reparenting runs before the delete, so children are moved before their old parent row is
        // removed. Tree numbers are not recomputed here; recalculer has to run afterwards for
        // arbre_gauche and arbre_droit to reflect the new parents.
        QueryExecutor.rawQuery("UPDATE catalogue_categories SET parent_id_catalogue_categorie = " + replacement.getKeyValue()
                + " WHERE parent_id_catalogue_categorie = " + categ.getKeyValue());
        categ.delete();
    }

    public static void recalculerTout(taskListener listener) {
        recalculerTout(listener, false);
    }

    /**
     * Recalcule l'arbre sur un fil de fond ; onStart et onEnded sont appelés sur le fil principal.
     * Avec send, chaque catégorie modifiée est aussi envoyée au back-office.
     */
    public static void recalculerTout(final taskListener listener, final boolean send) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // onStart is posted rather than called, so it runs on the main thread even when
        // recalculerTout is called from another thread.
        handler.post(listener::onStart);
        new Thread(() -> {
            // recalculer runs on the new thread, and onEnded is posted only after it returns, so
            // the listener hears the end once every save is done.
            recalculer(send);
            handler.post(listener::onEnded);
        }, "recalculerTout").start();
    }

    /** Parcours en profondeur depuis les racines (parent absent, 0 ou -1), dans l'ordre général. */
    public static synchronized void recalculer(boolean send) {
        // All categories are loaded, active or not, in ordre_general then lib order. Siblings are
        // numbered in that order.
        List<LMBCategArticle> all = UIFront.getListOf(new LMBSimpleSelect<>(LMBCategArticle.class, null, -1, "ordre_general, lib"));
        HashMap<Long, List<LMBCategArticle>> children = new HashMap<>();
        HashMap<Long, LMBCategArticle> byId = new HashMap<>();
        for (LMBCategArticle categ : all) {
            byId.put(categ.getKeyValue(), categ);
        }
        List<LMBCategArticle> roots = new ArrayList<>();
        for (LMBCategArticle categ : all) {
            long parent = categ.getCategParentId();
            // A parent id that is zero, negative or not among the loaded rows makes the category a
            // root. An orphan whose parent is gone is still numbered.
            if (parent > 0 && byId.containsKey(parent)) {
                List<LMBCategArticle> list = children.get(parent);
                if (list == null) {
                    list = new ArrayList<>();
                    children.put(parent, list);
                }
                list.add(categ);
            } else {
                roots.add(categ);
            }
        }
        // Numbering starts at 1, and each root continues from the value returned for the previous
        // root, so roots get consecutive, non-overlapping intervals.
        int counter = 1;
        for (LMBCategArticle root : roots) {
            counter = number(root, 0, counter, children, send);
        }
    }

    /**
     * Returns the next free number after this node's interval. Trace for root A with one child B,
     * starting at left 1: B is numbered from left 2 and has no children, so it gets left 2 and
     * right 3 and returns 4. A then gets left 1 and right 4 and returns 5.
     */
    private static int number(LMBCategArticle categ, int depth, int left, HashMap<Long, List<LMBCategArticle>> children, boolean send) {
        int next = left + 1;
        List<LMBCategArticle> list = children.get(categ.getKeyValue());
        if (list != null) {
            for (LMBCategArticle child : list) {
                next = number(child, depth + 1, next, children, send);
            }
        }
        // Only changed nodes are written, so a second run on an unchanged tree saves nothing. send
        // chooses saveAndSend over a local save.
        if (categ.getArbreGauche() != left || categ.getArbreDroit() != next || categ.getProfondeur() != depth) {
            categ.setArbreGauche(left);
            categ.setArbreDroit(next);
            categ.setData(LMBCategArticle.PROFONDEUR, depth);
            if (send) {
                categ.saveAndSend();
            } else {
                categ.save();
            }
        }
        return next + 1;
    }
}
