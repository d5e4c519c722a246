/*
 * Callback for a choice in a list. The item is passed as Object, so the receiver casts it.
 */
package fr.zalritia.commons.activities.encaissement;

/**
 * A choice made in a list of the checkout screens.
 */
public interface OnItemSelectedListener {
    void onItemSelectedListener(Object item);
}
