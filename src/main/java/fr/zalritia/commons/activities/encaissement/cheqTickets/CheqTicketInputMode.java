/*
 * Manual entry of cheques or tickets that share one face value: a pin pad sets the unit value
 * shown in a text field, and a list offering quantities 1 to 7 sets how many there are. Every
 * change to the displayed value reports the total (value times quantity) to the change listener
 * with false. Picking a quantity reports it with true, but only when the value is nonzero.
 * getTicketsToAdd then expands the same state into one entry per unit.
 */
package fr.zalritia.commons.activities.encaissement.cheqTickets;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.OnItemSelectedListener;
import fr.zalritia.commons.activities.encaissement.ReglementLite;
import fr.zalritia.commons.graphics.view.PinPadView;
import fr.zalritia.core.display.LMBPriceDisplay;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CheqTicketInputMode extends AddCheqTicketsView {

    private TextView amt;

    private BigDecimal value = BigDecimal.ZERO;
    /**
     * Starts at 0, so the total is zero and no entries are produced until a quantity is picked.
     */
    private int qte;

    CheqTicketInputMode(ReglementMode reglement, PopupCheqTicketPaymentNew.OnChangeValeur onChange) {
        super(reglement, onChange);
    }

    @Override
    protected View initView(ViewGroup parent) {
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contenu_reglement_cheque_ticket_manuel, parent, false);

        RecyclerView list_view_quantite_cheque_ticket = view.findViewById(R.id.list_view_quantite_cheque_ticket);
        list_view_quantite_cheque_ticket.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.VERTICAL, false));

        list_view_quantite_cheque_ticket.setAdapter(ticketsQtyAdapter);

        amt = view.findViewById(R.id.txt_montant_cheque_ticket);

        // This initial text is set before the watcher below is attached, so building the view
        // reports nothing to the listener.
        amt.setText(LMBPriceDisplay.getDisplayablePrice(value, true));

        final PinPadView content_keyboard_cheque_ticket = view.findViewById(R.id.layout_keyboard_cheque_ticket);

        view.findViewById(R.id.img_cross_montant_cheque_ticket).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pad and the value are cleared together so that later key presses start from
                // an empty entry rather than the old digits.
                content_keyboard_cheque_ticket.reset();
                value = BigDecimal.ZERO;
                amt.setText(LMBPriceDisplay.getDisplayablePrice(value, true));
            }
        });

        content_keyboard_cheque_ticket.setOnListener(new PinPadView.PinPadValueListener() {
            @Override
            public void newValue(String s) {
                // Replaces the value with the pad's whole current string each time rather than
                // adding to it.
                value = GetterUtil.getBigDecimal(s);
                amt.setText(LMBPriceDisplay.getDisplayablePrice(value, true));
            }
        });

        amt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs for clears and pad input alike because both rewrite this text; for example,
                // value 10 with quantity 3 reports 30 with false.
                onChangeValeur.onChangeValeur(false, getAmoutTickets());
            }
        });

        return view;
    }

    private final TicketsQtyAdapter ticketsQtyAdapter = new TicketsQtyAdapter(Arrays.asList(1, 2, 3, 4, 5, 6, 7), new OnItemSelectedListener() {
        @Override
        public void onItemSelectedListener(Object item) {
            // Items come from the integer list above, so the cast yields 1 to 7.
            qte = (int) item;
            // With a zero value the selection only stores the quantity and reports nothing.
            if (value.compareTo(BigDecimal.ZERO) != 0) {
                onChangeValeur.onChangeValeur(true, getAmoutTickets());
            }
        }
    });


    /**
     * Returns the same layout and view ids that initView looks up directly.
     */
    class TabletPayChequeTicketManuelViewHolder {

        protected int getLayoutResId() {
            return R.layout.contenu_reglement_cheque_ticket_manuel;
        }

        protected int getTxtMontantResId() {
            return R.id.txt_montant_cheque_ticket;
        }

        protected int getImgCrossResId() {
            return R.id.img_cross_montant_cheque_ticket;
        }

        protected int getLayoutKeyboardResId() {
            return R.id.layout_keyboard_cheque_ticket;
        }

        protected int getLstViewQuantiteResId() {
            return R.id.list_view_quantite_cheque_ticket;
        }
    }

    interface OnLoadFinished {
        void onLoadFinished(List<BigDecimal> results);
    }

    private BigDecimal getAmoutTickets() {
        if (value != null) {
            // For example, 12.50 with quantity 3 gives 37.50.
            return value.multiply(new BigDecimal(qte));
        } else {
            return BigDecimal.ZERO;
        }
    }

    @Override
    public List<ReglementLite> getTicketsToAdd() {
        List<ReglementLite> resultat = new ArrayList<>();
        // A zero value yields an empty list whatever the quantity; otherwise, for example, value 5
        // with quantity 4 gives four entries of 5, each with an empty first argument.
        if (value.compareTo(BigDecimal.ZERO) != 0) {
            for (int i = 0; i < qte; i++) {
                resultat.add(new ReglementLite("", value));
            }
        }
        return resultat;
    }
}
