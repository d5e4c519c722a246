/*
 * A single shared broadcast receiver listens for connectivity broadcasts and asks NetworkUtils for
 * the current status on each one. It passes the status to its one listener only when the status
 * differs from the last one seen. registerReceiver creates the instance if needed and registers it
 * with the given context at most once, guarded by the registeredState flag. A listener set through
 * setOnNetworkStateChange replaces any earlier one, and null stops notifications.
 */
package fr.zalritia.core.internet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import fr.zalritia.core.internet.utils.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {

    private static NetworkChangeReceiver SINGLETON;
    public interface OnNetworkStateChange {
        void onStateChange(int status);
    }

    /**
     * Last status reported; starting at -11 means the first broadcast notifies unless the status
     * is also -11.
     */
    private int currentState = -11; //Valeur "UNSET" : aucun état connu
    private OnNetworkStateChange onNetworkStateChange;
    private boolean registeredState = false;

    private NetworkChangeReceiver(){}

    public static NetworkChangeReceiver getInstance(){
        if(SINGLETON == null){
            SINGLETON = new NetworkChangeReceiver();
        }
        return SINGLETON;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        String action = intent.getAction();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int status = NetworkUtils.getConnectivityStatus(context);
            // Repeated broadcasts with an unchanged status are dropped here, so the listener sees
            // each change once.
            if(currentState != status) {
                currentState = status;
                if(onNetworkStateChange != null){
                    onNetworkStateChange.onStateChange(status);
                }
            }
        }
    }

    public static void registerReceiver(Context context){
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        NetworkChangeReceiver receiver = getInstance();
        if(!receiver.isRegisteredState()){
            // The flag is set before registering and nothing in this class clears it, so later
            // calls do nothing, whatever context they pass.
            receiver.setRegisteredState(true);
            context.registerReceiver(receiver, intentFilter);
        }
    }


    /* **************************************************************** /
    /*                         LISTENER GET -- SET                      /
     /* **************************************************************** */

    public void setOnNetworkStateChange(OnNetworkStateChange onNetworkStateChange) {
        this.onNetworkStateChange = onNetworkStateChange;
    }

    public boolean isRegisteredState() {
        return registeredState;
    }

    public void setRegisteredState(boolean registeredState) {
        this.registeredState = registeredState;
    }

}
