/*
 * Builds a popup from the popup_nice layout that lists the given lines, each with a NumberPicker
 * from 0 to the line's maximum quantity and starting at that maximum. On validate, every line
 * whose picker is above 0 gets its selectedQte set in place and is passed to the listener in a new
 * list. With no lines, the popup only shows messageNoLine and an OK button. The dismiss runnable
 * runs however the dialog closes.
 */
package fr.zalritia.commons.composantView.lineSelection;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.objectTools.LineAndQtes;

import java.util.ArrayList;
import java.util.List;

/**
 * Choice of lines of a document and of a quantity for each (gift ticket...); the listener gets
 * the lines chosen with their quantity.
 */
public class SelectedDocLines {

    public interface OnLinesSelected {
        void onSelected(List<LineAndQtes> selection);
    }

    private final String title;
    private final List<LineAndQtes> lines;
    private final OnLinesSelected listener;
    /**
     * Shown when the list is empty. show reads it once, so it must be set before show.
     */
    private String messageNoLine = "";
    /**
     * Optional. It runs on every dismiss: after validate, after OK and after the cross.
     */
    private Runnable onDismissListener;

    public SelectedDocLines(String title, List<LineAndQtes> lines, OnLinesSelected listener) {
        this.title = title;
        this.lines = lines;
        this.listener = listener;
    }

    public void setMessageNoLine(String messageNoLine) {
        this.messageNoLine = messageNoLine;
    }

    public void setOnDismissListener(Runnable onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    public void show(Activity activity) {
        // Inflated with no parent, since the dialog becomes its parent; the zero spacings given to
        // setView let the layout fill the dialog.
        LinearLayout mainView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popup_nice, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(mainView, 0, 0, 0, 0);
        ((TextView) mainView.findViewById(R.id.popup_title)).setText(title);
        TextView message = mainView.findViewById(R.id.popup_msg);
        LinearLayout container = mainView.findViewById(R.id.additional_content);
        Button validate = mainView.findViewById(R.id.button);

        if (lines.isEmpty()) {
            message.setText(messageNoLine);
            validate.setText(R.string.ok);
            validate.setOnClickListener(v -> dialog.dismiss());
        } else {
            message.setVisibility(View.GONE);
            // Pickers are kept in the same order as lines, so index i in both lists refers to the
            // same line.
            final List<NumberPicker> pickers = new ArrayList<>();
            for (LineAndQtes line : lines) {
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                TextView lib = new TextView(activity);
                lib.setText(line.docLine.getLibelle());
                // Width 0 with weight 1 gives the label all the width the picker leaves.
                row.addView(lib, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                NumberPicker picker = new NumberPicker(activity);
                picker.setMinValue(0);
                picker.setMaxValue(line.maxQte);
                // Every line starts fully selected; the user lowers quantities to leave lines out.
                picker.setValue(line.maxQte);
                row.addView(picker);
                container.addView(row);
                pickers.add(picker);
            }
            validate.setText(R.string.valider);
            validate.setOnClickListener(v -> {
                List<LineAndQtes> selection = new ArrayList<>();
                for (int i = 0; i < lines.size(); i++) {
                    if (pickers.get(i).getValue() > 0) {
                        // Writes into the caller's LineAndQtes objects. Lines left at 0 keep
                        // whatever selectedQte they already had.
                        lines.get(i).selectedQte = pickers.get(i).getValue();
                        selection.add(lines.get(i));
                    }
                }
                // The dialog closes on validate even when nothing was selected.
                dialog.dismiss();
                // With every picker at 0 the listener is not called. Example: pickers at 2, 0 and
                // 1 give a selection of the first and third lines, with quantities 2 and 1.
                if (!selection.isEmpty()) {
                    listener.onSelected(selection);
                }
            });
        }
        mainView.findViewById(R.id.cross).setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> {
            if (onDismissListener != null) {
                onDismissListener.run();
            }
        });
        dialog.show();
    }
}
