/*
 * Shows the shared popup_nice layout as an AlertDialog, with its message hidden and one CheckBox
 * per added Checkable. Each box takes its text and start state from its item. Validating splits
 * the items into checked and unchecked by the boxes' state, closes the dialog and passes both
 * lists to the listener. The cross only closes. Items must be added before show, because the boxes
 * are built once and the validate loop pairs boxes with items by index.
 */
package fr.zalritia.commons.popup.communication;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.CommonsCore;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of check boxes; on validation the listener gets the checked and unchecked items.
 */
public class CheckPopupNice {

    /**
     * An item as the popup sees it: isChecked gives the box's start state and getLibelle its text.
     * This class never calls get.
     */
    public interface Checkable {
        Object get();

        boolean isChecked();

        String getLibelle();
    }

    public interface OnPopupValidatedListener {
        void onChoiceDone(List<Checkable> itemsChecked, List<Checkable> itemsUnchecked);
    }

    private final String title;
    /**
     * Kept in the order items are added, so box i always stands for item i.
     */
    private final List<Checkable> items = new ArrayList<>();
    private OnPopupValidatedListener onValidateListener;
    private AlertDialog alertDialog;

    public CheckPopupNice(String title) {
        this.title = title;
    }

    public void addCheckableItem(Checkable checkable) {
        items.add(checkable);
    }

    public void setOnValidateListener(OnPopupValidatedListener onValidateListener) {
        this.onValidateListener = onValidateListener;
    }

    public void show(Context context) {
        LinearLayout mainView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.popup_nice, null, false);
        alertDialog = new AlertDialog.Builder(context).create();
        // Zero spacing around the view, so the inflated layout fills the dialog.
        alertDialog.setView(mainView, 0, 0, 0, 0);

        ((TextView) mainView.findViewById(R.id.popup_title)).setText(title);
        mainView.findViewById(R.id.popup_msg).setVisibility(View.GONE);
        LinearLayout content = mainView.findViewById(R.id.additional_content);
        final List<CheckBox> boxes = new ArrayList<>();
        for (Checkable item : items) {
            CheckBox box = new CheckBox(context);
            box.setText(item.getLibelle());
            box.setChecked(item.isChecked());
            content.addView(box);
            boxes.add(box);
        }
        Button validate = mainView.findViewById(R.id.button);
        validate.setText(CommonsCore.getResourceString(context, R.string.valider));
        validate.setOnClickListener(v -> {
            List<Checkable> checked = new ArrayList<>();
            List<Checkable> unchecked = new ArrayList<>();
            // Example: for items A, B and C with only B's box checked, checked is [B] and
            // unchecked is [A, C]. The items' own isChecked values are never updated.
            for (int i = 0; i < items.size(); i++) {
                (boxes.get(i).isChecked() ? checked : unchecked).add(items.get(i));
            }
            // The dialog is closed before the listener runs, and the listener is read at tap time,
            // so it can be set after show.
            alertDialog.dismiss();
            if (onValidateListener != null) {
                onValidateListener.onChoiceDone(checked, unchecked);
            }
        });
        mainView.findViewById(R.id.cross).setOnClickListener(v -> alertDialog.dismiss());
        alertDialog.show();
    }
}
