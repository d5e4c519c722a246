/*
 * Groups unrelated static helpers: memory and folder dumps written to a given log, a main-thread
 * test, two time-limited caches and a work queue. One cache is filled synchronously and the other
 * through a callback. The queue runs items one after another on its own thread. The caches and the
 * queue hold per-instance state; the other helpers keep none.
 */
package fr.zalritia.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Debug;
import android.os.Looper;

import fr.zalritia.core.logger.Log_Dev;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Outils divers : mémoire, fils d'exécution, valeurs mises en cache, piles de traitements.
 */
public class Utils {

    public interface BitmapListener {
        void run(Bitmap bitmap);
    }

    public interface BooleanListener {
        void run(boolean value);
    }

    public static boolean isMainThread() {
        // True only when the calling thread's looper is the main one; a background thread without
        // a looper gets null and so false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Mémoire vive disponible de l'appareil, dans le journal donné. */
    public static void logRamUsed(Context context, Log_Dev log) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // Byte counts are divided by 1048576 with integer division, so 1572864 bytes is logged as
        // 1 Mo.
        log.d(Utils.class, "logRamUsed", "RAM disponible : " + info.availMem / 1048576 + " Mo / " + info.totalMem / 1048576 + " Mo" + (info.lowMemory ? " (mémoire basse)" : ""));
    }

    /** Mémoire utilisée par l'application (tas Java et natif), dans le journal donné. */
    public static void logMemoryUsed(Context context, Log_Dev log) {
        Runtime runtime = Runtime.getRuntime();
        // Heap in use is the heap reserved so far minus its free part; maxMemory is the ceiling
        // the heap may grow to.
        long used = runtime.totalMemory() - runtime.freeMemory();
        log.d(Utils.class, "logMemoryUsed", "Tas Java : " + used / 1048576 + " Mo / " + runtime.maxMemory() / 1048576 + " Mo, natif : " + Debug.getNativeHeapAllocatedSize() / 1048576 + " Mo");
    }

    /** Arborescence du dossier (chemins et tailles), une ligne par fichier. */
    public static String dumpFolder(File folder) {
        StringBuilder sb = new StringBuilder();
        dump(folder, "", sb);
        return sb.toString();
    }

    /**
     * Writes the name at the current indentation, then recurses into the children with two more
     * spaces, so each depth level is two spaces deeper. Sizes are in bytes and appear only for
     * regular files.
     */
    private static void dump(File file, String indent, StringBuilder sb) {
        sb.append(indent).append(file.getName());
        if (file.isFile()) {
            sb.append(" (").append(file.length()).append(" o)");
        }
        sb.append('\n');
        // listFiles returns null for a plain file or an unreadable folder, which ends the
        // recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                dump(child, indent + "  ", sb);
            }
        }
    }

    /**
     * Valeur calculée (inject) puis gardée durationMillis ms.
     */
    public static abstract class CachedValue<T> {
        protected T value;
        protected long expiration;
        protected final long durationMillis;

        public CachedValue(long durationMillis) {
            this.durationMillis = durationMillis;
        }

        public abstract T inject();

        public boolean isExpired() {
            return System.currentTimeMillis() >= expiration;
        }

        /**
         * The first call always computes, because expiration starts at 0. With durationMillis
         * 60000, a call at time t computes the value and keeps it until t + 60000. A null result
         * from inject is recomputed on every call.
         */
        public synchronized T get() {
            if (value == null || isExpired()) {
                value = inject();
                expiration = System.currentTimeMillis() + durationMillis;
            }
            return value;
        }

        /**
         * Setting expiration to 0 makes the next get recompute; the stored value stays until then.
         */
        public synchronized void invalidate() {
            expiration = 0;
        }
    }

    /**
     * Valeur obtenue de façon asynchrone (serveur...) puis gardée durationMillis ms.
     */
    public static abstract class CachedValueExterne<T> {

        public interface ValueListener<T> {
            void onResult(T value);
        }

        protected T value;
        protected long expiration;
        protected final long durationMillis;

        public CachedValueExterne(long durationMillis) {
            this.durationMillis = durationMillis;
        }

        protected abstract void inject(ValueListener<T> callback);

        public boolean isExpired() {
            return System.currentTimeMillis() >= expiration;
        }

        /**
         * Not synchronized, so each get made while no fresh value is stored starts its own inject.
         * The value is stored only when inject calls back, on whichever thread it uses.
         */
        public void get(final ValueListener<T> listener) {
            if (value != null && !isExpired()) {
                listener.onResult(value);
                return;
            }
            inject(new ValueListener<T>() {
                @Override
                public void onResult(T result) {
                    value = result;
                    expiration = System.currentTimeMillis() + durationMillis;
                    listener.onResult(result);
                }
            });
        }
    }

    /**
     * Pile de traitements faits un à un, dans l'ordre, sur un fil dédié.
     */
    public static abstract class Stacker<T> {
        /**
         * One worker thread per Stacker, so added items run in the order they were added and never
         * in parallel.
         */
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        protected abstract void execute(T object);

        public void add(final T object) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        execute(object);
                    } catch (Exception e) {
                        // Failures go to the general log instead of escaping run, and the next
                        // queued item still runs.
                        Log_Dev.general.e(Stacker.class, "execute", e);
                    }
                }
            });
        }
    }

    /**
     * Diagnostic à distance : le back-office demande un niveau de journal plus détaillé.
     */
    public static class Diagnostic {
        /** level : verbose, debug, info, warn ou error. */
        public static void start(String level) {
            Log_Dev.setFileLevel(level);
        }
    }
}
