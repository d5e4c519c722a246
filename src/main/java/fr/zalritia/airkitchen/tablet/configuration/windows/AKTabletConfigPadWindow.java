/*
 * Fills the two labels inherited from AKConfigPadWindow with this app's config_nb_pad and
 * config_nb_cuisine strings. Everything else, including when initLabels is called, comes from the
 * parent class.
 */
package fr.zalritia.airkitchen.tablet.configuration.windows;

import android.app.Activity;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.config.AKConfigPadWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.core.CommonsCore;

public class AKTabletConfigPadWindow extends AKConfigPadWindow{

	public AKTabletConfigPadWindow(Activity activity, ConfigurationWindowManager windowManager) {
		super(activity, windowManager);
	}

	@Override
	protected void initLabels() {
		txtLabelPadSeveurActif.setText(CommonsCore.getResourceString(activity, R.string.config_nb_pad));
		txtLabelPadCuisineActif.setText(CommonsCore.getResourceString(activity, R.string.config_nb_cuisine));
	}
}
