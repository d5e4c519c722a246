package fr.zalritia.airkitchencore;

import android.content.Context;

import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.clientServeur.services.PadMasterService;
import fr.zalritia.core.connecteurs.ConnecteurManager;
import fr.zalritia.core.connecteurs.esb2.LMBDaemonManager;
import fr.zalritia.core.connecteurs.esb2.config.NewAppData;

/**
 * App identity: the LMB daemon connector, the pad master listening service, the CODE_AK
 * application code and the device type this tablet holds (master until a master registers it as
 * a pad).
 */
public class AKUtils_Bridge {

    /**
     * Returned as the application name.
     */
    private static final String AK_KEY_NAME = "AirKitchen";


    public static ConnecteurManager getConnecteur(){
        return new LMBDaemonManager();
    }

    public static void startListenningService(Context context){
        PadMasterService.getInstance().start(context);
    }

    public static NewAppData.CODE_APPLICATION getCodeApplication(){
        return NewAppData.CODE_APPLICATION.CODE_AK;
    }

    public static TabletDevice.DeviceType getDeviceType(){
        return TabletDeviceHolder.getInstance().getDeviceType();
    }

    public static String getApplicationName(){
        return AK_KEY_NAME;
    }
}
