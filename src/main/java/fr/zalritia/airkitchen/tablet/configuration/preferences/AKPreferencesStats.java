/*
 * Limits the statistics preference screen to two goal blocs inherited from
 * PreferencesStatistiques: getQuotGoals first, then getMensGoals.
 */
package fr.zalritia.airkitchen.tablet.configuration.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesStatistiques;

import java.util.ArrayList;
import java.util.List;

public class AKPreferencesStats extends PreferencesStatistiques {

    public AKPreferencesStats(Activity activity, ConfigurationWindowManager configWindowManager, int title) {
        super(activity, configWindowManager, title);
    }

    /**
     * Unconditional: every call returns a new two-element list, so no flag or profile hides either
     * bloc.
     */
    @Override
    public List<ConfigBloc> getConfigBlocs()
    {
        List<ConfigBloc> configBlocs = new ArrayList<>();
        configBlocs.add(getQuotGoals());
        configBlocs.add(getMensGoals());
        return configBlocs;
    }


}
