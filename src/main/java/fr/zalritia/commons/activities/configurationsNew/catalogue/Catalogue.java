/*
 * Implementers supply the two catalogue windows, and the default method gathers them in a list
 * with articles first and categories second.
 */
package fr.zalritia.commons.activities.configurationsNew.catalogue;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalogue windows of the configuration: article display preferences and categories.
 */
public interface Catalogue {

    ConfigurationWindow getPreferencesArticles(Activity activity, ConfigurationWindowManager windowManager);

    ConfigurationWindow getPreferencesCategories(Activity activity, ConfigurationWindowManager windowManager);

    default List<ConfigurationWindow> getConfigurationVariableBlocWindows(Activity activity, ConfigurationWindowManager windowManager) {
        // A fresh list is made on each call, so callers may change it; each call also calls both
        // factories again.
        List<ConfigurationWindow> windows = new ArrayList<>();
        // A null window is added as it is.
        windows.add(getPreferencesArticles(activity, windowManager));
        windows.add(getPreferencesCategories(activity, windowManager));
        return windows;
    }
}
