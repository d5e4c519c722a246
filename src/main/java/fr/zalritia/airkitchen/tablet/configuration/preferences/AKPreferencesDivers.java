/*
 * Adds no behaviour of its own: it only passes the activity, window manager and title resource
 * through to PreferencesDivers, so all of its behaviour comes from that parent.
 */
package fr.zalritia.airkitchen.tablet.configuration.preferences;

import android.app.Activity;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesDivers;

public class AKPreferencesDivers extends PreferencesDivers {

    public AKPreferencesDivers(Activity activity, ConfigurationWindowManager configWindowManager, int title) {
        super(activity, configWindowManager, title);
    }

}
