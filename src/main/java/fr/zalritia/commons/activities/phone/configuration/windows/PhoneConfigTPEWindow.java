/*
 * Reuses TabletConfigTPEWindow as it is, forwarding the activity, window manager and level without
 * change. No layout or behaviour is overridden.
 */
package fr.zalritia.commons.activities.phone.configuration.windows;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigTPEWindow;

/**
 * Payment terminals, phone layout.
 */
public class PhoneConfigTPEWindow extends TabletConfigTPEWindow {

    public PhoneConfigTPEWindow(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, windowManager, level);
    }
}
