/*
 * Sets one visibility on any number of views in a single call; the two condition overloads only
 * choose which visibility to pass to setViewsVisibility.
 */
package fr.zalritia.core.utils;

import android.view.View;

/**
 * Visibilité de plusieurs vues à la fois.
 */
public class ViewUtils {

    public static void setViewsVisibility(int visibility, View... views) {
        for (View view : views) {
            // Null views are skipped, so callers can pass views that may be absent from the
            // current layout.
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    /** VISIBLE si condition, GONE sinon. */
    public static void setViewsVisibleOnCondition(boolean condition, View... views) {
        setViewsVisibility(condition ? View.VISIBLE : View.GONE, views);
    }

    /** visibilityIfTrue si condition, visibilityIfFalse sinon. */
    public static void setViewsVisibleOnCondition(boolean condition, int visibilityIfTrue, int visibilityIfFalse, View... views) {
        setViewsVisibility(condition ? visibilityIfTrue : visibilityIfFalse, views);
    }
}
