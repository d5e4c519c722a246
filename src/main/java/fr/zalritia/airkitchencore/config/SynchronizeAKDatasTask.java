/*
 * Overrides the start of data synchronisation to run the app-specific task, which queues the extra
 * room and preparation-zone classes.
 */
package fr.zalritia.airkitchencore.config;

import android.app.Activity;
import android.os.AsyncTask;

import fr.zalritia.core.connecteurs.esb2.config.NewAppData;
import fr.zalritia.core.connecteurs.esb2.config.SynchronizeRCDatasTask;

public class SynchronizeAKDatasTask extends SynchronizeRCDatasTask {
    public SynchronizeAKDatasTask(Activity activity, NewAppData newAppData, OnSynchronizeToLMB listener) {
        super(activity, newAppData, listener);
    }

    @Override
    protected void startSynchronisation() {
        // Run on the shared thread pool, so it does not wait behind other AsyncTasks; the callback
        // forwards to listener.onStarting.
        new AKSynchronisationTask(() -> listener.onStarting()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
