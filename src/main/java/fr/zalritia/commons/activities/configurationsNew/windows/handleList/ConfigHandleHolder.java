/*
 * Groups the row view holders of the configuration lists. Each holder finds its views by id once,
 * in its constructor, so binding can set them without searching again. ElementListHolder provides
 * what ConfigHandleElementWindow's adapter uses (label and edit view), and the subclasses add
 * views for category and characteristic rows.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.handleList;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.dragRecyclerViewHelper.ItemTouchHelperViewHolder;

/**
 * Row holders of the configuration lists (categories, characteristics, zones...).
 */
public class ConfigHandleHolder {

    /**
     * Base row: a label and an edit action.
     */
    public static class ElementListHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        public TextView tvLib;
        /**
         * Null when the row layout has no edit view; the adapter checks for this before setting
         * the listener.
         */
        public View tvEdt;

        public ElementListHolder(View view) {
            super(view);
            tvLib = view.findViewById(R.id.element_line_lib);
            tvEdt = view.findViewById(R.id.element_line_edit);
        }

        /**
         * Both drag callbacks are empty, so a dragged or released row gets no visual change.
         */
        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
        }
    }

    /**
     * Category row, with its preparation order.
     */
    public static class CategArticleHolder extends ElementListHolder {
        public TextView tvOpt;

        public CategArticleHolder(View view) {
            super(view);
            // Like the other views, it stays null if the row layout lacks this id; nothing checks
            // it here.
            tvOpt = view.findViewById(R.id.element_line_option);
        }
    }

    /**
     * Characteristic row: type, values, add a value, remove.
     */
    public static class CaracHolder extends ElementListHolder {
        public TextView caracType;
        public View ajouter;
        public View remove;
        public LinearLayout childList;

        /**
         * Expects the row layout to hold all four ids; any one that is missing leaves its field
         * null.
         */
        public CaracHolder(View view) {
            super(view);
            caracType = view.findViewById(R.id.carac_line_type);
            ajouter = view.findViewById(R.id.carac_line_ajouter);
            remove = view.findViewById(R.id.carac_line_remove);
            childList = view.findViewById(R.id.carac_line_values);
        }
    }
}
