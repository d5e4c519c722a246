/*
 * Payment popup for any mode that needs only an amount. The frame title is the mode label and the
 * content is one price field. fillContent prefills the remaining amount; in credit-note mode it
 * caps it by the client's available note, or shows an error and closes when there is none.
 * validate locks the button, checks the amount against the note and hands over to
 * CheckBeforeAdding. When a payment is to be added, it records a credit-note use, a plain payment,
 * or sends the amount to the favourite card terminal. Every path that keeps the popup open without
 * adding ends in unlockValidate.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.clients.LMBClientAvoir;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.model.payment.reglements.ReglementAvoir;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.operationResult.OperationResult;
import fr.zalritia.tpe.ui.UIBuiltIn;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Payment of any mode that needs only an amount (card, transfer, credit note...): the amount starts at
 * what remains to pay.
 */
public class PopupPayMontantActivity extends PopupAbstractPayActivity {

    private PriceEditText edtMontant;
    private LMBClientAvoir avoir;

    /**
     * Starts this popup for a mode and a remaining amount through the shared opener, with this
     * class as the target.
     */
    public static void open(Activity activity, ReglementMode mode, BigDecimal toPayAmt) {
        PopupAbstractPayActivity.open(activity, mode, toPayAmt, PopupPayMontantActivity.class);
    }

    @Override
    protected void initTitle() {
        frameViewHolder.title.setText(reglementMode.getLibelle());
    }

    @Override
    protected void initContent() {
        // The field is looked up only after the content layout has been added to the frame, since
        // it lives in that layout.
        super.initContent(R.layout.contenu_reglement_montant);
        edtMontant = findViewById(R.id.edt_montant_reglement);
        edtMontant.setClearedOnFocus();
    }

    @Override
    protected void fillContent() {
        // Unlocks validate before any return below, including the error case.
        super.fillContent();
        avoir = getAvoirClient();
        // Credit-note mode with no available note: dismissing the error closes the popup, and the
        // field is left unfilled.
        if (avoir == null && isModeAvoir()) {
            // A credit-note payment is only the use of one of the client's available notes.
            MessagePopupNice popup = new MessagePopupNice(CommonsCore.getResourceString(this, R.string.aucun_avoir_disponible), CommonsCore.getResourceString(this, R.string.header_popup_erreur));
            popup.setOnDismissListener(this::close);
            popup.show(this);
            return;
        }
        // With a note, the prefill is the smaller of remaining and note. For example, 50.00
        // remaining and a 30.00 note give 30.00; 20.00 remaining gives 20.00.
        edtMontant.setText(LMBPriceDisplay.getDisplayablePrice(avoir == null ? toPayAmt : toPayAmt.min(getMontantAvoir())));
    }

    private boolean isModeAvoir() {
        return ReglementType.REF_AVOIR.equals(reglementMode.getReglementType().getRef());
    }

    private BigDecimal getMontantAvoir() {
        // The absolute value, so a note stored with a negative sign compares as a positive amount.
        return avoir.getDataAsBigDecimal(LMBClientAvoir.MONTANT).abs();
    }

    /**
     * A credit-note mode pays with the client's first credit note still available (used up at the
     * solde of the sale); null for any other mode or without one.
     */
    private LMBClientAvoir getAvoirClient() {
        // No client means no note, even in credit-note mode.
        if (!isModeAvoir() || document.getClient() == null) return null;
        List<LMBClientAvoir> disponibles = new ArrayList<>();
        // The list is read as soon as the call returns, so only notes the callback has delivered
        // by then are counted.
        LMBClientAvoir.getAvoirsUseFromClient(document, document.getClient(), result -> {
            for (LMBClientAvoir a : result.avoirs) if (a.isDisponible()) disponibles.add(a);
        });
        // The first available note, in the order the results were given.
        return disponibles.isEmpty() ? null : disponibles.get(0);
    }

