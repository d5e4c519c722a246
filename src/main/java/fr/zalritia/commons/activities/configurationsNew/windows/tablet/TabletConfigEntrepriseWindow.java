/*
 * Gives the tablet configuration its company window, with no behaviour beyond
 * ConfigEntrepriseWindow. It only passes the activity and the window manager on, without a level.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.tablet;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigEntrepriseWindow;

/**
 * Company window of the tablet configuration.
 */
public class TabletConfigEntrepriseWindow extends ConfigEntrepriseWindow {

    public TabletConfigEntrepriseWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, windowManager);
    }
}
