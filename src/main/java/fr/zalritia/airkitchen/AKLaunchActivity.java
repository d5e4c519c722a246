/*
 * Launch screen that opens the LMB synchronisation view with the password, device type and
 * configured flag it receives, and starts LaunchCreationCompteActivity for account creation,
 * awaiting its result under REQUEST_CREATION_COMPTE.
 */
package fr.zalritia.airkitchen;

import android.content.Intent;

import fr.zalritia.airkitchen.tablet.launch.LaunchCreationCompteActivity;
import fr.zalritia.commons.activities.launch.LaunchActivity;
import fr.zalritia.commons.activities.synchronisation.SynchronisationView;

public class AKLaunchActivity extends LaunchActivity {

    @Override
    protected void launchSynchroLMB(String mdp, String deviceType, boolean isConfigured) {
        SynchronisationView.open(this, mdp, deviceType, isConfigured);
    }

    @Override
    protected void openCreationCompte() {
        startActivityForResult(new Intent(this, LaunchCreationCompteActivity.class), REQUEST_CREATION_COMPTE);
    }

}
