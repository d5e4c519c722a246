/*
 * AdvancedSpinnerAdapter over a list of any type, showing each element through toString() (or a
 * configuration if one is set). Config holds the gravity of the closed spinner's text.
 */
package fr.zalritia.commons.graphics.spinners;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

/**
 * A spinner of elements written with toString, with a few look settings.
 */
public class SimpleSpinnerAdapter extends AdvancedSpinnerAdapter<Object> {

    /**
     * Look of the texts.
     */
    public static class Config {
        /**
         * Default: start-aligned and centered vertically.
         */
        public int labelGravity = Gravity.START | Gravity.CENTER_VERTICAL;
    }

    /**
     * Selection listener that only wants the position chosen.
     */
    public abstract static class SimpleSelectedItemSelected implements AdapterView.OnItemSelectedListener {
        /**
         * Receives only the position chosen, from the platform callback.
         */
        public abstract void onItemSelected(int position);

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            onItemSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private Config config = new Config();

    @SuppressWarnings("unchecked")
    public SimpleSpinnerAdapter(LayoutInflater inflater, Spinner spinner, List<?> items) {
        // The list is viewed as Object; the adapter only reads from it.
        super(inflater, spinner, (List<Object>) items);
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Gravity is set only when the base row itself is a TextView; drop-down rows keep their
        // layout's gravity.
        if (view instanceof TextView) {
            ((TextView) view).setGravity(config.labelGravity);
        }
        return view;
    }
}
