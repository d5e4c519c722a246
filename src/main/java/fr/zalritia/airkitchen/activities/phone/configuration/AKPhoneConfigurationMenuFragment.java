/*
 * Supplies this app's windows to the shared phone configuration menu. Enterprise, preferences,
 * certification and pad lines use AK subclasses; peripherals and NFC badges use the common
 * windows; the catalogue factory returns null. initConfigurationLines adds the pad line on top of
 * the base lines only for an LMB profile.
 */
package fr.zalritia.airkitchen.activities.phone.configuration;

import android.app.Activity;

import fr.zalritia.airkitchen.activities.phone.configuration.window.AKPhoneCertificationWindow;
import fr.zalritia.airkitchen.activities.phone.configuration.window.AKPhoneConfigEntrepriseWindow;
import fr.zalritia.airkitchen.activities.phone.configuration.window.AKPhoneConfigPadWindow;
import fr.zalritia.airkitchen.activities.phone.configuration.window.AKPhoneConfigPreferenceWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationMenuLine;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigBadgesNFCWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigPeriphWindow;
import fr.zalritia.commons.activities.phone.configuration.PhoneConfigurationMenuFragment;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.profile.ProfileHolder;

public class AKPhoneConfigurationMenuFragment extends PhoneConfigurationMenuFragment {
    public AKPhoneConfigurationMenuFragment(Activity activity) {
        super(activity);
    }

     protected void initConfigurationLines(){
        // super runs first so that lines and indexNewPerif are filled before the pad line is
        // inserted.
        super.initConfigurationLines();

        if(ProfileHolder.getActive().isLMBProfile()){
            lines.add(indexNewPerif, new ConfigurationMenuLine(
                    new AKPhoneConfigPadWindow(activity, windowManager),
                    Log_User.Element.CONFIG_ELEMENT_WINDOW_CLICK_PAD));
        }
    }

    @Override
    protected ConfigurationWindow getEntrepriseWindow(final Activity _activity, final ConfigurationWindowManager windowManager){
        return new AKPhoneConfigEntrepriseWindow(_activity, windowManager);
    }

    @Override
    protected ConfigurationWindow getPreferencesWindow(final Activity _activity, final ConfigurationWindowManager windowManager){
        return new AKPhoneConfigPreferenceWindow(_activity, windowManager);
    }

    @Override
    protected ConfigurationWindow getPeriphWindow(final Activity _activity, final ConfigurationWindowManager windowManager){
        return new ConfigPeriphWindow(_activity, windowManager);
    }

    @Override
    protected ConfigurationWindow getCertificationWindow(final Activity _activity, final ConfigurationWindowManager windowManager){
        return new AKPhoneCertificationWindow(_activity, windowManager);
    }

    @Override
    protected ConfigurationWindow getBadgesNFCLine(final Activity _activity, final ConfigurationWindowManager windowManager) {
        return new ConfigBadgesNFCWindow(_activity, windowManager);
    }

    @Override
    protected ConfigurationWindow getCatalogueWindow(final Activity _activity, final ConfigurationWindowManager windowManager){
        // No catalogue window comes from this factory; catalogue settings are reached through
        // AKPhoneConfigCatalogueWindow under the preferences window.
        return null;
    }
}
