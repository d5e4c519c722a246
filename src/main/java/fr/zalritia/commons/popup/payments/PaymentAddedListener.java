/*
 * Records a payment on a document after a payment popup returns it. The subclass supplies error
 * display, refund handling and screen refresh. onPaymentAdded prefers the current document over
 * the one given at construction. It adds the payment, saves and logs it, hands negative amounts to
 * actRefund, and then asks for a refresh.
 */
package fr.zalritia.commons.popup.payments;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.reglements.Reglement;

import java.math.BigDecimal;

/**
 * Receives a payment built by a payment popup and records it on the document. An outgoing payment
 * (refund, change) is handed to actRefund.
 */
public abstract class PaymentAddedListener {

    protected final Activity activity;
    /**
     * Not final: each onPaymentAdded call replaces it with the current document whenever one
     * exists.
     */
    protected LMDocument document;

    public PaymentAddedListener(Activity activity, LMDocument document) {
        this.activity = activity;
        this.document = document;
    }

    public void onPaymentAdded(Reglement reglement) {
        // The document may have changed since the listener was built (note sharing, new sale).
        LMDocument current = DocHolder.getInstance().getCurrentDoc();
        // The constructor's document is kept only when no document is current.
        if (current != null) {
            document = current;
        }
        // No document at all: the payment is dropped, onError gets the message, and onRefreshDatas
        // is not called.
        if (document == null) {
            onError(CommonsCore.getResourceString(activity, R.string.header_popup_erreur),
                    CommonsCore.getResourceString(activity, R.string.aucun_document_en_cours));
            return;
        }
        document.getReglements().addReglement(reglement);
        document.doSaveOrUpdate();
        Log_Dev.vente.i(PaymentAddedListener.class, "onPaymentAdded", "Règlement ajouté : " + reglement.getAmount());
        // Only a strictly negative amount reaches actRefund; zero and positive amounts do not.
        if (reglement.getAmount().compareTo(BigDecimal.ZERO) < 0) {
            actRefund(reglement);
        }
        // Runs after actRefund, so the refresh sees the document as saved above.
        onRefreshDatas();
    }

    public abstract void onError(String title, String message);

    protected abstract void actRefund(Reglement refund);

    public abstract void onRefreshDatas();
}
