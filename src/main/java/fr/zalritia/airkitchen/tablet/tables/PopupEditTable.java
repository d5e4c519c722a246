/*
 * Dialog for editing a table's label and cover count, or deleting the table. `show` inflates the
 * popup, fills both fields from the table and attaches the delete and validate handlers. Each
 * handler hides the keyboard, persists the change, closes the dialog and calls the listener.
 * `close` relies on `show` having created the dialog.
 */
package fr.zalritia.airkitchen.tablet.tables;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.AKTableObject;
import fr.zalritia.commons.graphics.componants.DecimalEditText;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.database.MetaFront;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.profile.ProfileHolder;

public class PopupEditTable {

    private EditText tableLib;
    private DecimalEditText nbCouverts;
    private AlertDialog alertDialog = null;
    private AKTableObject table;
    private EditionListener listener;
    private Context context;

    public interface EditionListener{
        void onEdited();
    }

    /**
     * Deletes the table locally. Only for the LMB-type profile is a DELETE event also queued
     * through `MetaFront`.
     */
    private View.OnClickListener onDelete = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            KeyboardUtils.hideKeyboard(context, nbCouverts);
            table.delete();
            if(ProfileHolder.getInstance().getActiveProfile().isLMBProfile()) {
                MetaFront.queueSaveOperation(new LMBEvent(LMBEvent.Type.DELETE, table));
            }
            alertDialog.dismiss();

            // The listener is called after the dialog is dismissed, so it runs once the deletion
            // has been done.
            listener.onEdited();
        }
    };

    private View.OnClickListener validate = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            table.setLib(tableLib.getText().toString());
            // The decimal field's value is converted with `intValue()` to store a whole cover
            // count.
            table.setNb_couverts(nbCouverts.getValue().intValue());
            KeyboardUtils.hideKeyboard(context, nbCouverts);
            // Edits go through `saveAndSend`, while deletion above uses `delete` plus a separately
            // queued event.
            table.saveAndSend();
            alertDialog.dismiss();
            listener.onEdited();
        }
    };

    public PopupEditTable(Context context, AKTableObject table, EditionListener listener) {
        this.context = context;
        this.table = table;
        this.listener = listener;
    }

    public void show(){
        LinearLayout layout = (LinearLayout)((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_edit_component, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(layout, 0, 0, 0, 0);
        tableLib = layout.findViewById(R.id.edt_component_name);
        nbCouverts = layout.findViewById(R.id.popup_table_couverts);
        tableLib.setText(table.getLib());
        // The cover count is turned into text by string concatenation.
        nbCouverts.setText(""+table.getNb_couverts());
        layout.findViewById(R.id.popup_component_delete).setOnClickListener(onDelete);
        layout.findViewById(R.id.popup_component_val).setOnClickListener(validate);
        alertDialog.setCancelable(true);
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    /**
     * Throws a `NullPointerException` if called before `show`, since `alertDialog` starts as null.
     */
    public void close(){
        alertDialog.dismiss();
    }
}
