/*
 * getErreur runs the checks in a fixed order and returns the message of the first one that fails,
 * or null. checkAddReglement shows that message in an error popup whose validation calls
 * onNotFinished. With no error, it passes the amount straight to
 * CompleteNeedingAfterReglementProcess.start.
 */
package fr.zalritia.commons.process.reglement;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

/**
 * Checks a payment amount before it is added to the document:
 * - the mode's maximum for the current sale, when the limit is active;
 * - an amount above what remains to pay, refused unless the mode allows an overpayment (cash gives
 *   change, a cheque does not).
 * The accepted amount goes on to CompleteNeedingAfterReglementProcess.
 */
public class CheckBeforeAdding {

    public static void checkAddReglement(Activity activity, LMDocument document, ReglementMode mode, BigDecimal montant, CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener listener) {
        String erreur = getErreur(activity, document, mode, montant);
        if (erreur != null) {
            // On an error the listener hears only onNotFinished, after the popup is validated, and
            // the completion process never starts.
            MessagePopupNice popup = new MessagePopupNice(erreur, CommonsCore.getResourceString(activity, R.string.header_popup_erreur));
            popup.setOnValidateListener(listener::onNotFinished);
            popup.show(activity);
            return;
        }
        CompleteNeedingAfterReglementProcess.start(activity, document, mode, montant, listener);
    }

    /**
     * Null when the amount may be added, otherwise the message to show.
     */
    public static String getErreur(Activity activity, LMDocument document, ReglementMode mode, BigDecimal montant) {
        // A null amount is refused before any check would dereference it.
        if (montant == null) {
            return CommonsCore.getResourceString(activity, R.string.montant_invalide);
        }
        BigDecimal max = mode.getMontantMaxForCurrentVente();
        // Absolute values are compared, so a negative amount is held to the same limit; e.g. max
        // 100 and montant -150 gives 150 > 100, refused. A null max, or the limit switched off,
        // skips this check.
        if (ActionAccess.getInstance().limiterMontantMaxReglement() && max != null && montant.abs().compareTo(max.abs()) > 0) {
            return CommonsCore.getResourceString(activity, R.string.montant_max_reglement_depasse, LMBPriceDisplay.getDisplayablePriceWithDevise(max));
        }
        BigDecimal aPayer = document.getToPayValue();
        // Also absolute: with 30 left to pay, 50 or -50 is refused unless the mode allows an
        // overpayment, while exactly 30 or less passes.
        if (montant.abs().compareTo(aPayer.abs()) > 0 && !mode.getAutoriserTropPercu()) {
            return CommonsCore.getResourceString(activity, R.string.trop_percu_non_autorise, LMBPriceDisplay.getDisplayablePriceWithDevise(aPayer));
        }
        return null;
    }
}
