/*
 * Asks the configured server for its list of demos and turns each entry of the JSON array into a
 * DemoCloud. download calls onPreExecute on the caller's thread, then reads the whole response on
 * a worker thread. It then posts either onSuccess or onFail to the main looper.
 */
package fr.zalritia.core.demoManager;

import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_Dev;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Fetches the list of the demos offered by the server (ROVERCASH_SERVER_URL + /ws/Demos, a JSON
 * array). Without a server set, the list is empty. Callbacks come on the main thread.
 */
public class DemoCloudLoader {

    public interface OnDemoListDownloaded {
        void onPreExecute();

        void onSuccess(List<DemoCloud> demos);

        void onFail();
    }

    private final OnDemoListDownloaded listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DemoCloudLoader(OnDemoListDownloaded listener) {
        this.listener = listener;
    }

    public void download() {
        final String base = RoverCashVariableInstance.ROVERCASH_SERVER_URL.get();
        // Runs synchronously before any check, so the caller can show its waiting state first.
        listener.onPreExecute();
        if (base == null || base.isEmpty()) {
            // With no server configured, the empty list is delivered at once on the calling thread
            // rather than posted.
            listener.onSuccess(new ArrayList<>());
            return;
        }
        new Thread(() -> {
            try {
                // Trailing slashes are dropped so the path is joined with a single slash however
                // the setting ends.
                HttpURLConnection connection = (HttpURLConnection) new URL(base.replaceAll("/+$", "") + "/ws/Demos").openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(20000);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        bytes.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                JSONArray array = new JSONArray(bytes.toString("UTF-8"));
                final List<DemoCloud> demos = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // Each DemoCloud reads the installed demos from disk in its constructor;
                    // building them here keeps that work off the main thread.
                    demos.add(new DemoCloud(array.getJSONObject(i)));
                }
                mainHandler.post(() -> listener.onSuccess(demos));
            } catch (Exception e) {
                Log_Dev.general.w(DemoCloudLoader.class, "download", "Liste des démos indisponible : " + e.getMessage());
                mainHandler.post(listener::onFail);
            }
        }, "DemoCloudLoader").start();
    }
}
