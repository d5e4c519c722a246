/*
 * Asks for a cover count when opening a table or an order, using a message, an editable number and
 * minus and plus buttons. Validating, by the button or by Enter in the field, hides the keyboard,
 * passes the field's integer to the OnOpenTableListener and dismisses the dialog.
 * setOnOpenTableListener must be called before the user validates. show builds a fresh view each
 * call and needs an Activity as context. The isCommande flag switches the label and message to
 * order wording.
 */
package fr.zalritia.airkitchencore.tables;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import fr.zalritia.airkitchencore.Appium;
import fr.zalritia.airkitchencore.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.utils.GetterUtil;

public class SelectNbCouvertsPopup {

    private final Context context;

    /**
     * Shown when nothing else is given.
     */
    private static final int NB_COUVERTS_DEFAUT = 1;

    public interface OnOpenTableListener {
        void onNbCouvertValidated(int nbCouverts);
    }

    /**
     * Every constructor overwrites this, so the default only matters through the check in show.
     */
    private long nbCouverts = NB_COUVERTS_DEFAUT;

    private String libTable;

    private String refTicket;

    private final boolean isCommande;

    private ConstraintLayout constraintLayout;
    private Button btnValider;
    private ImageView imgMoins;
    private ImageView imgPlus;
    private TextView txtNumTable;
    private EditText edtNbCouverts;
    private TextView txtPopupMsg;
    private AlertDialog alertDialog;

    private OnOpenTableListener listener;

    /**
     * Sends the field's text as parsed by GetterUtil.getInt, not the nbCouverts field, so manual
     * edits are what the listener receives.
     */
    private final View.OnClickListener onClickBtnValider = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(context, constraintLayout);
            listener.onNbCouvertValidated(GetterUtil.getInt(edtNbCouverts.getText()));
            alertDialog.dismiss();
        }
    };

    private final View.OnClickListener onClickBtnMoins = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int nombreCouvert = GetterUtil.getInt(edtNbCouverts.getText().toString());
            // Minus stops at 0: 1 becomes 0, and 0 stays 0; plus below has no upper bound.
            if (nombreCouvert > 0) {
                nombreCouvert--;
                String nombreCouvertStr = Integer.toString(nombreCouvert);
                edtNbCouverts.setText(nombreCouvertStr);
            }
        }
    };

    private final View.OnClickListener onClickBtnPlus = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int nombreCouvert = GetterUtil.getInt(edtNbCouverts.getText().toString());
            nombreCouvert++;
            String nombreCouvertStr = nombreCouvert + "";
            edtNbCouverts.setText(nombreCouvertStr);
        }
    };

    private final View.OnFocusChangeListener onLostFocusEdt = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(!hasFocus){
                KeyboardUtils.hideKeyboard(context, v);
            }
        }
    };

    public SelectNbCouvertsPopup(Context context) {
        // Passes 0, not the default, so this popup opens showing "0".
        this(context, 0L);
    }

    public SelectNbCouvertsPopup(Context context, long nbCouverts) {
        this(context, nbCouverts, "", "");
    }

    public SelectNbCouvertsPopup(Context context, long nbCouverts, String libTable, String refTicket) {
        this.context = context;
        this.nbCouverts = nbCouverts;
        this.libTable = libTable;
        this.refTicket = refTicket;
        // Table-style popup: the message is built from libTable, or refTicket when libTable is
        // empty.
        this.isCommande = false;

    }

    /**
     * libTable and refTicket are empty here; show() then sets an empty table label.
     */
    public SelectNbCouvertsPopup(Context context, long nbCouverts, boolean isCommande) {
        this.context = context;
        this.nbCouverts = nbCouverts;
        this.libTable = "";
        this.refTicket = "";
        this.isCommande = isCommande;

    }

    public void show() {

        // Casts the context to Activity to get its inflater, so show fails with any other context.
        constraintLayout = (ConstraintLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.activity_tables_popup, null, false);

        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(constraintLayout, 0, 0, 0, 0);
        alertDialog.setCanceledOnTouchOutside(true);

        initContent();

        txtNumTable.setText(libTable);
        if (isCommande) {
            TextView txtLabel = constraintLayout.findViewById(R.id.tables_popup_table);
            txtLabel.setText(CommonsCore.getResourceString(context, R.string.commande));
        }

        // Both branches end up showing nbCouverts, since the else case only runs when it equals
        // the default.
        if (nbCouverts != NB_COUVERTS_DEFAUT) {
            edtNbCouverts.setText(String.valueOf(nbCouverts));
        } else {
            edtNbCouverts.setText(String.valueOf(NB_COUVERTS_DEFAUT));
        }

        if (isCommande) {
            txtPopupMsg.setText(CommonsCore.getResourceString(context, CommonsCore.isTabMode() ? R.string.commandes_popup_msg : R.string.p_commandes_popup_msg));
        } else {
            // Tab mode picks the message variant, and the label fills its placeholder, falling
            // back to the ticket reference when the label is empty.
            if (!libTable.equals("")) {
                txtPopupMsg.setText(CommonsCore.getResourceString(context, CommonsCore.isTabMode() ? R.string.tables_popup_msg : R.string.p_tables_popup_msg, libTable));
            } else {
                txtPopupMsg.setText(CommonsCore.getResourceString(context, CommonsCore.isTabMode() ? R.string.tables_popup_msg : R.string.p_tables_popup_msg, refTicket));
            }
        }

        if (edtNbCouverts.getText().length() > 0) {
            // Puts the cursor after the prefilled count so typing appends to it.
            edtNbCouverts.setSelection(edtNbCouverts.getText().length());
        }

        edtNbCouverts.requestFocus();
        initListener();
        alertDialog.show();
        // Test ids are assigned after the dialog is shown, once all its views exist.
        setAppiumIds();

    }

    /**
     * Only valid after show, which is what creates alertDialog.
     */
    public void close() {
        alertDialog.dismiss();
    }

    private void initContent() {
        txtNumTable = constraintLayout.findViewById(R.id.tables_popup_num_table);
        btnValider = constraintLayout.findViewById(R.id.tables_popup_btn_valider);
        imgMoins = constraintLayout.findViewById(R.id.tables_popup_img_moins);
        imgPlus = constraintLayout.findViewById(R.id.tables_popup_img_plus);
        txtPopupMsg = constraintLayout.findViewById(R.id.tables_popup_msg);
        edtNbCouverts = constraintLayout.findViewById(R.id.tables_popup_edt_nb_couvert);
    }

    private void initListener() {
        btnValider.setOnClickListener(onClickBtnValider);
        imgMoins.setOnClickListener(onClickBtnMoins);
        imgPlus.setOnClickListener(onClickBtnPlus);
        edtNbCouverts.setOnFocusChangeListener(onLostFocusEdt);
        edtNbCouverts.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (KeyboardUtils.pressedEnter(actionId, event)) {
                    // Enter goes through the button's click so both ways of validating share the
                    // same path.
                    btnValider.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    public void setOnOpenTableListener(OnOpenTableListener listener) {
        this.listener = listener;
    }

    private void setAppiumIds() {
        Appium.setId(edtNbCouverts, Appium.AppiumId.TABLES_POPUP_EDT_NB_COUVERTS);
        Appium.setId(btnValider, Appium.AppiumId.TABLES_POPUP_BTN_VALIDER);
        Appium.setId(imgMoins, Appium.AppiumId.TABLES_POPUP_IMG_MOINS);
        Appium.setId(imgPlus, Appium.AppiumId.TABLES_POPUP_IMG_PLUS);
    }
}
