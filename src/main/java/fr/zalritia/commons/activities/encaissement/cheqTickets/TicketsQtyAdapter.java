/*
 * List adapter of the quantities offered for one voucher value, each shown as a number in its own
 * row. Tapping a row records its position, redraws the whole list so only that row is selected,
 * and passes the tapped quantity to the listener.
 */
package fr.zalritia.commons.activities.encaissement.cheqTickets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.OnItemSelectedListener;

import java.util.List;

/**
 * The quantities offered for a voucher value; the one tapped is highlighted and reported.
 */
class TicketsQtyAdapter extends RecyclerView.Adapter<TicketsQtyAdapter.QtyHolder> {

    private final List<Integer> quantites;
    private final OnItemSelectedListener listener;
    /**
     * Position of the highlighted row; -1 means no row is selected yet, so no position matches it.
     */
    private int selected = -1;

    TicketsQtyAdapter(List<Integer> quantites, OnItemSelectedListener listener) {
        this.quantites = quantites;
        this.listener = listener;
    }

    @Override
    public QtyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QtyHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_qte_cheque_ticket, parent, false));
    }

    @Override
    public void onBindViewHolder(QtyHolder holder, int position) {
        final int qte = quantites.get(position);
        holder.txt.setText(String.valueOf(qte));
        holder.itemView.setSelected(position == selected);
        // The position is read when the row is tapped rather than when it was bound, because a
        // recycled holder may show another position by then.
        holder.itemView.setOnClickListener(v -> {
            selected = holder.getAdapterPosition();
            // Rebinds every row so the previous highlight is cleared and the new one set in a
            // single pass.
            notifyDataSetChanged();
            // The listener gets the quantity itself, for example 5, not its row position.
            listener.onItemSelectedListener(qte);
        });
    }

    @Override
    public int getItemCount() {
        return quantites.size();
    }

    static class QtyHolder extends RecyclerView.ViewHolder {
        final TextView txt;

        QtyHolder(View itemView) {
            super(itemView);
            txt = itemView.findViewById(R.id.item_qte_cheque_ticket);
        }
    }
}
