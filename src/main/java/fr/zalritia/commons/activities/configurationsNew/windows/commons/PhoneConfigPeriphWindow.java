/*
 * Builds the phone-layout window for peripheral settings, titled by the R.string.peripheriques
 * resource. As a Peripherique, it acts as a factory: each getter returns a new sub-window for one
 * device kind (printer, TPE, cash drawer, devices pole, RFID, monnayeur). Each getter builds that
 * window from the activity and manager passed to it, plus the third argument 1. The printer window
 * differs from the others. It is an anonymous subclass whose adapter creates
 * NewRCConfigPrinterHolder rows instead of the adapter's default holder.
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
import fr.zalritia.commons.activities.phone.configuration.PhoneConfigElementWindow;
import fr.zalritia.commons.activities.phone.configuration.windows.PhoneConfigRFIDWindow;
import fr.zalritia.commons.activities.phone.configuration.windows.PhoneConfigTPEWindow;
import fr.zalritia.core.printer.PrinterModel;

import java.util.List;

public class PhoneConfigPeriphWindow extends PhoneConfigElementWindow implements Peripherique {

    public PhoneConfigPeriphWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.peripheriques, windowManager);
    }

    @Override
    public ConfigurationWindow getPrinterWindow(Activity activity, ConfigurationWindowManager windowManager) {
        // The printer window is subclassed inline only to replace createPrinterAdapter. The
        // returned adapter keeps every constructor argument as given and overrides only how each
        // row holder is built.
        return new ConfigPrinterWindow(activity, windowManager, 1){
            @Override
            protected PrinterAdapter createPrinterAdapter(LinearLayout parent, List<PrinterModel> data, PrinterAdapter.dataSetChangedListener datalistener, boolean onTabEnvironnement) {
                return new PrinterAdapter(parent, data, datalistener, onTabEnvironnement) {
                    @Override
                    public ConfigPrinterHolder initHolder(LayoutInflater inflater, ViewGroup parent) {
                        // The holder is built from the outer activity parameter and the given
                        // parent. The inflater argument is not used here.
                        return new NewRCConfigPrinterHolder(activity, parent);
                    }
                };
            }
        };
    }

    @Override
    public ConfigurationWindow getTPEConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        return new PhoneConfigTPEWindow(activity, windowManager, 1);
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
        // The no-argument form forwards to the two-argument overload. It passes this window's own
        // activity and windowManager fields, so callers that have no context at hand get the same
        // result.
        return getConfigurationVariableBlocWindows(activity, windowManager);
    }

    @Override
    public ConfigurationWindow getRfidConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        return new PhoneConfigRFIDWindow(activity, windowManager, 1);
    }

    @Override
    public ConfigurationWindow getMonnayeurConfigWindow(Activity activity, ConfigurationWindowManager windowManager) {
        return new ConfigMonnayeurWindow(activity, windowManager, 1);
    }
}
