/*
 * Plays the validate sound on a new background thread, but only while the ACTIVE_SOUNDS setting is
 * on. A handler on the main looper then interrupts that thread after 5000 ms.
 */
package fr.zalritia.core.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.R;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

public class TouchSoundsUtils {

    public static void doSound(Context context){

        if (MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ACTIVE_SOUNDS)) {

            try {
                final Thread thread = fr.zalritia.tpe.utils.Utils.ThreadUtils.createAndStart(TouchSoundsUtils.class, "doSound", new Runnable() {
                    @Override
                    public void run() {
                        // MediaPlayer.create returns null when the player cannot be created, and
                        // in that case nothing is played.
                        MediaPlayer mp = MediaPlayer.create(context, R.raw.validate);
                        if(mp != null)
                            mp.start();
                    }
                });

                Handler handler = new Handler(Looper.getMainLooper());
                // The interrupt is posted to the main thread 5000 ms later, whether or not
                // playback has finished.
                handler.postDelayed(thread::interrupt, 5000);

            } catch (NullPointerException e) {
                e.getMessage();
            }
        }
    }

}
