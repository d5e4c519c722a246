/*
 * Singleton registry of refresh listeners. Each notify call snapshots the list and delivers one
 * callback per listener on the main thread, whatever thread notified.
 */
package fr.zalritia.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens on show that data changed behind them (catalogue, current document), on the
 * main thread.
 */
public class SystemRefreshManager {

    public interface RefreshListener {
        default void onArticlesChanged() {
        }

        default void onDocEncoursChanged() {
        }
    }

    private static SystemRefreshManager INSTANCE;

    private final List<RefreshListener> listeners = new ArrayList<>();

    public static synchronized SystemRefreshManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SystemRefreshManager();
        }
        return INSTANCE;
    }

    public synchronized void addListener(RefreshListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(RefreshListener listener) {
        listeners.remove(listener);
    }

    public void notifyArticles() {
        post(true);
    }

    public void notifyDocEncours() {
        post(false);
    }

    private void post(final boolean articles) {
        final List<RefreshListener> copy;
        // The copy is taken under the lock so that listeners added or removed while the callbacks
        // run cannot disturb the loop. A listener removed after posting still gets this call.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        // A new Handler on the main looper is made per notification; the callbacks run later, not
        // before notify returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            for (RefreshListener l : copy) {
                if (articles) {
                    l.onArticlesChanged();
                } else {
                    l.onDocEncoursChanged();
                }
            }
        });
    }
}
