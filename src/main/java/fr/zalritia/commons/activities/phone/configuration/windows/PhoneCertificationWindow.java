/*
 * Fixes the title to the config_certification string and otherwise inherits
 * ConfigCertificationWindow. It stays abstract, so a concrete subclass must supply whatever the
 * parent leaves open.
 */
package fr.zalritia.commons.activities.phone.configuration.windows;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigCertificationWindow;

/**
 * Fiscal certification, phone configuration.
 */
public abstract class PhoneCertificationWindow extends ConfigCertificationWindow {

    public PhoneCertificationWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.config_certification, windowManager);
    }
}
