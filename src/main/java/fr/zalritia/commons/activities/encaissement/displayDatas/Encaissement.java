/*
 * Two entry points of the sale flow. The basket's pay click takes the current document, refuses an
 * empty one with a toast, saves it and opens the checkout screen given by the app bridge, timing
 * that step. onDocValidated runs once the sale is validated: it drops the current document unless
 * it is a note, then shows the optional popup and runs the end callback when that popup ends, or
 * at once when there is no popup.
 */
package fr.zalritia.commons.activities.encaissement.displayDatas;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.commons.utils.PerformedClickListener;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Kpi;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.document.LMDocument;

/**
 * Going to checkout from the basket, and the end of a validated sale.
 */
public class Encaissement {

    /**
     * Popup shown once the document is validated; setOnEnd is run when it closes.
     */
    public interface PopupDocValidated {
        /**
         * Called after setOnEnd by onDocValidated, so the callback is already in place when the
         * popup appears.
         */
        void show();

        void setOnEnd(Runnable callback);
    }

    /**
     * The validated document is no longer the current one (a paid note stays current: the split
     * screen goes on with it and its source order); the popup is shown and the end callback runs
     * when it closes.
     */
    public static void onDocValidated(RCFragmentActivity activity, PopupDocValidated popup, Runnable onEnd) {
        LMDocument doc = DocHolder.getInstance().getCurrentDoc();
        if (doc == null || !doc.isNote()) {
            DocHolder.getInstance().clearCurrentDoc();
        }
        // With no popup, the end callback runs straight away.
        if (popup == null) {
            onEnd.run();
            return;
        }
        popup.setOnEnd(onEnd);
        popup.show();
    }

    /**
     * Click on the "pay" button of the basket: the current document, if it has lines, is saved and
     * the checkout screen of the app's bridge opens.
     */
    public static class OnClickEncaisser extends PerformedClickListener {

        protected final Activity activity;

        public OnClickEncaisser(Activity activity) {
            // The log element is handed to the base listener, which tracks this click as the
            // basket's pay action.
            super(Log_User.Element.PANIER_CLICK_ENCAISSER);
            this.activity = activity;
        }

        @Override
        public void performClick(View v) {
            LMDocument doc = DocHolder.getInstance().getCurrentDoc();
            // Without a current document the click does nothing.
            if (doc == null) {
                return;
            }
            start(doc);
        }

        public void start(LMDocument doc) {
            // A document is refused only when it has neither lines nor payments, so one holding
            // payments alone still goes to checkout.
            if (doc.getContentList().isEmpty() && doc.getReglements().isEmpty()) {
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.panier_vide));
                return;
            }
            // The timer starts before the save and stops once the checkout screen has been
            // requested, so it measures both steps.
            Log_Kpi logKpi = new Log_Kpi(Log_Kpi.KpiMetrics.PANIER_VERS_ENCAISSEMENT);
            // Saved before the checkout screen is started, so the checkout opens on the stored
            // document.
            doc.doSaveOrUpdate();
            activity.startActivity(new Intent(activity, ActivityBridge.getInstance().getEncaissementActivity()));
            logKpi.end();
        }
    }
}
