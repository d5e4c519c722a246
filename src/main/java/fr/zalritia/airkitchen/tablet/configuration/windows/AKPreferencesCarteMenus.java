/*
 * Groups menu-card settings into sub-windows for catalogue, article categories, tarification,
 * options and preparation zones, each created with index 2. Catalogue and categories always
 * appear. Tarification needs the multi-tariff feature, and options plus preparation zones need a
 * non-basic licence, so the list holds two to five windows.
 */
package fr.zalritia.airkitchen.tablet.configuration.windows;

import android.app.Activity;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesCatalogue;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesTarification;
import fr.zalritia.airkitchen.tablet.configuration.windows.handleList.AKConfigHandleCategArticle;
import fr.zalritia.airkitchen.tablet.configuration.windows.handleList.ConfigHandleOptions;
import fr.zalritia.airkitchen.tablet.configuration.windows.handleList.ConfigHandlePreparationsZones;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigElementWindow;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

import java.util.ArrayList;
import java.util.List;

public class AKPreferencesCarteMenus extends TabletConfigElementWindow {
    /**
     * Same as the three-argument constructor with index 1, the value AKConfigPreferenceWindow
     * passes.
     */
    public AKPreferencesCarteMenus(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.carte_menus, windowManager, 1);
    }

    public AKPreferencesCarteMenus(Activity activity, ConfigurationWindowManager windowManager, int index) {
        super(activity, R.string.carte_menus, windowManager, index);
    }

    @Override
    public List<ConfigurationWindow> getConfigurationVariableBlocWindows() {
        List<ConfigurationWindow> windows = new ArrayList<>();

        windows.add(new AKPreferencesCatalogue(getActivity(), windowManager, 2));

        windows.add(new AKConfigHandleCategArticle(getActivity(), windowManager, 2));

        if(Fonctionnalites.tarifs.multiTarif.get()){
            windows.add(new AKPreferencesTarification(getActivity(), windowManager, 2));
        }

        // Options and preparation zones share one licence check, so on a basic licence neither is
        // offered.
        if (!RoverCashLicense.getInstance().isBasic()) {
            windows.add(new ConfigHandleOptions(getActivity(), windowManager, 2, R.string.article_edition_options, R.string.config_add));
            windows.add(new ConfigHandlePreparationsZones(getActivity(), windowManager, 2));
        }

        return windows;
    }
}
