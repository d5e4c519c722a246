/*
 * One job in a printer's queue. Ids come from a class-wide counter incremented under the class
 * lock, so ids are distinct and increasing. The manager sets the callback before queueing and
 * calls run when the job's turn comes, while markFinished lets only the first completion report
 * through.
 */
package fr.zalritia.core.printer;

import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;

/**
 * Une tâche de la file d'une imprimante (impression d'une suite de documents, ouverture du
 * tiroir). Les tâches passent une par une ; callback est lancé quand vient son tour.
 */
public class PrinterAction {

    private static int lastId = 0;

    public final int id;
    final LMBWrapperQueue queue;
    /**
     * The manager compares this with itself to decide whether the queue's success and failure
     * hooks fire.
     */
    final Object source;
    private Runnable callback;
    private LMBPrintingCallback resultCallback;
    private boolean finished = false;

    public PrinterAction(LMBWrapperQueue queue, Object source) {
        synchronized (PrinterAction.class) {
            this.id = ++lastId;
        }
        this.queue = queue;
        this.source = source;
    }

    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void setResultCallback(LMBPrintingCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    LMBPrintingCallback getResultCallback() {
        return resultCallback;
    }

    /** Vrai la première fois seulement : une tâche ne se termine qu'une fois. */
    synchronized boolean markFinished() {
        if (finished) return false;
        finished = true;
        return true;
    }

    void run() {
        if (callback != null) callback.run();
    }
}
