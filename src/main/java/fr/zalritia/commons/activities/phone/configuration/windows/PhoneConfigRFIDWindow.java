/*
 * Concrete phone class over ConfigRFIDWindow that forwards the activity, window manager and level
 * unchanged, so all RFID layout and behaviour come from the parent.
 */
package fr.zalritia.commons.activities.phone.configuration.windows;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigRFIDWindow;

/**
 * RFID reading, phone layout.
 */
public class PhoneConfigRFIDWindow extends ConfigRFIDWindow {

    public PhoneConfigRFIDWindow(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, windowManager, level);
    }
}
