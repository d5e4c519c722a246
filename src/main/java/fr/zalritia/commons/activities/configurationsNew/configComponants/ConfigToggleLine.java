/*
 * Binds a boolean variable to a switch. A tap anywhere on the row flips it, and setToggle lets
 * other code force a state without the switch's listener storing it a second time.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;

/**
 * A switch bound to a boolean variable.
 */
public class ConfigToggleLine extends ConfigVariableLine<Boolean> {

    private final String libelle;
    /**
     * Kept so setToggle can reach the switch; it stays null until createView has run.
     */
    private CompoundButton toggle;
    /**
     * True only inside setToggle, so the listener ignores the change that setToggle causes.
     */
    private boolean silent;

    public ConfigToggleLine(String libelle, RoverCashVariable<Boolean> variable) {
        super(variable);
        this.libelle = libelle;
    }

    public ConfigToggleLine(Activity activity, int libelleRes, RoverCashVariable<Boolean> variable) {
        this(activity.getString(libelleRes), variable);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.configuration_line_toggle, parent, false);
        ((TextView) view.findViewById(R.id.config_line_lib)).setText(libelle);
        toggle = view.findViewById(R.id.config_line_toggle);
        Boolean value = getValue();
        // A null stored value shows the switch off, as isToggled also treats it.
        toggle.setChecked(value != null && value);
        toggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!silent) setValue(isChecked);
        });
        // toggle() fires the checked-change listener, so a row tap stores the value exactly as a
        // tap on the switch does.
        view.setOnClickListener(v -> toggle.toggle());
        return view;
    }

    public boolean isToggled() {
        Boolean value = getValue();
        return value != null && value;
    }

    /**
     * Sets the switch and the variable from code (e.g. when another line forbids the choice).
     */
    public void setToggle(boolean value) {
        silent = true;
        if (toggle != null) toggle.setChecked(value);
        silent = false;
        // The variable is stored once, after the silent switch update, so the listener and the
        // bloc are notified once; setToggle(true) on an off switch checks it and then stores true.
        setValue(value);
    }
}
