/*
 * Reuses the tablet element window entirely and only swaps the layout inflated for each line to
 * the phone line layout. Both constructors pass straight through, one of them with an explicit
 * level.
 */
package fr.zalritia.commons.activities.phone.configuration;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigElementWindow;

/**
 * Phone variant of a window listing sub-windows: full-width lines.
 */
public abstract class PhoneConfigElementWindow extends TabletConfigElementWindow {

    public PhoneConfigElementWindow(Activity activity, int titleResId, ConfigurationWindowManager windowManager) {
        super(activity, titleResId, windowManager);
    }

    public PhoneConfigElementWindow(Activity activity, int titleResId, ConfigurationWindowManager windowManager, int level) {
        super(activity, titleResId, windowManager, level);
    }

    @Override
    protected int getLineLayoutId() {
        return R.layout.p_configuration_element_line;
    }
}
