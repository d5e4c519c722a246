/*
 * Keeps the serial numbers chosen for a line and shows each as a row with a remove cross. The
 * adapter owns its own copy of the list: the constructor and getDatas copy it, so callers never
 * share it. onDataAdded merges new serials without duplicates, and a tap on a cross removes that
 * serial, redraws the list, then notifies the ItemRemovedListener with the removed value.
 */
package fr.zalritia.commons.activities.popup.serial;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serial numbers chosen for the line; a tap on the cross removes one and tells the listener.
 */
class NumSerialAdapter extends RecyclerView.Adapter<NumSerialAdapter.SerialHolder> {

    /**
     * Holds each serial at most once when it is filled through onDataAdded, in the order of
     * selection.
     */
    private final List<String> datas;
    /**
     * May be null; the removal click then only updates the list.
     */
    private final PopupEditSerials.ItemRemovedListener onItemRemoved;

    NumSerialAdapter(List<String> serials, PopupEditSerials.ItemRemovedListener onItemRemoved) {
        this.datas = new ArrayList<>(serials);
        this.onItemRemoved = onItemRemoved;
    }

    List<String> getDatas() {
        return new ArrayList<>(datas);
    }

    /**
     * Skips serials already present, so adding ["A","B"] to ["B"] gives ["B","A"].
     */
    void onDataAdded(List<String> serials) {
        for (String sn : serials) {
            if (!datas.contains(sn)) datas.add(sn);
        }
        notifyDataSetChanged();
    }

    @Override
    public SerialHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout line = new LinearLayout(parent.getContext());
        line.setOrientation(LinearLayout.HORIZONTAL);
        line.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 8 dp in pixels, e.g. 16 px at density 2.0.
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        line.setPadding(pad, pad, pad, pad);
        TextView serial = new TextView(parent.getContext());
        TextView remove = new TextView(parent.getContext());
        remove.setText("✕");
        remove.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 makes the serial text take all the width the cross leaves.
        line.addView(serial, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        line.addView(remove, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SerialHolder(line, serial, remove);
    }

    @Override
    public void onBindViewHolder(SerialHolder holder, int position) {
        // The serial is captured by value so the click removes that serial even after positions
        // shift.
        final String sn = datas.get(position);
        holder.serial.setText(sn);
        holder.remove.setOnClickListener(v -> {
            // Removal is by value, not by position, then the whole list is redrawn before the
            // listener runs.
            datas.remove(sn);
            notifyDataSetChanged();
            if (onItemRemoved != null) onItemRemoved.onItemRemoved(sn);
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class SerialHolder extends RecyclerView.ViewHolder {
        final TextView serial;
        final View remove;

        SerialHolder(View itemView, TextView serial, View remove) {
            super(itemView);
            this.serial = serial;
            this.remove = remove;
        }
    }
}
