/*
 * Implements Peripherique for the tablet element window by building the peripheral configuration
 * windows: printer, TPE, cash drawer, devices pole, RFID and monnayeur. Every window is created
 * fresh on each call and nothing is cached, so callers get a new instance each time. The
 * single-window getters all pass 1 as the layout id argument. The printer window is the only one
 * customised here, so that its adapter creates NewRCConfigPrinterHolder rows.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.adapters.PrinterAdapter;
import fr.zalritia.commons.activities.configurationsNew.holders.ConfigPrinterHolder;
import fr.zalritia.commons.activities.configurationsNew.holders.NewRCConfigPrinterHolder;
import fr.zalritia.commons.activities.configurationsNew.peripheriques.Peripherique;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigElementWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigTPEWindow;
import fr.zalritia.core.printer.PrinterModel;

import java.util.List;

public class ConfigPeriphWindow extends TabletConfigElementWindow implements Peripherique {


    public ConfigPeriphWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.peripheriques, windowManager);
    }

    @Override
    public ConfigurationWindow getPrinterWindow(Activity windowActivity, ConfigurationWindowManager windowManager) {
        // Anonymous subclass overrides only adapter creation, passing layoutAvailable, printers,
        // listener and sync through unchanged; each printer row then uses NewRCConfigPrinterHolder
        // built from activity and the parent group, and the inflater argument goes unused.
        return new ConfigPrinterWindow(windowActivity, windowManager, 1) {
            @Override
            protected PrinterAdapter createPrinterAdapter(LinearLayout layoutAvailable, List<PrinterModel> printers, PrinterAdapter.dataSetChangedListener dataSetChangedListener, boolean sync) {
                return new PrinterAdapter(layoutAvailable, printers, dataSetChangedListener, sync) {
                    @Override
                    public ConfigPrinterHolder initHolder(LayoutInflater inflater, ViewGroup parent) {
                        return new NewRCConfigPrinterHolder(activity, parent);
                    }
                };
            }
        };
    }

    @Override
    public ConfigurationWindow getTPEConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        return new TabletConfigTPEWindow(activity, windowManager, 1);
    }

    @Override
    public ConfigurationWindow getCashDrawerConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        return new ConfigCashDrawerWindow(activity, windowManager, 1);
    }

    @Override
    public ConfigurationWindow getDevicesPoleConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        return new ConfigDevicesPoleWindow(activity, windowManager, 1);
    }

    @Override
    public List<ConfigurationWindow> getConfigurationVariableBlocWindows() {
        // Delegates to the two-argument overload with this window's own activity and windowManager
        // fields, as this form takes no parameters.
        return getConfigurationVariableBlocWindows(activity, windowManager);
    }

    @Override
    public ConfigurationWindow getRfidConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        return new ConfigRFIDWindow(activity, windowManager, 1);
    }

    @Override
    public ConfigurationWindow getMonnayeurConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        return new ConfigMonnayeurWindow(activity, windowManager, 1);
    }
}
