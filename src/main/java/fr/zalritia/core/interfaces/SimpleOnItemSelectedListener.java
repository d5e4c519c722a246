/*
 * Base listener for adapter views. Subclasses must implement onItemSelected, while a cleared
 * selection does nothing unless onNothingSelected is overridden.
 */
package fr.zalritia.core.interfaces;

import android.view.View;
import android.widget.AdapterView;

/**
 * OnItemSelectedListener where an empty selection is ignored unless overridden.
 */
public abstract class SimpleOnItemSelectedListener implements AdapterView.OnItemSelectedListener {
    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public abstract void onItemSelected(AdapterView<?> parent, View view, int position, long id);
}
