/*
 * Looks up article categories: either the first one by ordre_general, or a fixed category chosen
 * by its ref_system value through one shared private query helper.
 */
package fr.zalritia.airkitchencore.util;

import android.database.DatabaseUtils;

import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;

import java.util.List;

public class AKCategUtils {

    /**
     * On récupère les catégories triées par ordre_general et on renvoie la première
     */
    public static AKArticleCategorie getFirstCateg(){
        List<AKArticleCategorie> motCles = UIFront.getListOf(new LMBSimpleSelect(AKArticleCategorie.class, "", "ordre_general", ""));
        // A null or empty result yields null rather than an exception.
        return motCles != null && !motCles.isEmpty() ? motCles.get(0) : null;
    }

    public static AKArticleCategorie getEntree(){
        return getCategByRefSystem("ak_entrees");
    }

    public static AKArticleCategorie getPlat(){
        return getCategByRefSystem("ak_plats");
    }

    public static AKArticleCategorie getDessert(){
        return getCategByRefSystem("ak_desserts");
    }

    public static AKArticleCategorie getBoisson(){
        return getCategByRefSystem("ak_boissons");
    }

    public static AKArticleCategorie getMenu() {
        return getCategByRefSystem("ak_menus");
    }

    private static AKArticleCategorie getCategByRefSystem(String refSystem) {
        // The ref_system value is escaped into a quoted SQL literal; at least one matching
        // category must exist, since get(0) is called on the result without a check.
        return (AKArticleCategorie) UIFront.getListOf(new LMBSimpleSelect(AKArticleCategorie.class, "ref_system = " + DatabaseUtils.sqlEscapeString(refSystem))).get(0);
    }
}
