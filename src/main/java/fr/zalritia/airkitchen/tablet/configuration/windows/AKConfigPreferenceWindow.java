/*
 * Lists the sub-windows of the general preferences screen, in list order: AKPreferencesCarteMenus,
 * AKPreferencesTables, AKPreferencesPanier, AKPreferencesEncaissement, AKPreferencesClients,
 * AKPreferencesStats, PreferencesLangages and AKPreferencesDivers. Two entries are conditional, so
 * the list holds six to eight windows depending on a feature flag, a variable and the licence.
 * Each child is created with index 1, while AKPreferencesCarteMenus passes 2 to its own children.
 */
package fr.zalritia.airkitchen.tablet.configuration.windows;

import android.app.Activity;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesClients;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesDivers;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesEncaissement;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesPanier;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesStats;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesLangages;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigElementWindow;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.model.licencesFonctionnalites.LMBLicencesFonctionnalites;

import java.util.ArrayList;
import java.util.List;

public class AKConfigPreferenceWindow extends TabletConfigElementWindow {

    public AKConfigPreferenceWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.config_menu_preferences_generales, windowManager);
    }

    @Override
    public List<ConfigurationWindow> getConfigurationVariableBlocWindows() {
        List<ConfigurationWindow> windows = new ArrayList<>();
        windows.add(new AKPreferencesCarteMenus(activity, windowManager, 1));
        // The tables window is added only when both the table-ordering feature and
        // AK_VENTE_A_TABLE are true. If either is false, room settings cannot be reached from this
        // screen.
        if(Fonctionnalites.vente.commandeTable.get() && AKVariablesInstances.AK_VENTE_A_TABLE.get()){
            windows.add(new AKPreferencesTables(activity, windowManager, 1));
        }
        windows.add(new AKPreferencesPanier(activity, windowManager, 1));
        windows.add(new AKPreferencesEncaissement(activity, windowManager, 1));
        windows.add(new AKPreferencesClients(activity, windowManager, 1));
        // Stats preferences appear only when the statsObjectifs licence check passes.
        if(LMBLicencesFonctionnalites.statsObjectifs()){
            windows.add(new AKPreferencesStats(activity, windowManager, 1));
        }
        windows.add(new PreferencesLangages(activity, windowManager, 1));
        windows.add(new AKPreferencesDivers(activity, windowManager, 1));
        return windows;
    }
}