    @Override
    public void validate() {
        // The button is now disabled; each path below that leaves the popup open must unlock it
        // again.
        super.validate();
        final BigDecimal montant = edtMontant.getPrice();
        // The comparison uses absolute values, so -40.00 against a 30.00 note is refused too. A
        // null amount skips this check and goes on to CheckBeforeAdding.
        if (avoir != null && montant != null && montant.abs().compareTo(getMontantAvoir()) > 0) {
            MessagePopupNice popup = new MessagePopupNice(CommonsCore.getResourceString(this, R.string.montant_avoir_depasse, LMBPriceDisplay.getDisplayablePriceWithDevise(getMontantAvoir())),
                    CommonsCore.getResourceString(this, R.string.header_popup_erreur));
            // The button comes back only once the user has acknowledged the message.
            popup.setOnValidateListener(this::unlockValidate);
            popup.show(this);
            return;
        }
        CheckBeforeAdding.checkAddReglement(this, document, reglementMode, montant, new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener() {
            @Override
            public void onFinishWithNothingToAdd() {
                close();
            }

            @Override
            public void onFinishWithReglementToAdd() {
                // A terminal is used only for card modes that have a favourite device; otherwise
                // it is null.
                RCPaymentDevice terminal = reglementMode.getReglementType().isCarte() ? RCPaymentDevice.Utils.getFavori() : null;
                // A credit note takes precedence over the card terminal.
                if (avoir != null) {
                    finishWithPaymentAdded(new ReglementAvoir.AvoirUse(reglementMode, montant, avoir));
                } else if (terminal == null) {
                    finishWithPaymentAdded(Reglement.create(reglementMode, montant));
                } else {
                    payerParTerminal(terminal, montant);
                }
            }

            @Override
            public void onNotFinished() {
                // The check stopped without finishing, so the user can correct the amount and
                // validate again.
                unlockValidate();
            }

            @Override
            public void onAddReglementIdentity(ReglementIdentity identity) {
                reglementIdentity = identity;
            }
        });
    }

    /**
     * Card payment through the favourite terminal: the amount is asked to the terminal; an approval
     * adds the payment with the terminal's receipts, a refusal shows its message and adds nothing.
     */
    private void payerParTerminal(RCPaymentDevice terminal, BigDecimal montant) {
        // A negative amount is sent as a CREDIT and a positive one as a DEBIT, always as an
        // absolute value converted for the terminal in euros. The current seller id is passed
        // twice, and the document's uuid goes with it.
        PaymentDevice.Operation operation = PaymentDevice.Operation.Transaction(
                montant.signum() < 0 ? PayCodes.PaymentOperation.CREDIT : PayCodes.PaymentOperation.DEBIT, VendeurHolder.getCurrentID(),
                PaymentDevice.montantC3FromMontant(montant.abs(), Currency.EUR), Currency.EUR, document.getLmUuid(), VendeurHolder.getCurrentID());
        // The terminal's messages ("Présentez la carte…") show over this popup while it works; its
        // refusal is shown by this popup.
        UIBuiltIn ui = new UIBuiltIn(this, terminal.getName());
        ui.setDisplayErrorWithValidation(false);
        // The stop action is offered only when the terminal says it can stop a transaction.
        if (terminal.canStopTransaction()) ui.setOnStop(() -> terminal.tryStopTransaction(null));
        terminal.setUIListener(ui);
        // The result is posted to the UI thread before any view or popup is touched.
        terminal.executeOperation(this, result -> runOnUiThread(() -> {
            if (result.type == OperationResult.Type.SUCCESS) {
                Reglement reglement = Reglement.create(reglementMode, montant);
                reglement.setExtra("terminal", terminal.getName());
                reglement.setExtra("ticket_client", result.getTicketClient());
                reglement.setExtra("ticket_commercant", result.getTicketMerchant());
                // The terminal's other extras are copied after the three fixed ones.
                for (java.util.Map.Entry<String, String> extra : result.getExtras().entrySet()) {
                    reglement.setExtra(extra.getKey(), extra.getValue());
                }
                finishWithPaymentAdded(reglement);
            } else {
                MessagePopupNice popup = new MessagePopupNice(result.errorLabel, CommonsCore.getResourceString(this, R.string.header_popup_erreur));
                // After a refusal, validate is unlocked so another try is possible.
                popup.setOnValidateListener(this::unlockValidate);
                popup.show(this);
            }
        }), operation);
    }
}
