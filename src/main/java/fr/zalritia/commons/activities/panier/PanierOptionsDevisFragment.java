/*
 * Quote options panel on top of the sale options panel. refresh reads the code of the data to pick
 * between the validation set and the ordinary set, and keeps that choice in isOptionsValidation.
 * It then lets the parent refresh.
 */
package fr.zalritia.commons.activities.panier;

import android.app.Activity;
import android.view.ViewGroup;

import fr.zalritia.commons.graphics.LMBRefreshData;
import fr.zalritia.commons.graphics.OnDataRefresh;

/**
 * Options panel of a quote. Shown with code 20 it offers the validation options (generate the
 * sale, accept); code 10 gives the ordinary quote options (copy, send, print, links).
 */
public abstract class PanierOptionsDevisFragment extends PanierOptionsFragment {

    public static final int CODE_OPTIONS = 10;
    public static final int CODE_OPTIONS_VALIDATION = 20;

    protected boolean isOptionsValidation;

    public PanierOptionsDevisFragment(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        super(activity, container, onDataRefresh);
        // The quote options take the basket's place, as the sale's own options do ("Retour au
        // panier" brings the basket back).
        keptViews = 0;
    }

    /**
     * Codes 10 and 20 choose the set of options; other refreshes keep the current set.
     */
    @Override
    public void refresh(LMBRefreshData data) {
        // Example: code 20 sets it true. A later refresh with code 5 or null data keeps it true.
        // Code 10 sets it back to false.
        if (data != null && (data.code == CODE_OPTIONS || data.code == CODE_OPTIONS_VALIDATION)) {
            isOptionsValidation = data.code == CODE_OPTIONS_VALIDATION;
        }
        super.refresh(data);
    }
}
