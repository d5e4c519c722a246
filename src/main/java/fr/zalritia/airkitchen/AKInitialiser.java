/*
 * Application startup hooks. After the base profile-launch handling, it initialises the tablet
 * device holder with the device type from AKUtils_Bridge and then starts its listening service.
 */
package fr.zalritia.airkitchen;

import android.content.Context;

import fr.zalritia.airkitchencore.AKUtils_Bridge;
import fr.zalritia.core.ApplicationInitializer;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.profile.RoverCashProfile;

public class AKInitialiser extends ApplicationInitializer {

    @Override
    public void onProfileLaunched(Context context, RoverCashProfile roverCashProfile) {
        super.onProfileLaunched(context, roverCashProfile);
        TabletDeviceHolder.getInstance().init(context, AKUtils_Bridge.getDeviceType());
        AKUtils_Bridge.startListenningService(context);
    }

    @Override
    public ConnecteurManager getConnecteurManager(RoverCashProfile roverCashProfile) {
        // Stays null for any profile that is not an LMB profile, so only LMB profiles get a
        // connector manager.
        ConnecteurManager connecteurManager = null;
        if(roverCashProfile.isLMBProfile()) {
            connecteurManager = AKUtils_Bridge.getConnecteur();
        }
        return connecteurManager;
    }
}
