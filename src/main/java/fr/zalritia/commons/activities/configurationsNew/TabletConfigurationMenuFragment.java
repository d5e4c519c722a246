/*
 * Supplies the tablet layout and the menu line layout to the base menu, and keeps its default of
 * opening the first entry at once; subclasses still provide every window.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;

import fr.zalritia.commons.R;

/**
 * Tablet configuration menu: the menu on the left, the window on the right.
 */
public abstract class TabletConfigurationMenuFragment extends ConfigurationMenuFragment {

    public TabletConfigurationMenuFragment(Activity activity) {
        super(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.configuration_menu_tablet;
    }

    @Override
    protected int getMenuLineLayoutId() {
        return R.layout.configuration_menu_line;
    }
}
