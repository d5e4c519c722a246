/*
 * Every makeText variant ends in show. show posts to the main looper, cancels the toast held in
 * mToast and replaces it with a new one, so only the latest toast stays on screen. A gravity of -1
 * keeps the default position and ignores the offsets.
 */
package fr.zalritia.commons.popup.communication;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.Toast;

/**
 * Toasts of the app: one at a time (a new one replaces the shown one), always posted on the main
 * thread.
 */
public class RCToast {

    /**
     * In this class it is only read and written inside runnables posted to the main looper.
     */
    protected static Toast mToast;

    public static void makeText(Context context, String text) {
        makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static void makeText(Context context, String text, int duration) {
        show(context, text, duration, -1, 0, 0);
    }

    public static void makeText(Context context, String text, int duration, int gravity, int xOffset, int yOffset) {
        show(context, text, duration, gravity, xOffset, yOffset);
    }

    private static void show(final Context context, final String text, final int duration, final int gravity, final int xOffset, final int yOffset) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mToast != null) {
                mToast.cancel();
            }
            // Any duration other than LENGTH_LONG, such as a millisecond count, becomes
            // LENGTH_SHORT.
            mToast = Toast.makeText(context, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (gravity != -1) {
                mToast.setGravity(gravity, xOffset, yOffset);
            }
            // A BadTokenException from show is caught and dropped, so a toast that cannot be shown
            // does not throw on the main thread.
            try {
                mToast.show();
            } catch (WindowManager.BadTokenException ignore) {
            }
        });
    }
}
