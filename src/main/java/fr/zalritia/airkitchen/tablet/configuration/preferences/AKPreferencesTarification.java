/*
 * Builds the tarification preference screen from PreferencesTarification blocs. The default-tariff
 * bloc is always present; the tariff-list bloc is added only when LMBTarifs counts more than one
 * tariff.
 */
package fr.zalritia.airkitchen.tablet.configuration.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesTarification;
import fr.zalritia.core.model.articles.LMBTarifs;

import java.util.ArrayList;
import java.util.List;

public class AKPreferencesTarification extends PreferencesTarification {
    public AKPreferencesTarification(Activity activity, ConfigurationWindowManager configWindowManager, int title) {
        super(activity, configWindowManager, title);
    }

    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        List<ConfigBloc> configBlocs = new ArrayList<>();
        configBlocs.add(getDefautTarif());
        // The count is re-read on each call. Example: a count of 1 lists only getDefautTarif,
        // while 2 or more adds getListTarifs after it.
        if(LMBTarifs.getCountListTarifs(false) > 1){
            configBlocs.add(getListTarifs());
        }
        return configBlocs;
    }
}
