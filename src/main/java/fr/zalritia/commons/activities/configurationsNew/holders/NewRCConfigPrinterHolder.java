/*
 * Printer row that uses the configuration_printer_line layout; all binding comes from
 * ConfigPrinterHolder.
 */
package fr.zalritia.commons.activities.configurationsNew.holders;

import android.app.Activity;
import android.view.ViewGroup;

import fr.zalritia.commons.R;

/**
 * Printer row of the current configuration layout.
 */
public class NewRCConfigPrinterHolder extends ConfigPrinterHolder {

    public NewRCConfigPrinterHolder(Activity activity, ViewGroup parent) {
        super(activity, parent, R.layout.configuration_printer_line);
    }
}
