/*
 * Decides synchronously which finishing callback follows an accepted amount, and calls exactly one
 * of them before returning.
 */
package fr.zalritia.commons.process.reglement;

import android.app.Activity;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

/**
 * Completes what a payment still needs once its amount is accepted. A zero amount leaves nothing to
 * add; otherwise the payment is ready to be added.
 */
public class CompleteNeedingAfterReglementProcess {

    public interface OnCompleteNeedingListener {
        void onFinishWithNothingToAdd();

        void onFinishWithReglementToAdd();

        void onNotFinished();

        void onAddReglementIdentity(ReglementIdentity identity);
    }

    public static void start(Activity activity, LMDocument document, ReglementMode mode, BigDecimal montant, OnCompleteNeedingListener listener) {
        // compareTo is used rather than equals, so 0.00 counts as zero just like 0. A null amount
        // is also treated as nothing to add; e.g. 0.00 leads to onFinishWithNothingToAdd and 12.50
        // to onFinishWithReglementToAdd.
        if (montant == null || montant.compareTo(BigDecimal.ZERO) == 0) {
            listener.onFinishWithNothingToAdd();
            return;
        }
        listener.onFinishWithReglementToAdd();
    }
}
