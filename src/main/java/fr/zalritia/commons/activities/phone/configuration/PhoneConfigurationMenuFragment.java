/*
 * Phone configuration menu built on ConfigurationMenuFragment, supplying the phone menu layout and
 * the phone menu line layout.
 */
package fr.zalritia.commons.activities.phone.configuration;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationMenuFragment;

/**
 * Phone configuration menu: the menu first, a window replaces it when chosen, back returns to the
 * menu.
 */
public abstract class PhoneConfigurationMenuFragment extends ConfigurationMenuFragment {

    public PhoneConfigurationMenuFragment(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.p_configuration_menu;
    }

    @Override
    protected int getMenuLineLayoutId() {
        return R.layout.p_configuration_menu_line;
    }

    @Override
    protected boolean openFirstLine() {
        return false;
    }
}
