/*
 * Builds a labelled row with a checkbox for one boolean setting, holding the start state and
 * optional change listener until generateView inflates the row. From then on the box drives the
 * state: every change writes the checked field first and then calls the listener when one exists.
 * setChecked and refresh act through the box, so they need generateView to have run.
 */
package fr.zalritia.commons.graphics.view.lineDisplay;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.utils.GetterUtil;

/**
 * Checkbox variant of the toggle row; checked mirrors the box whether or not a listener was given.
 */
public class NewLineDisplayToggle extends LineDisplay {

    private boolean checked = false;
    private CheckBox checkBox;
    private CompoundButton.OnCheckedChangeListener listener;

    public NewLineDisplayToggle(String text, boolean toggled, CompoundButton.OnCheckedChangeListener listener) {
        super(text);
        this.checked = toggled;
        this.listener = listener;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public View generateView(Activity activity) {
        View layout = activity.getLayoutInflater().inflate(R.layout.new_line_display_toggle, null, false);
        ((TextView)layout.findViewById(R.id.config_user_checkbox_lib)).setText(lib);

        checkBox = (CheckBox) layout.findViewById(R.id.checkbox_display);
        checkBox.setChecked(checked);
        // Without a listener the checked field is still updated, so isChecked follows the box.
        if(listener == null) { checkBox.setOnCheckedChangeListener((button, on) -> checked = on); }
        else {
            checkBox.setOnCheckedChangeListener((button, on) -> {
                checked = on;
                listener.onCheckedChanged(button, on);
            });
        }
        // Tapping the label flips the box, and because setChecked notifies on a real change, this
        // takes the same listener path as tapping the box itself.
        layout.findViewById(R.id.config_user_checkbox_lib).setOnClickListener(view -> checkBox.setChecked(!checkBox.isChecked()));
        return layout;
    }

    @Override
    public void refresh(Object... value) {
        // Non-Boolean first values are ignored; an empty call fails on value[0].
        if(value[0] instanceof Boolean){
            boolean toggle = GetterUtil.getBoolean(value[0]);
            checkBox.setChecked(toggle);
        }
    }
}
