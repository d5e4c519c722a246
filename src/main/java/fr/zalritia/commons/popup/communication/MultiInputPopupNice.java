/*
 * Fills popup_nice's additional content with nbInputs single-line fields. When an add-button text
 * is set, the second button appends more fields. Validating gathers every field's text in order
 * into an array for the listener. The dialog closes only if the listener returns true or no
 * listener is set; the cross closes directly. Width and add-button text are read by show and
 * addInput, so they must be set before show.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for several texts at once (a few fields, more added with a button); the listener gets them
 * all and says whether the popup may close.
 */
public class MultiInputPopupNice {

    public interface OnInputPopupValidatedListener {
        /**
         * True to close the popup.
         */
        boolean onValidated(String... input);
    }

    private final String title;
    private final int nbInputs;
    /**
     * Every field added, in order. Example: two initial fields plus one added give a validation
     * array of three values.
     */
    private final List<EditText> inputs = new ArrayList<>();
    /**
     * Width in dp; 0 or less makes each field fill the width.
     */
    private int inputWidthDp = 0;
    private String addButtonText;
    private OnInputPopupValidatedListener listener;
    /**
     * The additional_content layout of the shown dialog. addInput adds to it, so show sets it
     * before the first addInput.
     */
    private LinearLayout container;

    public MultiInputPopupNice(String title, int nbInputs) {
        this.title = title;
        this.nbInputs = nbInputs;
    }

    public void setInputWidth(int widthDp) {
        this.inputWidthDp = widthDp;
    }

    /**
     * A button under the fields adds one more field.
     */
    public void showAddButton(String text) {
        this.addButtonText = text;
    }

    public void setOnValidateListener(OnInputPopupValidatedListener listener) {
        this.listener = listener;
    }

    public void show(Context context) {
        LinearLayout mainView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_nice, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(mainView, 0, 0, 0, 0);
        ((TextView) mainView.findViewById(R.id.popup_title)).setText(title);
        mainView.findViewById(R.id.popup_msg).setVisibility(View.GONE);
        container = mainView.findViewById(R.id.additional_content);
        for (int i = 0; i < nbInputs; i++) {
            addInput(context);
        }
        // Any non-null text shows the add button, even an empty one.
        if (addButtonText != null) {
            Button other = mainView.findViewById(R.id.button_other);
            other.setVisibility(View.VISIBLE);
            other.setText(addButtonText);
            other.setOnClickListener(v -> addInput(context));
        }
        Button validate = mainView.findViewById(R.id.button);
        validate.setText(R.string.valider);
        validate.setOnClickListener(v -> {
            String[] values = new String[inputs.size()];
            for (int i = 0; i < inputs.size(); i++) {
                values[i] = inputs.get(i).getText().toString();
            }
            // A false return keeps the dialog open with the fields as typed, letting the listener
            // refuse the values.
            if (listener == null || listener.onValidated(values)) {
                // The container's window is used to hide the keyboard, whichever field had focus.
                KeyboardUtils.hideKeyboard(context, container);
                dialog.dismiss();
            }
        });
        mainView.findViewById(R.id.cross).setOnClickListener(v -> {
            KeyboardUtils.hideKeyboard(context, container);
            dialog.dismiss();
        });
        dialog.show();
    }

    private void addInput(Context context) {
        EditText input = new EditText(context);
        input.setSingleLine(true);
        // Example: 120 dp at density 2.0 gives 240 px. The cast drops any fraction.
        int width = inputWidthDp > 0 ? (int) (inputWidthDp * context.getResources().getDisplayMetrics().density) : LinearLayout.LayoutParams.MATCH_PARENT;
        container.addView(input, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        inputs.add(input);
    }
}
