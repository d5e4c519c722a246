/*
 * Builds two blocs of editable goals, one daily and one monthly, each with the same five labels in
 * the same order: turnover HT, turnover TTC, margins, ticket count and client count. Every line is
 * a ConfigEditLine bound to its own global variable, so the two blocs share labels but never
 * values. The class is abstract and leaves getConfigBlocs to a subclass that places these blocs.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigEditLine;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Statistics goals, per day and per month: turnover, margins, number of tickets and clients.
 */
public abstract class PreferencesStatistiques extends ConfigurationVariableBlocWindow {

    public PreferencesStatistiques(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, R.string.config_pref_statistiques, windowManager, level, Appium.AppiumId.CONFIG_PREFERENCES_BTN_STATISTIQUES);
    }

    protected ConfigBloc getQuotGoals() {
        // The list is typed ConfigEditLine rather than ConfigLine; it goes straight into the
        // generic ConfigBloc, whose type argument is inferred from it.
        List<ConfigEditLine> lines = new ArrayList<>();
        lines.add(new ConfigEditLine(activity.getString(R.string.config_stats_ca_ht), RoverCashVariableInstance.GOAL_CA_HT_DAYLY));
        lines.add(new ConfigEditLine(activity.getString(R.string.config_stats_ca_ttc), RoverCashVariableInstance.GOAL_CA_TTC_DAYLY));
        lines.add(new ConfigEditLine(activity.getString(R.string.config_stats_marges), RoverCashVariableInstance.GOAL_MARGES_DAYLY));
        lines.add(new ConfigEditLine(activity.getString(R.string.config_stats_nb_tickets), RoverCashVariableInstance.GOAL_NB_TIC_DAYLY));
        lines.add(new ConfigEditLine(activity.getString(R.string.config_stats_nb_clients), RoverCashVariableInstance.GOAL_NB_CLIENTS_DAYLY));
        return new ConfigBloc<>(activity.getString(R.string.config_stats_objectifs_quotidiens), lines);
    }

    protected ConfigBloc getMensGoals() {
        // Keep this list parallel to getQuotGoals, because a goal added to one period and not the
        // other leaves the two blocs with different lines.
        List<ConfigEditLine> lines = new ArrayList<>();
        lines.add(new ConfigEditLine(activity.getString(R.string.config_stats_ca_ht), RoverCashVariableInstance.GOAL_CA_HT_MENSUAL));
        lines.add(new ConfigEditLine(activity.getString(R.string.config_stats_ca_ttc), RoverCashVariableInstance.GOAL_CA_TTC_MENSUAL));
        lines.add(new ConfigEditLine(activity.getString(R.string.config_stats_marges), RoverCashVariableInstance.GOAL_MARGES_MENSUAL));
        lines.add(new ConfigEditLine(activity.getString(R.string.config_stats_nb_tickets), RoverCashVariableInstance.GOAL_NB_TIC_MENSUAL));
        lines.add(new ConfigEditLine(activity.getString(R.string.config_stats_nb_clients), RoverCashVariableInstance.GOAL_NB_CLIENTS_MENSUAL));
        return new ConfigBloc<>(activity.getString(R.string.config_stats_objectifs_mensuels), lines);
    }
}
