/*
 * Service that reacts to screen-off and screen-on events. `onCreate` registers a receiver for both
 * broadcasts, and `onDestroy` unregisters it. `onStartCommand` reads a boolean "screen_state"
 * extra from the start intent. On screen off it saves the current document and clears the mapping
 * cache. For the LMB-type profile it also restarts the app at the login activity in a fresh task.
 * The service cannot be bound.
 */
package fr.zalritia.airkitchen.tablet.screen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.profile.ProfileHolder;

public class ScreenStateService extends Service {

    private static final String TAG = "SCREENSTATESERVICE";
    /**
     * Static, so it is built once and reused by later instances of the service; it stays non-null
     * after `onDestroy` unregisters it.
     */
    private static BroadcastReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        if(mReceiver == null) mReceiver = new ScreenBroadcastReceiver();
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must pair with the registration in `onCreate`; the same receiver object is unregistered
        // that was registered there.
        unregisterReceiver(mReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent has no extra to read, so only the default start result is returned.
        if ( intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        // "screen_state" is true when the screen has been turned off
        boolean screenOff = intent.getBooleanExtra("screen_state", false);
        if (screenOff) {
            // The document is saved before the mapping cache is cleared and before the login
            // screen can replace the current task.
            DocHolder.getInstance().doSaveOrUpdate();
            MappingManager.getInstance().clearMap();
            if (ProfileHolder.getInstance().getActiveProfile().isLMBProfile()) {
                Intent loginIntent = new Intent(this, ActivityBridge.getInstance().getLoginActivity());
                // `NEW_TASK` is required to start an activity from a service, and `CLEAR_TASK`
                // with `CLEAR_TOP` drops the existing back stack so login is the only screen left.
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(loginIntent);
            }
            Log.d(TAG, "screen off");
        }
        else Log.d(TAG, "screen on");
        return super.onStartCommand(intent, flags, startId);
    }
}
