package fr.zalritia.core;

import android.content.Context;

/**
 * An item of a choice list.
 */
public interface Selectable {
    long getId();

    String getLabel(Context context);
}
