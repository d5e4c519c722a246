/*
 * Picks the text of the basket's main quote button from the quote's status.
 */
package fr.zalritia.commons.utils;

import android.content.Context;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.document.LMBDevis;

/**
 * Quote helpers of the basket.
 */
public class DevisUtils {

    /**
     * Label of the basket's main button for a quote: save while it is being written, pay once
     * accepted, otherwise show it.
     */
    public static String getLabelButtonDevis(Context context, LMBDevis.DevisStatut statut) {
        switch (statut) {
            // A quote being typed in and one in progress both offer saving. Any status not listed
            // here falls to the consult label.
            case ensaisie:
            case encours:
                return context.getString(R.string.devis_enregistrer);
            case valide:
                return context.getString(R.string.encaisser);
            default:
                return context.getString(R.string.devis_consulter);
        }
    }
}
