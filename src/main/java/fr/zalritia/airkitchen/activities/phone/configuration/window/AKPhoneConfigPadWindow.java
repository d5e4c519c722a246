/*
 * Pad configuration window that keeps AKConfigPadWindow's behaviour but sets its two labels to
 * phone-specific strings for the server pad count and the kitchen count.
 */
package fr.zalritia.airkitchen.activities.phone.configuration.window;

import android.app.Activity;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.config.AKConfigPadWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.core.CommonsCore;

public class AKPhoneConfigPadWindow extends AKConfigPadWindow {
    public AKPhoneConfigPadWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, windowManager);
    }

    @Override
    protected void initLabels(){
        // The inherited label views must already exist when initLabels runs; the base class
        // decides when it is called.
        txtLabelPadSeveurActif.setText(CommonsCore.getResourceString(activity, R.string.p_config_nb_pad));
        txtLabelPadCuisineActif.setText(CommonsCore.getResourceString(activity, R.string.p_config_nb_cuisine));
    }
}
