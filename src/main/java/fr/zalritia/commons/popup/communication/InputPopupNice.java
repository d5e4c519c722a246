/*
 * Shows popup_nice as an AlertDialog that back and outside taps cannot close, with its input field
 * shown and set up from the stored options: type, default text and multi-line. It then opens the
 * keyboard on that field. Validating reads the text and, when input is forced, refuses a blank one
 * with an error. Otherwise it hides the keyboard, closes the dialog and passes the text to the
 * listener. The cross hides the keyboard and closes without calling the listener. Options and the
 * dismiss listener are read once by show; the validate listener is read at tap time.
 */
package fr.zalritia.commons.popup.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;

import org.apache.commons.lang3.StringUtils;

/**
 * Asks for one text; the listener gets what was typed.
 */
public class InputPopupNice {

    public interface OnPopupValidatedListener {
        void onPopupValidated(String input);
    }

    /**
     * Lets a caller implement onValidated instead. The default onPopupValidated forwards to it, so
     * the popup only ever calls onPopupValidated.
     */
    public interface OnInputPopupValidatedListener extends OnPopupValidatedListener {
        void onValidated(String input);

        @Override
        default void onPopupValidated(String input) {
            onValidated(input);
        }
    }

    private final String title;
    private final String btnText;
    /**
     * Empty by default, so the field starts blank with the cursor at 0.
     */
    private String defaultValue = "";
    private int inputType = InputType.TYPE_CLASS_TEXT;
    private boolean forceInput = false;
    private boolean largeInput = false;
    private OnPopupValidatedListener onValidateListener;
    private DialogInterface.OnDismissListener onDismissListener;
    protected AlertDialog alertDialog;
    protected EditText input;

    public InputPopupNice(String title) {
        // The empty button text makes show fall back to the valider string.
        this(title, "");
    }

    public InputPopupNice(String title, String btnText) {
        this.title = title;
        this.btnText = btnText;
    }

    /**
     * Shows at once with default options. A validate listener set on the returned popup still
     * counts, since it is read at tap time. A dismiss listener set afterwards is ignored, because
     * show has already read it.
     */
    public static InputPopupNice show(Activity activity, String title) {
        InputPopupNice popup = new InputPopupNice(title);
        popup.show(activity);
        return popup;
    }

    public void setOnValidateListener(OnPopupValidatedListener onValidateListener) {
        this.onValidateListener = onValidateListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void setInputType(int inputType) {
        // A password variation alone would leave the class unset: text is implied.
        this.inputType = (inputType & InputType.TYPE_MASK_CLASS) == 0 ? InputType.TYPE_CLASS_TEXT | inputType : inputType;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * The popup only validates a non-blank input.
     */
    public void setForceInput(boolean forceInput) {
        this.forceInput = forceInput;
    }

    /**
     * Several lines of input.
     */
    public void setLargeInput(boolean largeInput) {
        this.largeInput = largeInput;
    }

    public void show(Context context) {
        LinearLayout mainView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_nice, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setView(mainView, 0, 0, 0, 0);

        TextView titleView = mainView.findViewById(R.id.popup_title);
        mainView.findViewById(R.id.popup_msg).setVisibility(View.GONE);
        View cross = mainView.findViewById(R.id.cross);
        Button validate = mainView.findViewById(R.id.button);
        input = mainView.findViewById(R.id.popup_input);

        titleView.setText(title);
        input.setVisibility(View.VISIBLE);
        // Multi-line is added as a flag on top of the chosen type, so the type's class and
        // variation are kept.
        input.setInputType(largeInput ? inputType | InputType.TYPE_TEXT_FLAG_MULTI_LINE : inputType);
        if (largeInput) {
            input.setMinLines(3);
        }
        input.setText(defaultValue);
        // Puts the cursor after the default text.
        input.setSelection(input.getText().length());
        validate.setText(StringUtils.isNotBlank(btnText) ? btnText : CommonsCore.getResourceString(context, R.string.valider));
        validate.setOnClickListener(v -> {
            String value = input.getText().toString();
            // Whitespace-only text counts as blank. The dialog stays open and the field shows the
            // required-field error until a non-blank value is validated.
            if (forceInput && StringUtils.isBlank(value)) {
                input.setError(CommonsCore.getResourceString(context, R.string.champ_obligatoire));
                return;
            }
            // The keyboard is hidden while the field is still attached, before the dialog closes.
            KeyboardUtils.hideKeyboard(context, input);
            alertDialog.dismiss();
            if (onValidateListener != null) {
                // The text is passed exactly as typed, without trimming.
                onValidateListener.onPopupValidated(value);
            }
        });
        cross.setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(context, input);
            alertDialog.dismiss();
        });
        if (onDismissListener != null) {
            alertDialog.setOnDismissListener(onDismissListener);
        }
        // With both turned off, the dialog closes only through the validate button, the cross or a
        // direct dismiss.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // These window flags are cleared after show so that the dialog's window can take input
        // focus. This lets the field's requestFocus bring up the soft keyboard.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        input.requestFocus();
    }
}
