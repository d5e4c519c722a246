/*
 * Shows a read-only page naming the device's current language. The class is not abstract, so it
 * can be opened as is. getConfigBlocs reads the locale on every call, so the text follows a
 * language change once the blocs are rebuilt.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigDisplayLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Language page: the app follows the language of the device, shown here with the decimal
 * separator in use.
 */
public class PreferencesLangages extends ConfigurationVariableBlocWindow {

    public PreferencesLangages(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, R.string.config_pref_langues, windowManager, level, Appium.AppiumId.CONFIG_PREFERENCES_BTN_LANGUES);
    }

    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        // get(0) is the first, preferred locale of the configuration's LocaleList, and getLocales
        // needs API level 24 or higher. The name is displayed in that locale itself; for example
        // fr_FR gives français (France).
        Locale locale = activity.getResources().getConfiguration().getLocales().get(0);
        List<ConfigLine> lines = new ArrayList<>();
        lines.add(new ConfigDisplayLine(activity.getString(R.string.config_langue_appareil, locale.getDisplayName(locale))));
        return Collections.singletonList(new ConfigBloc<>(activity.getString(R.string.config_pref_langues), lines));
    }
}
