/*
 * Cash payment popup. initContent looks up the views, fills the field with the received amount and
 * attaches a watcher, so every edit updates montantPercu and calls onChanged. onChanged recomputes
 * the change and redraws the amounts. The currency picker switches the received currency or the
 * change currency, then re-marks the currency buttons and recomputes. When validation ends with a
 * payment to add, buildReglement turns the amounts and currencies current at that moment into a
 * ReglementEspeces.
 */
package fr.zalritia.commons.activities.encaissement.paymentPopup;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.especes.PopupPaymentEspeceActivity;
import fr.zalritia.commons.graphics.componants.PriceEditText;
import fr.zalritia.commons.process.reglement.CompleteNeedingAfterReglementProcess;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.interfaces.SimpleTextWatcher;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.reglements.ReglementEspeces;

import java.math.BigDecimal;

/**
 * Cash payment: the amount received is typed (it starts at what remains to pay); the change to give
 * back is shown, and the payment is recorded as received minus change.
 */
public class PopupPayEspecesActivity extends PopupPaymentEspeceActivity {

    protected PriceEditText edtPercu;
    protected TextView txtMontant;
    protected TextView txtRendu;
    protected TextView txtTitre;

    @Override
    protected View getLayout() {
        return getLayoutInflater().inflate(R.layout.popup_pay_especes, null);
    }

    @Override
    protected void initContent() {
        txtTitre = findViewById(R.id.popup_especes_titre);
        txtMontant = findViewById(R.id.popup_especes_montant_du);
        txtRendu = findViewById(R.id.popup_especes_rendu);
        txtPercu = findViewById(R.id.popup_especes_percu_devise);
        edtPercu = findViewById(R.id.popup_especes_edt_percu);
        txtTitre.setText(reglementMode.getLibelle());
        edtPercu.setText(LMBPriceDisplay.getDisplayablePrice(montantPercu));
        edtPercu.setClearedOnFocus();
        edtPercu.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty or unreadable field gives a null price, counted as zero so onChanged
                // can still run: the change becomes zero and the lock shows.
                montantPercu = edtPercu.getPrice() == null ? BigDecimal.ZERO : edtPercu.getPrice();
                onChanged();
            }
        });
        // The currency picker: the received amount's currency and the change's.
        choixDevise = new ChoixDevise(this, layout_2, reglementMode, (newDevise, isForPercu) -> {
            if (isForPercu) {
                // The received amount starts again at the balance, in the chosen currency (the text change recomputes).
                devise = newDevise;
                edtPercu.setText(LMBPriceDisplay.getDisplayablePrice(LMBDevise.Convertir(montant, devise)));
            } else deviseRendu = newDevise;
            // Both rows are re-marked because either currency may have changed.
            markDevises();
            onChanged();
        });
        choixDevise.setVisibility(true);
        // Marks the starting currencies before the user picks anything.
        markDevises();
    }

    /**
     * Selects, in each row of currency buttons, the one of the chosen currency (received, change).
     */
    private void markDevises() {
        markDevise(findViewById(R.id.container_devises), devise);
        markDevise(findViewById(R.id.container_devises_rendu), deviseRendu);
    }

    private void markDevise(ViewGroup row, LMBDevise chosen) {
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView txtDevise = row.getChildAt(i).findViewById(R.id.txtDevise);
            // The match is on displayed text: a button is selected when the text of its txtDevise
            // child equals the chosen currency's real symbol.
            row.getChildAt(i).setSelected(chosen.getRealSymbole().contentEquals(txtDevise.getText()));
        }
    }

    /**
     * Change = received (converted to the current currency) minus the amount due, never negative;
     * shown in the change currency.
     */
    @Override
    protected void onChanged() {
        BigDecimal percu = devise.convertir(montantPercu);
        // For example, 12.50 due and 20.00 received give 7.50 of change; 10.00 received gives
        // -2.50, clamped to 0.
        montantRendu = percu.subtract(montant).max(BigDecimal.ZERO);
        txtMontant.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(montant));
        if (txtPercu != null) txtPercu.setText(devise.getSymbole());
        // The change is kept in montantRendu in the received currency's converted units and
        // converted to the change currency only for display.
        txtRendu.setText(LMBPriceDisplay.getDisplayablePriceWithDevise(LMBDevise.Convertir(montantRendu, deviseRendu), deviseRendu));
        // The lock shows exactly when the received amount converts to zero.
        lock.setVisibility(percu.compareTo(BigDecimal.ZERO) == 0 ? View.VISIBLE : View.GONE);
    }

    protected ReglementEspeces buildReglement() {
        // Recomputed from montantPercu rather than taken from the display, so the payment matches
        // the last typed value.
        BigDecimal percu = devise.convertir(montantPercu);
        // Both the converted amount and the raw typed amount go into the payment, together with
        // the currency typed in.
        ReglementEspeces reglement = new ReglementEspeces(reglementMode, percu, montantPercu, devise);
        // Overpayment is recorded only when there is change to give, both converted to the change
        // currency and as computed.
        if (montantRendu.compareTo(BigDecimal.ZERO) > 0) {
            reglement.setTropPercu(LMBDevise.Convertir(montantRendu, deviseRendu), montantRendu, deviseRendu);
        }
        return reglement;
    }

    @Override
    protected CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener getOnCompleteListener() {
        // Nothing to add closes the popup. A payment to add is built at that moment from the
        // current amounts. A returned identity is stored for the payment.
        return new CompleteNeedingAfterReglementProcess.OnCompleteNeedingListener() {
            @Override
            public void onFinishWithNothingToAdd() {
                close();
            }

            @Override
            public void onFinishWithReglementToAdd() {
                finishWithPaymentAdded(buildReglement());
            }

            @Override
            public void onNotFinished() {
            }

            @Override
            public void onAddReglementIdentity(ReglementIdentity identity) {
                reglementIdentity = identity;
            }
        };
    }
}
