/*
 * Dialog for replacing the visual component of a room element. `show` inflates the popup, fills a
 * grid with table or non-table components and wires the validate button. Tapping a grid cell
 * stores its position in `idSelectedPosition` and refreshes the grid so only that cell shows the
 * check icon. Validation reloads the chosen component by id and copies its id, dimension and shape
 * onto the element. It then saves the element and notifies the listener. `show` must run first,
 * since the other methods read the inflated `layout`.
 */
package fr.zalritia.airkitchen.tablet.tables;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.AKComponentObject;
import fr.zalritia.airkitchencore.modele.AKSalleComponentObject;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.database.query.LMBSimpleSelectById;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PopupEditImgComponent {

    private Activity                        context;
    private String                          title;
    private GridComposantsAdapter           adapter;
    private AlertDialog                     alertDialog;
    /**
     * -1 means nothing is selected; validating then only closes the dialog.
     */
    private int                             idSelectedPosition = -1;
    private AKSalleComponentObject          salleComponentObject;
    private OnComponentEditedListener       onComponentEditedListener;
    private View layout;

    PopupEditImgComponent(Activity context, String title, AKSalleComponentObject salleComponentObject, OnComponentEditedListener onComponentEditedListener) {
        this.context = context;
        this.title = title;
        this.salleComponentObject = salleComponentObject;
        this.onComponentEditedListener = onComponentEditedListener;
    }

    public void show(){
        layout = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_edit_img_composant, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(layout, 0, 0, 0, 0);
        layout.findViewById(R.id.cross).setOnClickListener(v -> alertDialog.dismiss());
        TextView txt = layout.findViewById(R.id.popup_title);
        if(StringUtils.isNotBlank(title)){
            txt.setText(title);
        }
        initListComposants();
        initValidation();
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void initListComposants() {
        GridView grid = layout.findViewById(R.id.grid_img_composant);
        List<AKComponentObject> components;
        // A positive table id selects components whose serialized parameters contain
        // `isTable":true`; otherwise only those marked `isTable":false`.
        if(salleComponentObject.getId_table() > 0){
            components = UIFront.getListOf(new LMBSimpleSelect<>(AKComponentObject.class, "parameters LIKE '%isTable\":true%'"));
        }else{
            components = UIFront.getListOf(new LMBSimpleSelect<>(AKComponentObject.class, "parameters LIKE '%isTable\":false%'"));
        }
        // The field adapter is only used to map the selected position to an id. The grid gets a
        // second adapter over the same list, so positions and ids agree between them.
        adapter = new GridComposantsAdapter(components);
        grid.setAdapter(new GridComposantsAdapter(components));
    }

    private void initValidation(){
        layout.findViewById(R.id.popup_add_composant_val).setOnClickListener(v->{
            if(idSelectedPosition > -1){
                // The item id is the component's key value, so the component is reloaded from the
                // database by that key.
                AKComponentObject componentObject = UIFront.getById(new LMBSimpleSelectById<>(AKComponentObject.class, adapter.getItemId(idSelectedPosition)));
                salleComponentObject.setId_plan_composant((int) componentObject.getKeyValue());
                salleComponentObject.getParameters().setDimension(componentObject.getParameters().getDimension());
                salleComponentObject.getParameters().setForme(componentObject.getParameters().getForme());
                salleComponentObject.save();
                // The listener runs only after the element has been saved.
                onComponentEditedListener.onComponentEdited();
            }
            // The dialog closes whether or not a component was chosen.
            alertDialog.dismiss();
        });
    }

    private class GridComposantsAdapter extends BaseAdapter {

        private List<AKComponentObject> lstComponents;

        GridComposantsAdapter(List<AKComponentObject> lstComponents) {
            this.lstComponents = lstComponents;
        }

        @Override
        public int getCount() {
            return lstComponents.size();
        }

        @Override
        public Object getItem(int position) {
            return lstComponents.get(position);
        }

        @Override
        public long getItemId(int position) {
            return lstComponents.get(position).getKeyValue();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ComponentsHolder holder;

            // A recycled view is reused only if it carries a holder tag set here; otherwise a
            // fresh cell is inflated.
            if (convertView == null || convertView.getTag() == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.used_salle_component_container, null);
                holder = new ComponentsHolder();
                holder.layoutComponent = convertView.findViewById(R.id.container_image_component);
                holder.txtComposant = convertView.findViewById(R.id.lib_component);
                holder.selectedIcon = convertView.findViewById(R.id.selected_icon);
                convertView.setTag(holder);
            } else {
                holder = (ComponentsHolder) convertView.getTag();
            }

            // Cells are recycled, so the previous preview is removed before drawing this
            // position's one.
            holder.layoutComponent.removeAllViews();
            String ref_plan = lstComponents.get(position).getRef_plan_composant();
            // The text component shows a grey label instead of a preview. Any other component
            // inflates the layout resource named by its `ref_plan` string, looked up by name in
            // this package.
            if(ref_plan.equals("layout_plan_composant_text")) {
                holder.txtComposant.setVisibility(View.VISIBLE);
                holder.txtComposant.setText(CommonsCore.getResourceString(context,R.string.text_maj));
                holder.txtComposant.setTextColor(ContextCompat.getColor(context, R.color.grey));
            } else {
                holder.txtComposant.setVisibility(View.GONE);
                int lay = context.getResources().getIdentifier(ref_plan, "layout", context.getPackageName());
                holder.layoutComponent.addView(LayoutInflater.from(context).inflate(lay, null));
            }
            // The check icon is set from `idSelectedPosition` every time, so a recycled cell never
            // keeps another position's selection.
            if(idSelectedPosition == position){
                holder.selectedIcon.setVisibility(View.VISIBLE);
            }else{
                holder.selectedIcon.setVisibility(View.GONE);
            }

            // Only a cell that is not already selected reacts. It records its position and
            // refreshes the grid, which hides the icon on the previously selected cell.
            holder.layoutComponent.setOnClickListener(v -> {
                if(holder.selectedIcon.getVisibility() == View.GONE) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                    idSelectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            return convertView;
        }

        private class ComponentsHolder {
            LinearLayout layoutComponent;
            TextView txtComposant;
            View selectedIcon;
        }
    }

    /**
     * Callback fired after the edited element has been saved.
     */
    public interface OnComponentEditedListener{
        void onComponentEdited();
    }
}
