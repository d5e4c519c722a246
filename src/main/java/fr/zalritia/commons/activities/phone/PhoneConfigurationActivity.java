/*
 * Wraps the app's configuration menu fragment for a phone host. getContentLayout stores the
 * fragment and returns the view it builds, and the host later forwards back presses and
 * destruction here. Both of those reach the fragment's ConfigurationWindowManager, so
 * getContentLayout must run before onBackPressed.
 */
package fr.zalritia.commons.activities.phone;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.phone.configuration.PhoneConfigurationMenuFragment;

/**
 * Content of the phone configuration screen: the configuration menu of the app.
 */
public class PhoneConfigurationActivity {

    private final Activity activity;
    private PhoneConfigurationMenuFragment menuFragment;

    public PhoneConfigurationActivity(Activity activity) {
        this.activity = activity;
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup container, PhoneConfigurationMenuFragment menuFragment) {
        this.menuFragment = menuFragment;
        return menuFragment.initConfigs(inflater, container);
    }

    /**
     * Back inside the configuration: true when a window was closed.
     */
    public boolean onBackPressed() {
        ConfigurationWindowManager windowManager = menuFragment.getWindowManager();
        // False leaves the back press to the host: either there is no window manager, or back
        // found no window to close.
        return windowManager != null && windowManager.back();
    }

    public void onDestroy() {
        // Does nothing when getContentLayout never ran or no window is open; otherwise only the
        // window currently open is destroyed.
        ConfigurationWindowManager windowManager = menuFragment != null ? menuFragment.getWindowManager() : null;
        if (windowManager != null && windowManager.getCurrentWindow() != null) {
            windowManager.getCurrentWindow().onDestroy();
        }
    }
}
