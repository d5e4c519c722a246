/*
 * Copies a demo bundled in the application's assets into its install folder, either on a worker
 * thread or on the caller's. load picks the thread, and doLoad builds the list of asset paths the
 * mode asks for. It then copies them one by one through copy and reports each step to the listener
 * by posting to the main looper. Because every callback goes through the same main-thread handler,
 * the progress calls always arrive in order and before onSuccess or onFailed.
 */
package fr.zalritia.core.demoManager;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.logger.Log_Dev;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Installs a demo shipped in the application's assets (demos/<ref>/): PRESENTATION_LOADING
 * registers it with its icon and picture, ARTICLE_IMAGE_LOADING also copies its data (<ref>.sql)
 * and its article pictures (images/), after which it can be started. The listener is called on
 * the main thread.
 */
public class DemoApkLoader {

    public static final String ASSETS_DIR = "demos";

    public enum LOADING_MODE {
        PRESENTATION_LOADING,
        ARTICLE_IMAGE_LOADING
    }

    public interface OnApkDatasLoadedListener {
        void onProgress(int downloaded, int total);

        void onSuccess(DemoSystem demo);

        void onFailed();
    }

    private final Context context;
    private final DemoSystem demo;
    private final LOADING_MODE mode;
    private final OnApkDatasLoadedListener listener;
    /**
     * Bound to the main looper, so the listener runs on the UI thread even when doLoad runs on the
     * worker thread started by load.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DemoApkLoader(Context context, DemoSystem demo, LOADING_MODE mode, OnApkDatasLoadedListener listener) {
        this.context = context;
        this.demo = demo;
        this.mode = mode;
        this.listener = listener;
    }

    /**
     * Copies the files, on a thread of its own when async, else on the calling thread.
     */
    public void load(boolean async) {
        if (async) {
            // The thread name carries the ref so several concurrent loads can be told apart.
            new Thread(this::doLoad, "DemoApkLoader-" + demo.getRef()).start();
        } else {
            doLoad();
        }
    }

    private void doLoad() {
        try {
            AssetManager assets = context.getAssets();
            String dir = ASSETS_DIR + "/" + demo.getRef();
            // A path that is not a folder in the assets lists as empty, so a missing demo ends in
            // the empty check below.
            List<String> files = Arrays.asList(list(assets, dir));
            if (files.isEmpty()) {
                throw new IOException("Démo absente de l'application : " + demo.getRef());
            }
            // The infos file is written before any copy, so the demo is listed as installed even
            // when a later copy fails; it only counts as ready once the SQL file is there.
            demo.save();
            File target = demo.getDirectory();

            List<String> toCopy = new ArrayList<>();
            for (String name : new String[]{DemoSystem.ICON_FILE, DemoSystem.PRESENTATION_FILE}) {
                if (files.contains(name)) {
                    toCopy.add(name);
                }
            }
            // In this mode the SQL file is required and the pictures are optional; the images
            // folder is read one level deep, and each entry is copied under images/ in the target.
            if (mode == LOADING_MODE.ARTICLE_IMAGE_LOADING) {
                String sql = demo.getRef() + ".sql";
                if (!files.contains(sql)) {
                    throw new IOException("Données de la démo absentes : " + sql);
                }
                toCopy.add(sql);
                if (files.contains("images")) {
                    for (String image : list(assets, dir + "/images")) {
                        toCopy.add("images/" + image);
                    }
                }
            }
            int done = 0;
            for (String name : toCopy) {
                copy(assets, dir + "/" + name, new File(target, name));
                // Captured as a final copy for the lambda. With icon, presentation picture, SQL
                // and three images, the listener sees 1 of 6 up to 6 of 6.
                final int progress = ++done;
                mainHandler.post(() -> listener.onProgress(progress, toCopy.size()));
            }
            mainHandler.post(() -> listener.onSuccess(demo));
        } catch (IOException e) {
            Log_Dev.general.e(DemoApkLoader.class, "load", e.getMessage());
            mainHandler.post(listener::onFailed);
        }
    }

    /**
     * Guards against a null listing so callers always get an array.
     */
    private static String[] list(AssetManager assets, String path) throws IOException {
        String[] list = assets.list(path);
        return list == null ? new String[0] : list;
    }

    private static void copy(AssetManager assets, String asset, File target) throws IOException {
        // Creates the parent folders so an entry such as images/x lands in its subfolder; an
        // existing file is overwritten.
        target.getParentFile().mkdirs();
        try (InputStream in = assets.open(asset); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
