/*
 * Keeps the received amount equal to the whole balance and the change at zero around the cash
 * popup's own recalculation.
 */
package fr.zalritia.commons.activities.encaissement.especes;

import java.math.BigDecimal;

import fr.zalritia.commons.activities.encaissement.paymentPopup.PopupPayEspecesActivity;

/**
 * Cash refund given back by the cash machine: the amount is the whole negative balance and no
 * change is computed.
 */
public class PopupRefundMonnayeurActivity extends PopupPayEspecesActivity {

    @Override
    protected void onChanged() {
        montantPercu = montant;
        montantRendu = BigDecimal.ZERO;
        super.onChanged();
        // The parent's onChanged recomputes the change as received minus due, which can be above
        // zero once the currency converts. Resetting it here keeps buildReglement from recording
        // any excess.
        montantRendu = BigDecimal.ZERO;
    }
}
