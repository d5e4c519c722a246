/*
 * Adds no behaviour to PhoneConfigEntrepriseWindow; it gives the menu fragment's
 * getEntrepriseWindow an app-specific class to return.
 */
package fr.zalritia.airkitchen.activities.phone.configuration.window;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.phone.configuration.windows.PhoneConfigEntrepriseWindow;

public class AKPhoneConfigEntrepriseWindow extends PhoneConfigEntrepriseWindow {
    public AKPhoneConfigEntrepriseWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, windowManager);
    }
}
