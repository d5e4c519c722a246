package fr.zalritia.core;

import android.content.Context;

/**
 * An item known by a fixed label (files, keys) and shown under a translated one.
 */
public interface MultipleLabelsItem {
    String getLabel();

    String getDisplayableLabel(Context context);
}
