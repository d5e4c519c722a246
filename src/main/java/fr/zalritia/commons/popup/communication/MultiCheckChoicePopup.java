/*
 * Lists the Selectables as check boxes in a scroll view inside popup_nice, each box checked when
 * its id is among the selected ids. Validating collects the checked ids in list order. When their
 * count lies outside min to max, it shows the allowed range in the message line and stays open.
 * Otherwise it closes and passes the ids to the listener. The cross closes without calling it.
 */
package fr.zalritia.commons.popup.communication;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.Selectable;

import java.util.ArrayList;
import java.util.List;

/**
 * Several choices checked in a list (within a minimum and a maximum); the listener gets the ids
 * checked.
 */
public class MultiCheckChoicePopup {

    public interface OnPopupValidated {
        void onValidated(List<Long> ids);
    }

    protected final Activity activity;
    private final String title;
    protected List<Selectable> selectables;
    /**
     * Ids to check at start. They are read only when show builds the boxes and are never updated
     * from the popup.
     */
    private List<Long> selectedIds = new ArrayList<>();
    private OnPopupValidated onPopupValidated;
    private int min = 0;
    /**
     * Inclusive bounds. The defaults of 0 and Integer.MAX_VALUE accept any count, including none.
     */
    private int max = Integer.MAX_VALUE;

    public MultiCheckChoicePopup(Activity activity, String title, List<Selectable> selectables) {
        this.activity = activity;
        this.title = title;
        this.selectables = selectables;
    }

    public void setSelectedIds(List<Long> selectedIds) {
        // Null becomes an empty list, so no box starts checked.
        this.selectedIds = selectedIds != null ? selectedIds : new ArrayList<>();
    }

    public void setOnPopupValidated(OnPopupValidated onPopupValidated) {
        this.onPopupValidated = onPopupValidated;
    }

    /**
     * Nothing checks that min is at most max; with min above max, every count is refused.
     */
    public void setMinAndMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public void show() {
        LinearLayout mainView = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.popup_nice, null, false);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setView(mainView, 0, 0, 0, 0);
        ((TextView) mainView.findViewById(R.id.popup_title)).setText(title);
        final TextView message = mainView.findViewById(R.id.popup_msg);
        message.setVisibility(View.GONE);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        final List<CheckBox> boxes = new ArrayList<>();
        for (Selectable selectable : selectables) {
            CheckBox box = new CheckBox(activity);
            box.setText(selectable.getLabel(activity));
            // A box starts checked only when its id appears in selectedIds; ids not in selectables
            // are ignored.
            box.setChecked(selectedIds.contains(selectable.getId()));
            list.addView(box);
            boxes.add(box);
        }
        // The scroll view keeps a long list inside the dialog instead of stretching it.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(list);
        ((LinearLayout) mainView.findViewById(R.id.additional_content)).addView(scroll);
        Button validate = mainView.findViewById(R.id.button);
        validate.setText(R.string.valider);
        validate.setOnClickListener(v -> {
            List<Long> ids = new ArrayList<>();
            // Boxes and selectables share indexes, so box i gives the id of selectables.get(i).
            for (int i = 0; i < boxes.size(); i++) {
                if (boxes.get(i).isChecked()) {
                    ids.add(selectables.get(i).getId());
                }
            }
            // Example: with min 1 and max 2, checking three boxes shows the range message and
            // keeps the dialog open. Checking one or two closes it.
            if (ids.size() < min || ids.size() > max) {
                message.setVisibility(View.VISIBLE);
                // The message line, hidden at start, is reused for this error and stays shown
                // until a valid validation closes the dialog.
                message.setText(activity.getString(R.string.choix_nombre_entre, min, max));
                return;
            }
            dialog.dismiss();
            if (onPopupValidated != null) {
                onPopupValidated.onValidated(ids);
            }
        });
        mainView.findViewById(R.id.cross).setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }
}
