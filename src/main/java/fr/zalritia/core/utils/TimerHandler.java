/*
 * Debounces actions on the main thread. Each execute call drops the action still waiting and
 * schedules the new one delay ms later. With the default 2000 ms, execute(A) at 0 ms then
 * execute(B) at 500 ms runs only B, at 2500 ms.
 */
package fr.zalritia.core.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Exécution différée qui regroupe les demandes rapprochées : seule la dernière action demandée
 * pendant le délai est exécutée.
 */
public class TimerHandler {

    public static final long DEFAULT_DELAY = 2000;

    /**
     * Bound to the main looper, so actions run on the UI thread whatever thread calls execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long delay;
    private Runnable pending;

    public TimerHandler() {
        this(DEFAULT_DELAY);
    }

    public TimerHandler(long delay) {
        this.delay = delay;
    }

    public synchronized void execute(Runnable action) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = action;
        handler.postDelayed(action, delay);
    }

    public synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
