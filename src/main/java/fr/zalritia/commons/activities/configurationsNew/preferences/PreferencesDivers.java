/*
 * Builds a single bloc of three switches, each bound to one global RoverCash variable: sounds, the
 * seller search popup and logs in backups. getConfigBlocs rebuilds the lines on every call, and
 * the bloc reuses the page title as its heading.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Other preferences: sounds, seller search popup, logs in backups.
 */
public abstract class PreferencesDivers extends ConfigurationVariableBlocWindow {

    public PreferencesDivers(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, R.string.config_pref_divers, windowManager, level, Appium.AppiumId.CONFIG_PREFERENCES_BTN_DIVERS);
    }

    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        // The order of the adds sets the order of the lines handed to the bloc; a new preference
        // needs a ConfigToggleLine with its string resource and the variable it switches.
        List<ConfigLine> lines = new ArrayList<>();
        lines.add(new ConfigToggleLine(activity, R.string.config_divers_sons, RoverCashVariableInstance.ACTIVE_SOUNDS));
        lines.add(new ConfigToggleLine(activity, R.string.config_divers_recherche_vendeur, RoverCashVariableInstance.VENDEUR_POPUP_SEARCH_ACTIVATED));
        lines.add(new ConfigToggleLine(activity, R.string.config_divers_logs_sauvegarde, RoverCashVariableInstance.LOGS_SAUVEGARDE));
        List<ConfigBloc> blocs = new ArrayList<>();
        blocs.add(new ConfigBloc<>(activity.getString(R.string.config_pref_divers), lines));
        return blocs;
    }
}
