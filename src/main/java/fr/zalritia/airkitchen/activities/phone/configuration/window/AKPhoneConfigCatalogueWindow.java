/*
 * Package-private catalogue settings window, titled with the menus string, that groups two
 * sub-windows: article display preferences and category and article handling. It is passed 1 as
 * its last constructor argument and its children are passed 2. AKPhoneConfigPreferenceWindow also
 * passes 1 to its direct children, so each level passes one more than itself.
 */
package fr.zalritia.airkitchen.activities.phone.configuration.window;

import android.app.Activity;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.commons.activities.phone.configuration.PhoneConfigElementWindow;
import fr.zalritia.commons.activities.phone.configuration.windows.PhoneConfigHandleCategArticle;
import fr.zalritia.commons.activities.phone.configuration.windows.preferences.PhonePreferencesArticlesDisplay;

import java.util.ArrayList;
import java.util.List;

class AKPhoneConfigCatalogueWindow extends PhoneConfigElementWindow {

    AKPhoneConfigCatalogueWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.carte_menus, windowManager, 1);
    }

    @Override
    public List<ConfigurationWindow> getConfigurationVariableBlocWindows() {
        // A fresh list is built on each call, with the article display window ahead of the
        // category handling window.
        List<ConfigurationWindow> subPreferencesConfig = new ArrayList<>();

        subPreferencesConfig.add(new PhonePreferencesArticlesDisplay(activity, windowManager, 2));
        subPreferencesConfig.add(new PhoneConfigHandleCategArticle(activity, windowManager, 2));

        return subPreferencesConfig;
    }
}
