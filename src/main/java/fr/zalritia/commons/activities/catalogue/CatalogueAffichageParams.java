/*
 * Stores the catalogue tile size as the name of an enum constant in the CATALOGUE_ITEM_SIZE
 * variable and reads it back as a constant. Text that is missing or unknown falls back to NORMAL.
 * The chosen dp width is then turned into pixels for the screen's density.
 */
package fr.zalritia.commons.activities.catalogue;

import android.content.Context;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

/**
 * Size of the article tiles of the catalogue grids, chosen in the catalogue preferences.
 */
public class CatalogueAffichageParams {

    /**
     * Each size carries a tile width in dp. NO_IMAGE (140) is wider than VERY_SMALL (110), so the
     * order of the constants is not an order of widths.
     */
    public enum CatalogueItemSize {
        NO_IMAGE(140),
        VERY_SMALL(110),
        SMALL(150),
        NORMAL(185),
        LARGE(230);

        private final int sizeDp;

        CatalogueItemSize(int sizeDp) {
            this.sizeDp = sizeDp;
        }

        public int getSizeDp() {
            return sizeDp;
        }
    }

    public static CatalogueItemSize getCatalogueItemSize() {
        try {
            // valueOf throws IllegalArgumentException on text that names no constant and
            // NullPointerException on null, and both give NORMAL.
            return CatalogueItemSize.valueOf(RoverCashVariableInstance.CATALOGUE_ITEM_SIZE.get());
        } catch (IllegalArgumentException | NullPointerException e) {
            return CatalogueItemSize.NORMAL;
        }
    }

    public static void setCatalogueItemSize(CatalogueItemSize size) {
        MappingManager.getInstance().setVariableValue(RoverCashVariableInstance.CATALOGUE_ITEM_SIZE, size.name());
    }

    /**
     * Tile width in pixels, e.g. 185 dp at density 2.0 gives 370 px.
     */
    public static int getItemSize(Context context) {
        // The cast truncates, so 185 dp at density 1.5 gives 277.5 and returns 277.
        return (int) (getCatalogueItemSize().getSizeDp() * context.getResources().getDisplayMetrics().density);
    }
}
