/*
 * Builds the sub-window list of the general preferences window. Catalogue, cart, payment and
 * client preferences are always added, in that order. Statistics and pricing windows follow only
 * when their licence or feature checks pass. The checks are read each time the list is built, so a
 * change in licence or features shows up on the next call.
 */
package fr.zalritia.airkitchen.activities.phone.configuration.window;

import android.app.Activity;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesClients;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesEncaissement;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesPanier;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesStats;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesTarification;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.phone.configuration.PhoneConfigElementWindow;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;

import java.util.ArrayList;
import java.util.List;

public class AKPhoneConfigPreferenceWindow extends PhoneConfigElementWindow {
    public AKPhoneConfigPreferenceWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.config_menu_preferences_generales, windowManager);
    }

    @Override
    public List<ConfigurationWindow> getConfigurationVariableBlocWindows() {
        List<ConfigurationWindow> subPreferencesConfig = new ArrayList<>();

        // The catalogue window takes no level argument because its constructor fixes its own; the
        // other entries pass 1 explicitly.
        subPreferencesConfig.add(new AKPhoneConfigCatalogueWindow(getActivity(), windowManager));
        subPreferencesConfig.add(new AKPreferencesPanier(activity, windowManager, 1));
        subPreferencesConfig.add(new AKPreferencesEncaissement(activity, windowManager, 1));
        subPreferencesConfig.add(new AKPreferencesClients(activity, windowManager, 1));

        // With the statistics objectives licence and multi-tariff both on, the list has six
        // entries; with both off it has four.
        if(LMBLicencesFonctionnalites.statsObjectifs()) {
            subPreferencesConfig.add(new AKPreferencesStats(activity, windowManager, 1));
        }

        // Checked on its own, after the statistics check, so the pricing window lands last when
        // present.
        if (Fonctionnalites.tarifs.multiTarif.get()) {
            subPreferencesConfig.add(new AKPreferencesTarification(getActivity(), windowManager, 1));
        }

        return subPreferencesConfig;
    }
}
