/*
 * Lists the device poles stored in the database and marks as in use the first pole whose isFavori
 * flag is set.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.device.DeviceWithStatut;
import fr.zalritia.core.model.terminalCaisse.LMBPolePeripherique;

import java.util.List;

/**
 * Device poles (a printer, a terminal and a drawer used together), the favourite marked.
 */
public class ConfigDevicesPoleWindow extends ConfigDevicesWindow {

    public ConfigDevicesPoleWindow(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, R.string.config_poles, windowManager, level);
    }

    @Override
    protected List<? extends DeviceWithStatut> getDevices() {
        return UIFront.getListOf(new LMBSimpleSelect<>(LMBPolePeripherique.class));
    }

    @Override
    protected DeviceWithStatut getFavori() {
        // Returns the first flagged pole in query order, so if several are flagged only one line
        // is marked; if none is flagged, null leaves every line unmarked.
        for (LMBPolePeripherique pole : UIFront.getListOf(new LMBSimpleSelect<>(LMBPolePeripherique.class))) {
            if (pole.isFavori()) return pole;
        }
        return null;
    }
}
