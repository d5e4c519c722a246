/*
 * Picks a default drawable for an article category from the ref_system of its root category, and
 * exposes the Pacifico typeface through the shared font manager.
 */
package fr.zalritia.airkitchencore.util;

import android.graphics.Typeface;

import fr.zalritia.airkitchencore.R;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.model.MetaFilter.LMBCategArticle;

public class AKDisplayUtils {

    public static int getIdDefautImage( LMBCategArticle categArticle) {
        if (categArticle != null) {
            // A subcategory takes the image of its root, e.g. a child of the ak_desserts category
            // gets the ice cream image.
            if(categArticle.hasParent()){
                LMBCategArticle catParort = categArticle.getParentRacine();
                if (catParort != null) {
                    categArticle = catParort;
                }
            }
            if(categArticle.getDataAsString("ref_system") != null) {
                // The patterns hold no regex metacharacters, so matches acts as an exact equality
                // test here.
                if (categArticle.getDataAsString("ref_system").matches("ak_entrees")) {
                    return R.drawable.salad_airkitchen;
                } else if (categArticle.getDataAsString("ref_system").matches("ak_plats")) {
                    return R.drawable.food_airkitchen;
                } else if (categArticle.getDataAsString("ref_system").matches("ak_desserts")) {
                    return R.drawable.ice_cream_airkitchen;
                } else if (categArticle.getDataAsString("ref_system").matches("ak_boissons")) {
                    return R.drawable.wine_airkitchen;
                }
            }
        }

        // A null category, a missing ref_system or an unlisted value all fall back to the food
        // image.
        return R.drawable.food_airkitchen;
    }

    public static class FontsManager extends UiUtils.FontsManager {

        /*************
         * Police Pacifico
         */
        public static final Typeface PACIFICO_POLICE = FontsManager.getFont("Pacifico_Regular.ttf");

    }
}
