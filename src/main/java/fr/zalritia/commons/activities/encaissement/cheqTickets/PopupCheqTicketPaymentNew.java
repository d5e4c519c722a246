/*
 * Meal-voucher payment popup whose amount comes from the voucher input view: each time that input
 * changes, its callback stores the new total and shows it as a price. On validation the base class
 * runs first, then CheckBeforeAdding checks the stored total against the document. Its listener
 * either closes the popup, adds one payment built from the vouchers the input returns, unlocks the
 * button for another try, or keeps a payment identity. The total field is the state shared between
 * the input callback and validate.
 */
package fr.zalritia.commons.activities.encaissement.cheqTickets;

import android.app.Activity;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.ReglementLite;
import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupAbstractPayActivity;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;

import java.math.BigDecimal;

/**
 * Meal-voucher payment: the value of a voucher and the number of vouchers give the amount paid.
 */
public class PopupCheqTicketPaymentNew extends PopupAbstractPayActivity {

    public interface OnChangeValeur {
        void onChangeValeur(boolean quantiteChoisie, BigDecimal total);
    }

    private AddCheqTicketsView inputMode;
    private TextView txtTotal;
    /**
     * Starts at zero, so validating before the input has reported anything checks a zero amount.
     */
    private BigDecimal total = BigDecimal.ZERO;

    /**
     * The popup class is passed to the shared opener, which then starts this popup for the given
     * mode and amount due.
     */
    public static void open(Activity activity, ReglementMode mode, BigDecimal toPayAmt) {
        PopupAbstractPayActivity.open(activity, mode, toPayAmt, PopupCheqTicketPaymentNew.class);
    }

    @Override
    protected void initTitle() {
        frameViewHolder.title.setText(reglementMode.getLibelle());
    }

    @Override
    protected void initContent() {
        super.initContent(R.layout.contenu_reglement_cheque_ticket);
        txtTotal = findViewById(R.id.txt_total_cheque_ticket);
        // Runs on every change of the input: the latest total replaces the previous one and the
        // shown price follows, so validate always checks what the user last saw.
        inputMode = new CheqTicketInputMode(reglementMode, (quantiteChoisie, montant) -> {
            total = montant;
            txtTotal.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(total));
        });
        android.view.ViewGroup container = findViewById(R.id.container_cheque_ticket_input);
        container.addView(inputMode.getView(container));
    }

    @Override
    public void validate() {
        super.validate();
        CheckBeforeAdding.checkAddReglement(this, document, reglementMode, total, new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener() {
            @Override
            public void onFinishWithNothingToAdd() {
                close();
            }

            @Override
            public void onFinishWithReglementToAdd() {
                // The payment amount is the sum of the vouchers the input returns, for example
                // three vouchers of 8.50 give one payment of 25.50.
                BigDecimal somme = BigDecimal.ZERO;
                for (ReglementLite ticket : inputMode.getTicketsToAdd()) {
                    somme = somme.add(ticket.montant);
                }
                finishWithPaymentAdded(Reglement.create(reglementMode, somme));
            }

            @Override
            public void onNotFinished() {
                // Nothing was added and the popup stays open, so the validate button is unlocked
                // for another attempt.
                unlockValidate();
            }

            @Override
            public void onAddReglementIdentity(ReglementIdentity identity) {
                // Kept in the inherited field so the base class can use it with the payment.
                reglementIdentity = identity;
            }
        });
    }
}
