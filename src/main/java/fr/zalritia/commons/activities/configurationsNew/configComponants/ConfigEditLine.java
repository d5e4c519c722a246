/*
 * Binds a decimal configuration variable to a numeric text field. The field starts from the stored
 * value, and each edit that parses as a number is written back through setValue, which notifies
 * the listener and the bloc.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.interfaces.SimpleTextWatcher;

import java.math.BigDecimal;

/**
 * A number field bound to a decimal variable; a text that is not a number is not stored.
 */
public class ConfigEditLine extends ConfigVariableLine<BigDecimal> {

    private final String libelle;

    public ConfigEditLine(String libelle, RoverCashVariable<BigDecimal> variable) {
        super(variable);
        this.libelle = libelle;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.configuration_line_edit, parent, false);
        ((TextView) view.findViewById(R.id.config_line_lib)).setText(libelle);
        EditText edit = view.findViewById(R.id.config_line_edit);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        BigDecimal value = getValue();
        // toPlainString avoids exponent notation, so a stored 1E+3 shows as 1000; a null value
        // leaves the field empty.
        edit.setText(value != null ? value.toPlainString() : "");
        edit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Runs on every keystroke, and commas become dots first: typing "12,5" stores
                    // 1, then 12 twice, then 12.5, and each store notifies. Text such as "" or "-"
                    // throws, and the previous value stays.
                    setValue(new BigDecimal(s.toString().replace(',', '.')));
                } catch (NumberFormatException e) {
                    // Not a number yet (empty or partial input): nothing stored.
                }
            }
        });
        return view;
    }
}
