/*
 * Walks the demo list one demo at a time. next(index) starts an asynchronous LMBDumpDB over the
 * chosen tables, and its result lands in onDump, which writes the files and then calls next(index
 * + 1), so each dump starts only after the previous files are written. The listener hears the demo
 * being built, each table dumped and each directory written, then done() once the list is used up.
 * onFail is called for the first demo whose step throws, and the chain ends there.
 */
package fr.zalritia.commons.process;

import android.app.Activity;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.database.LMBDumpDB;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Generation of the demo files: for each demo, the chosen tables of the current database are
 * dumped as SQL, with the chosen configuration variables, into "demos/<demo>.sql" and
 * "demos/<demo>_config.json" under the app's files.
 */
public class DemoGenerationProcess {

    /**
     * A demo the app offers.
     */
    public static class LMBApp {
        /**
         * Both the label sent to the listener and the base of the two file names.
         */
        public final String url;

        public LMBApp(String url) {
            this.url = url;
        }
    }

    public interface GenerationListener {
        void updalodingDemo(String message);

        void done();

        void display(String message);

        void onFail(LMBApp app);
    }

    private final Activity activity;
    private final List<LMBApp> apps;
    private final List<String> tables;
    private final List<String> configs;
    private final GenerationListener listener;

    public DemoGenerationProcess(Activity activity, List<LMBApp> apps, List<String> tables, List<String> configs, GenerationListener listener) {
        this.activity = activity;
        // The app list is copied, so changes to the caller's list cannot shift indices during the
        // run; tables and configs are kept as given.
        this.apps = new ArrayList<>(apps);
        this.tables = tables;
        this.configs = configs;
        this.listener = listener;
    }

    /**
     * The demos of the app: restaurant and bar.
     */
    public static List<LMBApp> getRCDemos() {
        return Arrays.asList(new LMBApp("restaurante"), new LMBApp("bar"));
    }

    public void start(Activity activity) {
        // Indices start at 0; with an empty app list done() is called at once and nothing is
        // written.
        next(0);
    }

    private void next(final int index) {
        if (index >= apps.size()) {
            listener.done();
            return;
        }
        final LMBApp app = apps.get(index);
        listener.updalodingDemo(app.url);
        new LMBDumpDB(tables, new LMBDumpDB.DumpDBListener() {
            @Override
            public void dumpingTable(String table) {
                listener.display(app.url + " : " + table);
            }

            @Override
            public void onProgress(int progression, int progressMax) {
            }

            @Override
            public void onResult(String sql) {
                onDump(index, app, sql);
            }
        }).execute();
    }

    private void onDump(int index, LMBApp app, String sql) {
            try {
                File dir = new File(activity.getFilesDir(), "demos");
                // A missing directory that cannot be created becomes an IOException, so that demo
                // ends in onFail instead of a write to a missing path.
                if (!dir.exists() && !dir.mkdirs()) throw new java.io.IOException(dir.getPath());
                write(new File(dir, app.url + ".sql"), sql);
                JSONObject config = new JSONObject();
                Map<String, Object> values = MappingManager.getValues();
                // Only requested keys that MappingManager holds are written: a key it lacks is
                // skipped rather than stored as null, and an empty configs list writes "{}".
                for (String key : configs) {
                    if (values.containsKey(key)) config.put(key, values.get(key));
                }
                write(new File(dir, app.url + "_config.json"), config.toString());
                listener.display(app.url + " : " + dir.getPath());
                // This call sits inside the try, so an exception thrown while starting the next
                // dump is also reported as a failure of the current demo.
                next(index + 1);
            } catch (Exception e) {
                listener.onFail(app);
            }
    }

    private static void write(File file, String content) throws java.io.IOException {
        // The file is overwritten, and try-with-resources closes the stream even when the write
        // throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
