/*
 * Lets a value such as a status expose a numeric identifier and a label resolved through an
 * Android Context.
 */
package fr.zalritia.core.model;

import android.content.Context;

/**
 * Valeur (statut...) qui a un identifiant et un libellé affichable.
 */
public interface withDisplayableLib {

    int getIdentifiant();

    String getDisplayableLib(Context context);
}
