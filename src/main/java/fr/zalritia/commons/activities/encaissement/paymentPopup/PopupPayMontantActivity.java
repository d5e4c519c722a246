package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.process.reglement.CheckBeforeAdding;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.reglements.Reglement;

import java.math.BigDecimal;

/**
 * Payment of any mode that needs only an amount (card, transfer, voucher...): the amount starts at
 * what remains to pay.
 */
public class PopupPayMontantActivity extends PopupAbstractPayActivity {

    private PriceEditText edtMontant;

    public static void open(Activity activity, ReglementMode mode, BigDecimal toPayAmt) {
        PopupAbstractPayActivity.open(activity, mode, toPayAmt, PopupPayMontantActivity.class);
    }

    @Override
    protected void initTitle() {
        frameViewHolder.title.setText(reglementMode.getLibelle());
    }

    @Override
    protected void initContent() {
        super.initContent(R.layout.contenu_reglement_montant);
        edtMontant = findViewById(R.id.edt_montant_reglement);
        edtMontant.setClearedOnFocus();
    }

    @Override
    protected void fillContent() {
        super.fillContent();
        edtMontant.setText(LMBPriceDisplay.getDisplayablePrice(toPayAmt));
    }

    @Override
    public void validate() {
        super.validate();
        final BigDecimal montant = edtMontant.getPrice();
        CheckBeforeAdding.checkAddReglement(this, document, reglementMode, montant, new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener() {
            @Override
            public void onFinishWithNothingToAdd() {
                close();
            }

            @Override
            public void onFinishWithReglementToAdd() {
                finishWithPaymentAdded(Reglement.create(reglementMode, montant));
            }

            @Override
            public void onNotFinished() {
                unlockValidate();
            }

            @Override
            public void onAddReglementIdentity(ReglementIdentity identity) {
                reglementIdentity = identity;
            }
        });
    }
}
