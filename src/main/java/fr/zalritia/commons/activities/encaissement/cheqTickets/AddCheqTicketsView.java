/*
 * Base for one way of entering vouchers: the subclass builds its view through initView and reports
 * the entered vouchers as ReglementLite items. getView caches the first view built. The
 * constructor is package-private, so only classes in this package can extend it.
 */
package fr.zalritia.commons.activities.encaissement.cheqTickets;

import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.encaissement.ReglementLite;
import fr.zalritia.core.model.payment.ReglementMode;

import java.util.List;

/**
 * A way to enter meal vouchers (typed value and quantity...): its view, and the vouchers entered.
 */
public abstract class AddCheqTicketsView {

    protected final ReglementMode reglement;
    protected final PopupCheqTicketPaymentNew.OnChangeValeur onChangeValeur;
    protected View view;

    AddCheqTicketsView(ReglementMode reglement, PopupCheqTicketPaymentNew.OnChangeValeur onChangeValeur) {
        this.reglement = reglement;
        this.onChangeValeur = onChangeValeur;
    }

    protected abstract View initView(ViewGroup parent);

    public abstract List<ReglementLite> getTicketsToAdd();

    public View getView(ViewGroup parent) {
        // initView runs only on the first call; later calls return that same view even when given
        // another parent.
        if (view == null) {
            view = initView(parent);
        }
        return view;
    }
}
