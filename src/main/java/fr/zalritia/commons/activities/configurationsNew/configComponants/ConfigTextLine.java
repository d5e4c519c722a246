/*
 * Binds a text variable to an edit field: the field starts from the stored text, and every change
 * is stored trimmed through setValue, which notifies the listener and the bloc each time.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.interfaces.SimpleTextWatcher;

/**
 * A text field bound to a text variable, stored as it is typed.
 */
public class ConfigTextLine extends ConfigVariableLine<String> {

    private final String libelle;

    public ConfigTextLine(String libelle, RoverCashVariable<String> variable) {
        super(variable);
        this.libelle = libelle;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.configuration_line_edit, parent, false);
        ((TextView) view.findViewById(R.id.config_line_lib)).setText(libelle);
        EditText edit = view.findViewById(R.id.config_line_edit);
        edit.setText(getValue());
        edit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Stored on every keystroke and trimmed, so typing "ab " stores "ab" while the
                // field still shows the space; clearing the field stores "".
                setValue(s.toString().trim());
            }
        });
        return view;
    }
}
