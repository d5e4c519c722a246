/*
 * Keeps one connector tied to the active profile and rebuilds it whenever that profile changes.
 * The old connector is stopped first. The application then supplies a new one for the profile, and
 * a connector whose restart and stop do nothing stands in when there is no profile or none is
 * supplied.
 */
package fr.zalritia.core.connecteurs;

import fr.zalritia.core.ApplicationInitializer;
import fr.zalritia.core.profile.RoverCashProfile;

/**
 * Connecteur du profil actif vers son back-office (fourni par l'application, null pour un profil
 * de démonstration). getInstance() rend un connecteur inactif quand il n'y en a pas.
 */
public abstract class ConnecteurManager {

    private static ConnecteurManager instance;
    private static RoverCashProfile instanceProfile;

    public static synchronized ConnecteurManager getInstance() {
        RoverCashProfile profile = RoverCashProfile.getActiveProfile();
        // Profiles are compared by reference, so only a different profile object triggers a
        // rebuild; a switch to no profile rebuilds too, giving the do-nothing connector.
        if (instance == null || profile != instanceProfile) {
            if (instance != null) {
                instance.stop();
            }
            instanceProfile = profile;
            instance = profile == null ? null : ApplicationInitializer.getInstance().getConnecteurManager(profile);
            if (instance == null) {
                instance = new ConnecteurManager() {
                    @Override
                    public void restart() {
                    }

                    @Override
                    public void stop() {
                    }
                };
            }
        }
        return instance;
    }

    /** (Re)lance les échanges avec le back-office. */
    public abstract void restart();

    public abstract void stop();
}
