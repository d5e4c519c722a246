/*
 * Lists the stock serials that match the current search and reports a tap on one through
 * OnClickItem. onNewDatas replaces the whole list on each search, and removeDatas drops serials
 * once they have been chosen.
 */
package fr.zalritia.commons.activities.popup.serial;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serial numbers of the stock matching the search; a tap picks one.
 */
class SearchSerialAdapter extends RecyclerView.Adapter<SearchSerialAdapter.SearchHolder> {

    interface OnClickItem {
        void onClick(String serial);
    }

    private final List<String> datas = new ArrayList<>();
    private final OnClickItem onClickItem;

    SearchSerialAdapter(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    /**
     * Clears before adding so results from an older search never remain.
     */
    void onNewDatas(List<String> serials) {
        datas.clear();
        datas.addAll(serials);
        notifyDataSetChanged();
    }

    void removeDatas(List<String> serials) {
        // removeAll drops every occurrence of each given serial.
        datas.removeAll(serials);
        notifyDataSetChanged();
    }

    @Override
    public SearchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        int pad = (int) (10 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new SearchHolder(text);
    }

    @Override
    public void onBindViewHolder(SearchHolder holder, int position) {
        // The serial is captured at bind time and passed as it stands to the click callback, which
        // may be null.
        final String sn = datas.get(position);
        holder.text.setText(sn);
        holder.itemView.setOnClickListener(v -> {
            if (onClickItem != null) onClickItem.onClick(sn);
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class SearchHolder extends RecyclerView.ViewHolder {
        final TextView text;

        SearchHolder(View itemView) {
            super(itemView);
            // The cast holds because onCreateViewHolder always makes the item view a TextView.
            this.text = (TextView) itemView;
        }
    }
}
