/*
 * Catalogue configuration window titled with R.string.cata that plugs this app's windows into the
 * Catalogue contract: AKPreferencesCatalogue for article preferences and
 * AKConfigHandleCategArticle for categories, each built with the value 1.
 */
package fr.zalritia.airkitchen.tablet.configuration;

import android.app.Activity;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.configuration.preferences.AKPreferencesCatalogue;
import fr.zalritia.airkitchen.tablet.configuration.windows.handleList.AKConfigHandleCategArticle;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.catalogue.Catalogue;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.configurationsNew.windows.tablet.TabletConfigElementWindow;

import java.util.List;

public class TabletConfigCatalogueWindow extends TabletConfigElementWindow implements Catalogue {

    public TabletConfigCatalogueWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.cata, windowManager);
    }

    @Override
    public ConfigurationWindow getPreferencesArticles(Activity activity, ConfigurationWindowManager configurationWindowManager) {
        return new AKPreferencesCatalogue(activity, configurationWindowManager, 1);
    }

    @Override
    public ConfigurationWindow getPreferencesCategories(Activity activity, ConfigurationWindowManager configurationWindowManager) {
        return new AKConfigHandleCategArticle(activity, configurationWindowManager, 1);
    }

    @Override
    public List<ConfigurationWindow> getConfigurationVariableBlocWindows() {
        return getConfigurationVariableBlocWindows(activity, windowManager);
    }
}
