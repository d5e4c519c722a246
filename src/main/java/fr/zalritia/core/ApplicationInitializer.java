/*
 * Holds the hooks called when a profile opens, through a singleton the application can replace.
 * onProfileLaunched clears caches tied to the previous profile and remembers which profile the
 * licence was last reset for.
 */
package fr.zalritia.core;

import android.content.Context;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.profile.RoverCashProfile;

/**
 * Application hooks run when a profile is opened. The application installs its subclass at start
 * (setInstance).
 */
public class ApplicationInitializer {

    private static ApplicationInitializer INSTANCE = new ApplicationInitializer();

    public static ApplicationInitializer getInstance() {
        return INSTANCE;
    }

    public static void setInstance(ApplicationInitializer initializer) {
        INSTANCE = initializer;
    }

    /**
     * The profile's database is open: what was kept for another profile (variables, currency,
     * licence) is dropped; the licence is asked for again once the profile is loaded.
     */
    public void onProfileLaunched(Context context, RoverCashProfile roverCashProfile) {
        MappingManager.getInstance().clearMap();
        DeviseHolder.getInstance().reset();
        // Reopening the remembered profile keeps its current licence. Any other profile drops back
        // to decouverte and becomes the remembered one.
        if (!roverCashProfile.isSameAs(licensedProfile)) {
            RoverCashLicense.getInstance().setCurrentLicense(RoverCashLicense.Licences.decouverte);
            licensedProfile = roverCashProfile;
        }
    }

    /**
     * Held per instance, so an instance installed with setInstance starts with no profile
     * remembered.
     */
    private RoverCashProfile licensedProfile;

    /**
     * Connector to the back office for that profile; none by default.
     */
    public ConnecteurManager getConnecteurManager(RoverCashProfile roverCashProfile) {
        // Subclasses override this to supply a connector; this base version gives callers null.
        return null;
    }
}
