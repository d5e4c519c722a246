/*
 * Builds radio-style lines, one per choice, all sharing one variable. A line is checked when the
 * stored value equals its choice's value. A tap stores that value, or stores the variable's
 * default when the line is already checked and decochable, and then asks the bloc to refresh.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice among several for a variable (radio style): checked when the variable holds this
 * choice's value; a tap stores it.
 */
public class ConfigVariableCheckLine<T> extends ConfigVariableLine<T> {

    private final ConfigVariable<? extends T> choix;
    private final boolean decochable;

    public ConfigVariableCheckLine(RoverCashVariable<T> variable, ConfigVariable<? extends T> choix, boolean decochable) {
        super(variable);
        this.choix = choix;
        this.decochable = decochable;
    }

    /**
     * With decochable false, a tap on the checked line stores nothing.
     */
    public static <T> List<ConfigVariableCheckLine<T>> getConfigCheckLines(RoverCashVariable<T> variable, List<? extends ConfigVariable> choix) {
        return getConfigCheckLines(variable, choix, false);
    }

    /**
     * decochable: a tap on the checked choice gives the variable back its default value.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<ConfigVariableCheckLine<T>> getConfigCheckLines(RoverCashVariable<T> variable, List<? extends ConfigVariable> choix, boolean decochable) {
        List<ConfigVariableCheckLine<T>> lines = new ArrayList<>();
        // One line per choice, in list order, all bound to the same variable and sharing the same
        // decochable flag.
        for (ConfigVariable c : choix) {
            lines.add(new ConfigVariableCheckLine<T>(variable, (ConfigVariable<? extends T>) c, decochable));
        }
        return lines;
    }

    public boolean isChecked() {
        T value = getValue();
        // A null stored value checks no line; otherwise equals decides, so a stored 2 checks only
        // the line whose choice value is 2.
        return value != null && value.equals(choix.getValue());
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.configuration_line_check, parent, false);
        ((TextView) view.findViewById(R.id.config_line_lib)).setText(choix.getLibelle());
        RadioButton radio = view.findViewById(R.id.config_line_check);
        radio.setChecked(isChecked());
        View.OnClickListener onClick = v -> {
            // With "a" stored, a tap on line "b" stores "b"; a further tap on "b" stores the
            // default if decochable, and otherwise stores nothing.
            if (isChecked()) {
                if (decochable) setValue(variable.getDefaultValue());
            } else {
                setValue(choix.getValue());
            }
            // Called even when nothing was stored, and in addition to the onLineChanged call that
            // setValue already makes.
            if (bloc != null) bloc.notifyChanged();
        };
        radio.setOnClickListener(onClick);
        // The radio and the whole row share one handler, so both taps behave alike.
        view.setOnClickListener(onClick);
        return view;
    }
}
