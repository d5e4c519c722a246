/*
 * The enterprise configuration window created by AKConfigCertificationWindow, adding nothing to
 * the tablet enterprise window it extends.
 */
package fr.zalritia.airkitchen.tablet.configuration.windows;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigEntrepriseWindow;

public class AKConfigEntrepriseWindow extends TabletConfigEntrepriseWindow {

	public AKConfigEntrepriseWindow(Activity activity, ConfigurationWindowManager windowManager) {
		super(activity, windowManager);
	}
}
