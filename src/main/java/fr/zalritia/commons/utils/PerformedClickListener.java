/*
 * Subclasses put their action in performClick. The final onClick filters rapid repeats by elapsed
 * realtime, logs through Log_User when an element was given, then calls performClick.
 */
package fr.zalritia.commons.utils;

import android.os.SystemClock;
import android.view.View;

import fr.zalritia.core.logger.Log_User;

/**
 * Click listener that logs the user's click (when an element is given) and ignores a second
 * click within half a second, so a double tap does not run the action twice.
 */
public abstract class PerformedClickListener implements View.OnClickListener {

    private static final long MIN_DELAY_MS = 500;

    private final Log_User.Element element;
    private final Object[] params;
    /**
     * Kept per instance, so two views sharing one listener also share the delay.
     */
    private long lastClick = 0;

    public PerformedClickListener(Log_User.Element element, Object... params) {
        this.element = element;
        this.params = params;
    }

    public abstract void performClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // For clicks at 1000 ms and 1300 ms, the second is dropped. A third click at 1600 ms runs,
        // since only accepted clicks move lastClick.
        if (now - lastClick < MIN_DELAY_MS) {
            return;
        }
        lastClick = now;
        if (element != null) {
            Log_User.logClick(element, params);
        }
        performClick(v);
    }

    /**
     * For a click that has no log element yet.
     */
    public abstract static class TodoPerformedClick extends PerformedClickListener {
        public TodoPerformedClick() {
            super(null);
        }
    }
}
