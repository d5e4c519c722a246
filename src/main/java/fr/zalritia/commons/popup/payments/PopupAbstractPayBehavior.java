/*
 * Base activity for payment popups. open starts a subclass for a result, with the payment mode id
 * and the amount due as extras. onCreate reads them back into reglementMode and toPayAmt. A
 * subclass builds a Reglement and calls finishWithPaymentAdded, which returns it as RESULT_OK;
 * close and back return RESULT_CANCELED. The calling activity passes its onActivityResult values
 * to manageActivityResult, which hands the payment to a PaymentAddedListener.
 */
package fr.zalritia.commons.popup.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import fr.zalritia.commons.activities.RCPopupActivity;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;

import java.math.BigDecimal;

/**
 * Base of every payment popup: it receives the payment mode and the amount to pay, and hands the
 * payment it built back to the checkout screen through the activity result.
 */
public abstract class PopupAbstractPayBehavior extends RCPopupActivity {

    /**
     * The request code that manageActivityResult uses to recognise results from these popups.
     */
    public static final int REQUEST_CODE_PAYMENT = 7412;
    public static final String EXTRA_ID_REGLEMENT_MODE = "id_reglement_mode";
    public static final String EXTRA_TO_PAY_AMT = "to_pay_amt";
    public static final String EXTRA_REGLEMENT = "reglement";

    protected ReglementMode reglementMode;
    /**
     * Starts at zero, so the amount is zero when neither the extra nor a current document gives
     * one.
     */
    protected BigDecimal toPayAmt = BigDecimal.ZERO;
    protected ReglementIdentity reglementIdentity;

    public static void open(Activity activity, ReglementMode mode, BigDecimal toPayAmt, Class<? extends PopupAbstractPayBehavior> popupClass) {
        Intent intent = new Intent(activity, popupClass);
        intent.putExtra(EXTRA_ID_REGLEMENT_MODE, mode.getKeyValue());
        // Sent as a plain string so that the BigDecimal value and scale come back exactly, for
        // example 12.50 stays 12.50.
        intent.putExtra(EXTRA_TO_PAY_AMT, toPayAmt.toPlainString());
        activity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 is passed when the extra is missing.
        reglementMode = ReglementMode.get(getIntent().getLongExtra(EXTRA_ID_REGLEMENT_MODE, -1));
        String amt = getIntent().getStringExtra(EXTRA_TO_PAY_AMT);
        // Without the amount extra, the current document's remaining amount due is used.
        if (amt != null) {
            toPayAmt = new BigDecimal(amt);
        } else {
            LMDocument doc = DocHolder.getInstance().getCurrentDoc();
            if (doc != null) toPayAmt = doc.getToPayValue();
        }
    }

    /**
     * The payment goes back to the caller, which adds it to the document.
     */
    protected void finishWithPaymentAdded(Reglement reglement) {
        // Attaches the identity when a subclass has set reglementIdentity before finishing.
        if (reglementIdentity != null) {
            reglement.setReglementIdentity(reglementIdentity);
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_REGLEMENT, reglement);
        setResult(RESULT_OK, data);
        finish();
    }

    protected void close() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back behaves like close, so the caller gets RESULT_CANCELED rather than a missing
        // result.
        close();
    }

    /**
     * Handles the result of a payment popup; false when the result is not one of theirs.
     */
    public static boolean manageActivityResult(int requestCode, int resultCode, Intent data, PaymentAddedListener listener) {
        // Other request codes return false so the caller can handle them itself.
        if (requestCode != REQUEST_CODE_PAYMENT) {
            return false;
        }
        // A cancelled popup, or a result without a payment, adds nothing.
        if (resultCode == RESULT_OK && data != null) {
            Reglement reglement = data.getParcelableExtra(EXTRA_REGLEMENT);
            if (reglement != null) {
                listener.onPaymentAdded(reglement);
            }
        }
        // Always refreshes, even on cancel. After a payment is added, onRefreshDatas runs twice:
        // once in onPaymentAdded and once here.
        listener.onRefreshDatas();
        return true;
    }
}
