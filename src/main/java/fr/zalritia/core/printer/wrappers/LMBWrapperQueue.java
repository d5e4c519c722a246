/*
 * Thread-safe list of wrappers printed as one job. getWrappers returns a snapshot copy, which the
 * result callbacks and the JSON export iterate over, so the list can change while they run.
 */
package fr.zalritia.core.printer.wrappers;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.printer.wrappers.document.DocumentWrapper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Suite de documents envoyés en un seul travail à une imprimante.
 */
public class LMBWrapperQueue {

    /**
     * Guarded by this; every access is synchronised.
     */
    private final List<LMBWrapper> wrappers = new ArrayList<>();

    public LMBWrapperQueue() {
    }

    public synchronized void queueWrapper(LMBWrapper wrapper) {
        // Null wrappers are ignored.
        if (wrapper != null) wrappers.add(wrapper);
    }

    public synchronized void queueWrappers(LMBWrapperQueue queue) {
        // Copies the other queue's snapshot, so queueing a queue into itself does not loop.
        wrappers.addAll(queue.getWrappers());
    }

    public synchronized void remove(LMBWrapper wrapper) {
        wrappers.remove(wrapper);
    }

    public synchronized List<LMBWrapper> getWrappers() {
        return new ArrayList<>(wrappers);
    }

    public synchronized boolean isEmpty() {
        return wrappers.isEmpty();
    }

    /**
     * Imprimé : chaque document est prévenu, puis tracé dans les impressions. Les documents NF
     * (DocumentWrapper) écrivent eux-mêmes leur trace dans onSuccess.
     */
    public void onSuccess() {
        // Iterates over a snapshot without holding the lock, so a wrapper added during the
        // callbacks is not notified. Each wrapper's onSuccess runs before its insert.
        for (LMBWrapper w : getWrappers()) {
            w.onSuccess();
            if (!(w instanceof DocumentWrapper)) {
                w.insert();
            }
        }
    }

    public void onFail() {
        for (LMBWrapper w : getWrappers()) {
            w.onFail();
        }
    }

    /** Tous les ordres de tous les documents, à la suite. */
    public JSONArray toJSONArray() {
        JSONArray all = new JSONArray();
        for (LMBWrapper w : getWrappers()) {
            // Each wrapper's orders, Cut and End included, are appended in queue order, giving one
            // continuous array for the job.
            JSONArray arr = w.getJsonWrapper(CommonsCore.getContext()).getArray();
            for (int i = 0; i < arr.length(); i++) all.put(arr.opt(i));
        }
        return all;
    }
}
