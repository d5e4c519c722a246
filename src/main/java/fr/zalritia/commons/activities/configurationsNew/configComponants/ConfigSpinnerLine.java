/*
 * Builds a drop-down for a variable from a list of choices. The adapter shows each choice's label,
 * the entry whose value equals the stored value is preselected, and picking a different entry
 * stores that choice's value through setValue.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;

import java.util.List;

/**
 * A drop-down of the choices of a variable.
 */
public class ConfigSpinnerLine<T> extends ConfigVariableLine<T> {

    private final int libelleRes;
    private final List<? extends ConfigVariable<? extends T>> choix;

    public ConfigSpinnerLine(int libelleRes, RoverCashVariable<T> variable, List<? extends ConfigVariable<? extends T>> choix) {
        super(variable);
        this.libelleRes = libelleRes;
        this.choix = choix;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.configuration_line_spinner, parent, false);
        ((TextView) view.findViewById(R.id.config_line_lib)).setText(libelleRes);
        Spinner spinner = view.findViewById(R.id.config_line_spinner);
        // ArrayAdapter displays each item's toString, which ConfigVariable returns as its label.
        spinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, choix));
        T value = getValue();
        // Every matching index is selected in turn, so with duplicate values the last match wins;
        // with no match the spinner keeps its first entry.
        for (int i = 0; i < choix.size(); i++) {
            if (choix.get(i).getValue().equals(value)) spinner.setSelection(i, false);
        }
        // Spinner also reports its initial selection through onItemSelected, so this listener runs
        // once without any user action.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View v, int position, long id) {
                T selected = choix.get(position).getValue();
                // The equality check skips a store when the reported entry is already the stored
                // value, such as on that initial call, so showing the view does not notify the
                // bloc.
                if (!selected.equals(getValue())) {
                    setValue(selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        return view;
    }
}
