/*
 * Narrows the inherited client preference blocs to those allowed by a Fonctionnalites feature flag
 * and by the ActionAccess singleton, and always ends with the getNewClients bloc.
 */
package fr.zalritia.airkitchen.tablet.configuration.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesClients;
import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

import java.util.ArrayList;
import java.util.List;

public class AKPreferencesClients extends PreferencesClients {

    public AKPreferencesClients(Activity activity, ConfigurationWindowManager configWindowManager, int title) {
        super(activity, configWindowManager, title);
    }

    /**
     * The category bloc depends on clientCategories and the characteristics bloc on
     * caracClients(). Both are checked each time the list is built, so the result holds one to
     * three blocs, for example one when both checks are false.
     */
    @Override
    public List<ConfigBloc> getConfigBlocs()
    {
        List<ConfigBloc> configBlocs = new ArrayList<>();
        if(Fonctionnalites.clients.clientCategories.get()){
            configBlocs.add(getHandleCategs());
        }
        if(ActionAccess.getInstance().caracClients()) {
            configBlocs.add(getHandleCaracsClient());
        }
        configBlocs.add(getNewClients());
        return configBlocs;
    }
}
