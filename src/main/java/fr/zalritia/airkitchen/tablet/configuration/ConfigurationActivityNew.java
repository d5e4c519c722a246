/*
 * Hosts the tablet configuration menu, built by the inner akConfigs fragment, which supplies this
 * app's window for each menu section. While it builds the menu lines, the fragment hands its
 * window manager to activityWindowManager, which onResume, finish and onActivityResult use to
 * resume, refresh or destroy the current window. Each resume closes the screen if the current
 * vendeur cannot administer configuration. On finish, each refresh code collected by the window
 * manager is checked; code 102 makes the fragment post a catalogue home refresh message before the
 * current window is destroyed.
 */
package fr.zalritia.airkitchen.tablet.configuration;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.configuration.windows.AKConfigCertificationWindow;
import fr.zalritia.airkitchen.tablet.configuration.windows.AKConfigEntrepriseWindow;
import fr.zalritia.airkitchen.tablet.configuration.windows.AKConfigPeriphWindow;
import fr.zalritia.airkitchen.tablet.configuration.windows.AKConfigPreferenceWindow;
import fr.zalritia.airkitchen.tablet.configuration.windows.AKTabletConfigPadWindow;
import fr.zalritia.airkitchen.tablet.tables.SalleEditionActivity;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationMenuFragment;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationMenuLine;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.TabletConfigurationMenuFragment;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigBadgesNFCWindow;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.profile.ProfileHolder;

public class ConfigurationActivityNew extends AKTabletActivity {

    /**
     * The menu fragment built in getContentLayout; finish uses it to trigger the catalogue home
     * refresh.
     */
    private ConfigurationMenuFragment configurationMenuFragment;
    /**
     * Stays null until akConfigs builds its configuration lines, which is why onResume checks it
     * before use.
     */
    private ConfigurationWindowManager activityWindowManager;

    @Override
    public String getPageTitle() {
        return String.valueOf(R.string.titre_configuration);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        configurationMenuFragment = new akConfigs(this);
        return configurationMenuFragment.initConfigs(inflater, container);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showBackButton();
        if(activityWindowManager != null){
            activityWindowManager.onResume();
        }
        showVendeurPanier();

        // Runs on every resume, so it also applies on return from another screen, not only on
        // first display.
        if(!VendeurHolder.getCurrentVendeur().canAdminConfig()){
            finish();
        }
    }

    @Override
    public void finish() {
        // Refresh codes are handled before the current window is destroyed and before super.finish
        // closes the activity.
        for(int code : activityWindowManager.getConfigRefreshCodes()){
            switch (code){
                // le catalogue a été modifié
                case 102:
                    configurationMenuFragment.refreshAccueilCatalogue();
                    break;
            }
        }
        activityWindowManager.getCurrentWindow().onDestroy();
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the room editor with SALLE_EDITED, the current window is refreshed in place.
        if(requestCode == SalleEditionActivity.EDIT_SALLE_REQUEST_CODE && resultCode == SalleEditionActivity.SALLE_EDITED){
            activityWindowManager.getCurrentWindow().refresh(0);
        }
    }

    /**
     * Menu fragment that swaps in this app's windows for the entreprise, preferences, peripherals,
     * certification and NFC badge sections.
     */
    private class akConfigs extends TabletConfigurationMenuFragment {

        public akConfigs(Activity activity) {
            super(activity);
        }

        @Override
        protected void initConfigurationLines() {
            super.initConfigurationLines();
            // For the active profile that isLMBProfile, a pad configuration line is inserted at
            // indexNewPerif, pushing the lines after it down by one place.
            if(ProfileHolder.getActive().isLMBProfile()){
                lines.add(indexNewPerif, new ConfigurationMenuLine(new AKTabletConfigPadWindow(activity, windowManager), Log_User.Element.CONFIGURATION_MENU_CLICK_PAD));
            }
            // Set after super.initConfigurationLines, so the outer activity receives the same
            // manager used by the lines just built.
            activityWindowManager = windowManager;
        }

        @Override
        protected ConfigurationWindow getCatalogueWindow(Activity activity, ConfigurationWindowManager windowManager) {
            return null;
        }

        @Override
        protected ConfigurationWindow getEntrepriseWindow(Activity activity, ConfigurationWindowManager windowManager) {
            return new AKConfigEntrepriseWindow(ConfigurationActivityNew.this, windowManager);
        }

        @Override
        protected ConfigurationWindow getPreferencesWindow(Activity activity, ConfigurationWindowManager windowManager) {
            return new AKConfigPreferenceWindow(ConfigurationActivityNew.this, windowManager);
        }

        @Override
        protected ConfigurationWindow getPeriphWindow(Activity activity, ConfigurationWindowManager windowManager) {
            return new AKConfigPeriphWindow(activity, windowManager);
        }

        @Override
        protected ConfigurationWindow getCertificationWindow(Activity activity, ConfigurationWindowManager windowManager) {
            return new AKConfigCertificationWindow(ConfigurationActivityNew.this, R.string.config_certification, windowManager);
        }

        @Override
        protected ConfigurationWindow getBadgesNFCLine(Activity activity, ConfigurationWindowManager windowManager) {
            return new ConfigBadgesNFCWindow(ConfigurationActivityNew.this, windowManager);
        }

        @Override
        public void refreshAccueilCatalogue() {
            // The refresh is sent as a message with what 1024, tied to a new Handler on the main
            // looper and posted through RoverCashMessageService instead of a direct call.
            Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 1024);
            RoverCashMessageService.getInstance().post(msg);
        }
    }
}
