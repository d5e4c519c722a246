/*
 * Supplies the catalogue preference screen with its configuration blocs. It reuses the bloc
 * builders inherited from PreferencesCatalogue and fixes which of them appear and in what order.
 */
package fr.zalritia.airkitchen.tablet.configuration.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesCatalogue;

import java.util.ArrayList;
import java.util.List;

public class AKPreferencesCatalogue extends PreferencesCatalogue {

    public AKPreferencesCatalogue(Activity activity, ConfigurationWindowManager configWindowManager, int title) {
        super(activity, configWindowManager, title);
    }

    /**
     * Builds a fresh list on each call holding seven inherited blocs, with no conditions, so the
     * insertion order below is exactly the order returned.
     */
    @Override
    public List<ConfigBloc> getConfigBlocs()
    {
        List<ConfigBloc> configBlocs = new ArrayList<>();

        configBlocs.add(getRefDisplay());
        configBlocs.add(getNewArticleDelay());
        configBlocs.add(getImageDisplay());
        configBlocs.add(getLibelleDisplay());
        configBlocs.add(getShowAddButton());
        configBlocs.add(getDeclinaisonDisplay());
        configBlocs.add(getPrefFicheArticlePhoto());

        return configBlocs;
    }
}
