/*
 * Lists the peripheral configuration windows an implementation provides. Each getter builds one
 * window from the activity and the window manager. The default method gathers them in a fixed
 * order and drops any that the implementation returned as null.
 */
package fr.zalritia.commons.activities.configurationsNew.peripheriques;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The peripheral windows of the configuration: printers, payment terminals, cash drawers, device
 * poles, RFID readers and cash machines.
 */
public interface Peripherique {

    ConfigurationWindow getPrinterWindow(Activity activity, ConfigurationWindowManager windowManager);

    ConfigurationWindow getTPEConfigWindow(Activity activity, ConfigurationWindowManager windowManager);

    ConfigurationWindow getCashDrawerConfigWindow(Activity activity, ConfigurationWindowManager windowManager);

    ConfigurationWindow getDevicesPoleConfigWindow(Activity activity, ConfigurationWindowManager windowManager);

    ConfigurationWindow getRfidConfigWindow(Activity activity, ConfigurationWindowManager windowManager);

    ConfigurationWindow getMonnayeurConfigWindow(Activity activity, ConfigurationWindowManager windowManager);

    /**
     * The order is fixed: printers, TPE, cash drawer, devices pole, RFID, then Monnayeur, whatever
     * the implementation.
     */
    default List<ConfigurationWindow> getConfigurationVariableBlocWindows(Activity activity, ConfigurationWindowManager windowManager) {
        List<ConfigurationWindow> windows = new ArrayList<>();
        windows.add(getPrinterWindow(activity, windowManager));
        windows.add(getTPEConfigWindow(activity, windowManager));
        windows.add(getCashDrawerConfigWindow(activity, windowManager));
        windows.add(getDevicesPoleConfigWindow(activity, windowManager));
        windows.add(getRfidConfigWindow(activity, windowManager));
        windows.add(getMonnayeurConfigWindow(activity, windowManager));
        // An implementation returns null for a window it does not offer; without an RFID window,
        // for example, the list has five entries.
        windows.removeIf(w -> w == null);
        return windows;
    }
}
