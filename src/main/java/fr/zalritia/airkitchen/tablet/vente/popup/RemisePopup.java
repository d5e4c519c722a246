/*
 * Shows a dialog where the user types a discount value and, on validation, passes it as a
 * BigDecimal to the registered listener. show inflates the layout, looks up the views, wires the
 * two buttons, and then tags the views with their Appium ids. Both buttons hide the soft keyboard
 * before dismissing. The context must be an Activity, because show casts it to get the layout
 * inflater.
 */
package fr.zalritia.airkitchen.tablet.vente.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.Appium;

import java.math.BigDecimal;

public class RemisePopup {

    private AlertDialog alertDialog;
    private final Context context;
    private ConstraintLayout layout;

    private ImageView btnRetour;
    private Button btnValider;

    private EditText edtRemise;

    /**
     * Must be set before a non-empty, parsable value is validated, because the validate handler
     * calls it without checking for null.
     */
    private OnMessagePopupValidatedListener onValidatedListener;

    private View.OnClickListener onClickBtnRetour = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
            alertDialog.dismiss();
        }
    };

    private View.OnClickListener onClickBtnValider = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stays null when the field is empty; in that case the dialog closes without notifying
            // the listener.
            BigDecimal remise = null;
            if (!edtRemise.getText().toString().isEmpty()) {
                // Accepts a comma as decimal separator, e.g. "12,5" becomes 12.5. Any other
                // non-numeric text is rejected and the dialog stays open.
                try {
                    if (edtRemise.getText().toString().contains(",")){
                        remise = new BigDecimal(edtRemise.getText().toString().replace(",", "."));
                    } else {
                        remise = new BigDecimal(edtRemise.getText().toString());
                    }
                } catch (NumberFormatException e) {
                    return;
                }
            }

            if (remise != null) {
                onValidatedListener.onValidated(remise);
            }
            // Uses the clicked button's window token so the keyboard opened for the dialog's field
            // is the one hidden.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            alertDialog.dismiss();
        }
    };

    public RemisePopup(Context context) {
        this.context = context;
    }

    public void show(ViewGroup parent){
        // The parent only supplies layout parameters, since attachToRoot is false.
        layout = (ConstraintLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.vente_remise_popup, parent, false);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(layout, 0, 0, 0, 0);

        initContent();
        initListener();

        alertDialog.show();
        // Must come after initContent, because it tags the view fields that initContent looks up.
        setAppiumIds();
    }

    private void initContent() {

        btnRetour = layout.findViewById(R.id.vente_remise_popup_img_croix);
        btnValider = layout.findViewById(R.id.vente_remise_popup_btn_valider);
        edtRemise = layout.findViewById(R.id.vente_remise_popup_edt);

    }

    private void initListener() {
        btnRetour.setOnClickListener(onClickBtnRetour);
        btnValider.setOnClickListener(onClickBtnValider);
    }

    public void setOnValidateListener(OnMessagePopupValidatedListener onValidateListener) {
        this.onValidatedListener = onValidateListener;
    }

    private void setAppiumIds() {
        Appium.setId(edtRemise, Appium.AppiumId.VENTE_POPUP_REMISE_EDT_REMISE);

        Appium.setId(btnValider, Appium.AppiumId.VENTE_POPUP_REMISE_BTN_VALIDER);

        Appium.setId(btnRetour, Appium.AppiumId.VENTE_POPUP_REMISE_IMG_RETOUR);

    }

    public interface OnMessagePopupValidatedListener {
        void onValidated(BigDecimal pourcent);
    }
}
