/*
 * Callback a list uses to ask its screen to reload everything.
 */
package fr.zalritia.commons.activities.phone.adapter;

/**
 * Asked by a list when a change of one of its rows requires the whole screen to reload.
 */
public interface IAskRefresh {
    void askRefresh();
}
