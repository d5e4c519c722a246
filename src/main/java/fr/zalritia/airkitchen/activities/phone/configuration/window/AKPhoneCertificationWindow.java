/*
 * Phone certification window that swaps in this app's AKConfigEntrepriseWindow as its enterprise
 * window, built from the inherited activity and windowManager.
 */
package fr.zalritia.airkitchen.activities.phone.configuration.window;

import android.app.Activity;

import fr.zalritia.airkitchen.tablet.configuration.windows.AKConfigEntrepriseWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigEntrepriseWindow;
import fr.zalritia.commons.activities.phone.configuration.windows.PhoneCertificationWindow;

public class AKPhoneCertificationWindow extends PhoneCertificationWindow {
    public AKPhoneCertificationWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, windowManager);
    }

    /**
     * Each call builds a new AKConfigEntrepriseWindow, so callers should not expect the same
     * instance twice.
     */
    protected ConfigEntrepriseWindow getEntrepriseWindow(){
        return new AKConfigEntrepriseWindow(activity, windowManager);
    }
}
