/*
 * Builds a limit message from the model and shows it in a MessagePopupNice on the UI thread, with
 * a fixed title.
 */
package fr.zalritia.commons.activities.popup;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.Limitable;

/**
 * Tells the user that the licence allows no more objects of this kind (clients, articles…):
 * shown instead of the creation screen when RoverCashLicense.userIsAllowedToCreate(model) is false.
 */
public class PopupMaxModelDone {

    private final Activity activity;
    private final LMBMetaModel model;

    public PopupMaxModelDone(Activity activity, LMBMetaModel model) {
        this.activity = activity;
        this.model = model;
    }

    public String getMessage() {
        // A Limitable model supplies its maximum and its own name: a maximum of 100 and the name
        // "clients" fill the detailed message. Any other model gets the generic text.
        if (model instanceof Limitable) {
            Limitable limitable = (Limitable) model;
            return activity.getString(R.string.popup_max_model_done_message,
                    limitable.getMaxValue(), limitable.getModeleName(activity));
        }
        return activity.getString(R.string.popup_max_model_done_default);
    }

    public void show() {
        // A null or finishing activity gets no popup, so nothing is attached to a screen that is
        // closing.
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(() -> new MessagePopupNice(getMessage(),
                activity.getString(R.string.popup_max_model_done_title)).show(activity));
    }
}
