/*
 * Shows a read-only label in a configuration bloc: the view is inflated from its layout and only
 * its label is set, with no listener and no bound variable, so it never stores or reports
 * anything.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.zalritia.commons.R;

/**
 * An information line (no setting).
 */
public class ConfigDisplayLine extends ConfigLine {

    private final String text;

    public ConfigDisplayLine(String text) {
        this.text = text;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.configuration_line_display, parent, false);
        ((TextView) view.findViewById(R.id.config_line_lib)).setText(text);
        return view;
    }
}
