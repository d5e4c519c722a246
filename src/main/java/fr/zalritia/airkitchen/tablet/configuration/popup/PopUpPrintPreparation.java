/*
 * Shows a dialog with one check box per stored boolean setting, each ticked from the setting's
 * current value. A tick only changes a local array. The settings are written only when OK is
 * pressed; Cancel leaves them unchanged.
 */
package fr.zalritia.airkitchen.tablet.configuration.popup;

import android.app.Activity;
import android.app.AlertDialog;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

/**
 * Options of the preparation tickets: whether they are printed at all, and on two columns.
 */
public class PopUpPrintPreparation {

    /**
     * The order must match the variables array in show, because label i is written to variable i.
     */
    private static final String[] LABELS = {"Imprimer les bons de préparation", "Bons de préparation sur deux colonnes"};

    private final Activity activity;

    public PopUpPrintPreparation(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public void show() {
        final RoverCashVariable<Boolean>[] variables = new RoverCashVariable[]{
                AKVariablesInstances.ALLOW_TICKET_PRODUCTION, RoverCashVariableInstance.OPTION_PREPA_2_COLONNES};
        // The tick listener and the OK listener share this array, so OK writes the ticks made
        // while the dialog was open.
        final boolean[] checked = new boolean[variables.length];
        for (int i = 0; i < variables.length; i++) {
            checked[i] = variables[i].get();
        }
        new AlertDialog.Builder(activity)
                .setTitle(CommonsCore.getResourceString(activity, R.string.config_print_preparation))
                .setMultiChoiceItems(LABELS, checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    for (int i = 0; i < variables.length; i++) {
                        variables[i].set(checked[i]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
