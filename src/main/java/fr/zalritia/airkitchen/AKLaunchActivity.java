package fr.zalritia.airkitchen;

import fr.zalritia.commons.activities.launch.LaunchActivity;
import fr.zalritia.commons.activities.synchronisation.SynchronisationView;

public class AKLaunchActivity extends LaunchActivity {

    @Override
    protected void launchSynchroLMB(String mdp, String deviceType, boolean isConfigured) {
        SynchronisationView.open(this, mdp, deviceType, isConfigured);
    }

}
