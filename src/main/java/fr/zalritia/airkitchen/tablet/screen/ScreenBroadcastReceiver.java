/*
 * Turns each screen off or on broadcast into a start of ScreenStateService, so the service
 * receives one start for each change.
 */
package fr.zalritia.airkitchen.tablet.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes the screen turning off or on to ScreenStateService (extra "screen_state": true when off).
 */
public class ScreenBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
        // Any other action returns here, so the service is only ever started for the two screen
        // actions.
        if (!screenOff && !Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            return;
        }
        Intent service = new Intent(context, ScreenStateService.class);
        service.putExtra("screen_state", screenOff);
        context.startService(service);
    }
}
