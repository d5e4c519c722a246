/*
 * Lists the values of an AKCarac characteristic as tappable rows, putting a check mark on each
 * value found in lstOptionsSelected. A tap asks the listener to add or remove that value and then
 * redraws every row. The adapter never changes the list itself, so a check mark only changes once
 * the listener has updated the same shared list. The listener must also be set before the first
 * tap.
 */
package fr.zalritia.airkitchen.tablet.vente.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.AKCarac;

import java.util.List;

public class SelectionOptionsAdapter extends RecyclerView.Adapter<SelectionOptionsAdapter.ViewHolder> {

    private final Context context;
    private AKCarac venteContenuCarac;

    public interface OnOptionsUpdated {
        void addValue(String value);
        void removeValue(String value);
    }
    private OnOptionsUpdated listener;

    public void setOnListOptionUpdatedListener(OnOptionsUpdated listener){
        this.listener = listener;
    }
    /**
     * Refers to the row inflated most recently; each new holder replaces it.
     */
    private View layout;
    /**
     * The caller's own list, kept by reference. Whatever the listener does to it shows up at the
     * next rebind.
     */
    private final List<String> lstOptionsSelected;

    public SelectionOptionsAdapter(Context context, AKCarac venteContenuCarac, List<String> lstOptionsSelected){
        this.context = context;
        this.venteContenuCarac = venteContenuCarac;
        this.lstOptionsSelected = lstOptionsSelected;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        layout = LayoutInflater.from(context).inflate(R.layout.selection_options_object, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // Rows follow the order of getValues(), the same list whose size getItemCount returns.
        final String value = venteContenuCarac.getValues().get(position);
        if(lstOptionsSelected.contains(value)){
            viewHolder.imgCheck.setVisibility(View.VISIBLE);
        } else {
            viewHolder.imgCheck.setVisibility(View.GONE);
        }
        viewHolder.txtNomOption.setText(value);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Membership is checked at click time, not at bind time, so the request reflects
                // the list's current contents. For example, a value already selected is removed.
                if(lstOptionsSelected.contains(value)){
                    listener.removeValue(value);
                } else {
                    listener.addValue(value);
                }
                // Redraws all rows so the check marks match the updated list.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return venteContenuCarac.getValues().size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView txtNomOption;
        private final ImageView imgCheck;
        private ViewHolder(View itemView) {
            super(itemView);
            txtNomOption = itemView.findViewById(R.id.selection_option_txt_option);
            imgCheck = itemView.findViewById(R.id.selection_option_img_check);
        }
    }
}
