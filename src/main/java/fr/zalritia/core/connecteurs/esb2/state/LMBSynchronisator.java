/*
 * Single shared progress tracker for an import. Each table first registers its expected row count,
 * then reports rows as they are written, and every report pushes an overall percentage to the
 * current listener. setSynchroFinished clears all counts and notifies onFinished.
 */
package fr.zalritia.core.connecteurs.esb2.state;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Avancement d'une synchronisation : pour chaque table, le nombre de lignes attendues et déjà
 * écrites ; l'écouteur est prévenu à chaque pas et à la fin.
 */
public class LMBSynchronisator {

    public interface SynchronisatorListener {
        void onProgress(int percent);

        void onFinished();
    }

    private static LMBSynchronisator INSTANCE;

    private final Map<String, Integer> maxValues = new LinkedHashMap<>();
    private final Map<String, Integer> values = new LinkedHashMap<>();
    private SynchronisatorListener listener;
    private boolean running;

    public static synchronized LMBSynchronisator getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LMBSynchronisator();
        }
        return INSTANCE;
    }

    public void setListener(SynchronisatorListener listener) {
        this.listener = listener;
    }

    /**
     * Registering a table resets its done count to 0 and marks the run as started; registering the
     * same table twice keeps only the later max.
     */
    public synchronized void injectMaxValues(String table, int max) {
        running = true;
        maxValues.put(table, max);
        values.put(table, 0);
    }

    /**
     * Counts for a table that was never registered are stored, but getPercent ignores them because
     * it sums registered tables only.
     */
    public synchronized void injectValues(String table, int count) {
        Integer old = values.get(table);
        values.put(table, (old == null ? 0 : old) + count);
        if (listener != null) {
            listener.onProgress(getPercent());
        }
    }

    /**
     * Sums done rows, capped per table at that table's max, and counts negative maxima as 0.
     * Example: a 100-row table with 150 done and a 300-row table with 60 done give
     * (100+60)*100/400 = 40. With nothing registered it reports 100.
     */
    public synchronized int getPercent() {
        long max = 0, done = 0;
        for (Map.Entry<String, Integer> e : maxValues.entrySet()) {
            max += Math.max(e.getValue(), 0);
            Integer v = values.get(e.getKey());
            done += Math.min(v == null ? 0 : v, Math.max(e.getValue(), 0));
        }
        return max == 0 ? 100 : (int) (done * 100 / max);
    }

    public synchronized boolean isRunning() {
        return running;
    }

    public synchronized void setSynchroFinished() {
        running = false;
        maxValues.clear();
        values.clear();
        if (listener != null) {
            listener.onFinished();
        }
    }
}
