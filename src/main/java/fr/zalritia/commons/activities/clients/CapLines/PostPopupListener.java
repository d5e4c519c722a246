/*
 * Single-method callback, so it can be given as a lambda.
 */
package fr.zalritia.commons.activities.clients.CapLines;

/**
 * Told when a suggestion popup of the address lines has closed, so the form can go on.
 */
public interface PostPopupListener {
    void onPopupClosed();
}
