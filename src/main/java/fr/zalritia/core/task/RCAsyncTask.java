/*
 * Base for AsyncTask subclasses that logs the task name when it starts and its run time in ms when
 * it finishes.
 */
package fr.zalritia.core.task;

import android.os.AsyncTask;

import fr.zalritia.core.logger.Log_Dev;

/**
 * Tâche de fond nommée (le nom apparaît dans le journal au début et à la fin).
 */
public abstract class RCAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final String name;
    private long start;

    public RCAsyncTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    protected void onPreExecute() {
        // Both callbacks run on the main thread; a subclass that overrides them must call super,
        // or the start time and the logs are lost.
        start = System.currentTimeMillis();
        Log_Dev.general.d(RCAsyncTask.class, "onPreExecute", name);
    }

    @Override
    protected void onPostExecute(Result result) {
        // AsyncTask skips this callback when the task is cancelled, so a cancelled task logs only
        // its start.
        Log_Dev.general.d(RCAsyncTask.class, "onPostExecute", name + " : " + (System.currentTimeMillis() - start) + "ms");
    }
}
