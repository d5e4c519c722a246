/*
 * Gives the certification configuration window this app's enterprise sub-window. Only the factory
 * getEntrepriseWindow is overridden, to build an AKConfigEntrepriseWindow.
 */
package fr.zalritia.airkitchen.tablet.configuration.windows;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigCertificationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigEntrepriseWindow;

public class AKConfigCertificationWindow extends ConfigCertificationWindow{

	public AKConfigCertificationWindow(Activity activity, int i, ConfigurationWindowManager windowManager) {
		super(activity, i, windowManager);
	}

	@Override
	protected ConfigEntrepriseWindow getEntrepriseWindow(){
		// A fresh window is built on each call, sharing the parent's activity and window manager.
		return new AKConfigEntrepriseWindow(activity, windowManager);
	}
}
