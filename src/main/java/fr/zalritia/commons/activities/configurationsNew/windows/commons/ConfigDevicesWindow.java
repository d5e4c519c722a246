/*
 * Base for windows that list devices of one kind: subclasses supply the devices and the one in
 * use, and refreshDevices redraws one line per device with a mark on that one. The layout is kept
 * in a field so refreshDevices can run again later, from onResume or from a subclass callback.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.core.device.DeviceWithStatut;

import java.util.List;

/**
 * A window listing the devices of one kind, the one in use marked; its button opens the device
 * chooser of that kind.
 */
public abstract class ConfigDevicesWindow extends ConfigurationWindow {

    private View layout;

    public ConfigDevicesWindow(Activity activity, int titleResId, ConfigurationWindowManager windowManager, int level) {
        super(activity, titleResId, windowManager, level);
    }

    protected abstract List<? extends DeviceWithStatut> getDevices();

    /**
     * The device in use, or null.
     */
    protected abstract DeviceWithStatut getFavori();

    @Override
    public View getView() {
        layout = inflater.inflate(R.layout.configuration_devices_window, null);
        refreshDevices();
        return layout;
    }

    protected void refreshDevices() {
        // Before getView has run there is no layout, so a call from onResume or a popup callback
        // does nothing.
        if (layout == null) return;
        LinearLayout list = layout.findViewById(R.id.layout_available);
        list.removeAllViews();
        List<? extends DeviceWithStatut> devices = getDevices();
        // Read once per refresh so every line is compared against the same device.
        DeviceWithStatut favori = getFavori();
        for (DeviceWithStatut device : devices) {
            View line = inflater.inflate(R.layout.configuration_device_line, list, false);
            ((TextView) line.findViewById(R.id.config_device_name)).setText(device.getLabel());
            line.findViewById(R.id.config_device_favori).setVisibility(
                    favori != null && favori.getUUID() != null && favori.getUUID().equals(device.getUUID()) ? View.VISIBLE : View.INVISIBLE);
            list.addView(line);
        }
        layout.findViewById(R.id.no_device).setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        refreshDevices();
    }
}
