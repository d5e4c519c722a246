/*
 * Narrows the catalogue preferences to four blocks for article display on phone, using the block
 * builders of PreferencesCatalogue.
 */
package fr.zalritia.commons.activities.phone.configuration.windows.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesCatalogue;

import java.util.ArrayList;
import java.util.List;

/**
 * Article display preferences of the phone catalogue.
 */
public class PhonePreferencesArticlesDisplay extends PreferencesCatalogue {

    public PhonePreferencesArticlesDisplay(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, windowManager, level);
    }

    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        // A new list is built on each call, in display order: reference, label, add button,
        // declinations. Any other block the parent can build is left out here.
        List<ConfigBloc> blocs = new ArrayList<>();
        blocs.add(getRefDisplay());
        blocs.add(getLibelleDisplay());
        blocs.add(getShowAddButton());
        blocs.add(getDeclinaisonDisplay());
        return blocs;
    }
}
