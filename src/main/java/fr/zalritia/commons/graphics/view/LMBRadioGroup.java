/*
 * Keeps a single selection across RadioButtons nested at any depth inside the views added to the
 * group. addView walks each new child's tree, gives buttons without an id a generated id and
 * installs one shared check listener on each. When a button becomes checked, onButtonChecked walks
 * the whole group again, unchecks every other button, records the id and notifies the listener.
 * The updating flag stops the callbacks that these programmatic unchecks fire from running the
 * logic again.
 */
package fr.zalritia.commons.graphics.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * A radio group whose buttons may sit inside the lines added to it (an image beside each button):
 * checking one unchecks the others.
 */
public class LMBRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(LMBRadioGroup group, int checkedId);
    }

    /**
     * View.NO_ID while nothing is checked; it is set from a button already checked when added, or
     * from a check by the user.
     */
    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener listener;
    /**
     * true while this class is itself changing buttons' checked state, so onButtonChecked ignores
     * those changes.
     */
    private boolean updating = false;

    public LMBRadioGroup(Context context) {
        this(context, null);
    }

    public LMBRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    public void clearCheck() {
        // clearCheck updates checkedId but does not notify the listener.
        updating = true;
        for (RadioButton button : buttons(this, new java.util.ArrayList<>())) {
            button.setChecked(false);
        }
        updating = false;
        checkedId = View.NO_ID;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Only buttons already inside the child when it is added are wired; the search covers the
        // child's whole subtree.
        for (RadioButton button : buttons(child, new java.util.ArrayList<>())) {
            if (button.getId() == View.NO_ID) {
                // Each button needs a distinct id, because checkedId and the listener identify
                // buttons only by id.
                button.setId(View.generateViewId());
            }
            // This replaces any check listener the button already had.
            button.setOnCheckedChangeListener(this::onButtonChecked);
            if (button.isChecked()) {
                // When several added buttons are already checked, the last one found sets
                // checkedId.
                checkedId = button.getId();
            }
        }
    }

    private void onButtonChecked(CompoundButton button, boolean isChecked) {
        // Unchecking events, and events caused by the loop below, end here; only a button becoming
        // checked drives the update.
        if (updating || !isChecked) {
            return;
        }
        updating = true;
        for (RadioButton other : buttons(this, new java.util.ArrayList<>())) {
            if (other != button) {
                other.setChecked(false);
            }
        }
        updating = false;
        checkedId = button.getId();
        if (listener != null) {
            listener.onCheckedChanged(this, checkedId);
        }
    }

    /**
     * Depth-first search that appends to found and returns that same list; a RadioButton's own
     * children are not searched.
     */
    private static java.util.List<RadioButton> buttons(View view, java.util.List<RadioButton> found) {
        if (view instanceof RadioButton) {
            found.add((RadioButton) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                buttons(group.getChildAt(i), found);
            }
        }
        return found;
    }
}
