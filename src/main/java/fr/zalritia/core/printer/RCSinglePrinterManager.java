/*
 * Runs the print queue of one printer. Queue adds documents to wrapperQueue, and Print takes the
 * whole pending batch, wraps it in a PrinterAction and appends it to actions. next runs one action
 * at a time, tracked by current. It connects the service first on PRINTER_POOL when needed, and
 * holds the queue while the printer's customer display is showing. Each action's completion
 * callback clears current, resumes the display if needed and calls next. actions, current and the
 * wrapperQueue swap are guarded by this manager's lock.
 */
package fr.zalritia.core.printer;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.printerServices.LMBConnectionCallback;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * File d'impression d'une imprimante. Les documents sont mis en attente (Queue) puis envoyés
 * ensemble (Print) ; les travaux d'une même imprimante passent l'un après l'autre, après
 * connexion du service. Les méthodes statiques sans imprimante visent l'imprimante favorite.
 */
public class RCSinglePrinterManager {

    public final LMBAbstractPrinter printer;
    /**
     * Replaced by a new empty queue on every print, so documents queued afterwards form the next
     * batch.
     */
    public LMBWrapperQueue wrapperQueue = new LMBWrapperQueue();

    private final List<PrinterAction> actions = new ArrayList<>();
    /**
     * The action being printed; null when the printer is idle or waiting for the display.
     */
    private PrinterAction current;

    public RCSinglePrinterManager(LMBAbstractPrinter printer) {
        this.printer = printer;
    }

    // -------------------------------------------------------------------------------------
    // API statique
    // -------------------------------------------------------------------------------------

    public static void Queue(LMBWrapper wrapper) {
        // Without a favourite printer the document is dropped with only a warning.
        LMBAbstractPrinter favori = LMBPrinterUtils.getFavoriPrinter();
        if (favori == null) {
            Log_Dev.printers.w(RCSinglePrinterManager.class, "Queue", "Aucune imprimante favorite");
            return;
        }
        Queue(favori, wrapper);
    }

    public static void Queue(LMBAbstractPrinter printer, LMBWrapper wrapper) {
        // Nothing is sent until Print is called for the same printer.
        printer.getManager().wrapperQueue.queueWrapper(wrapper);
    }

    public static void Queue(LMBAbstractPrinter printer, LMBWrapperQueue queue) {
        printer.getManager().wrapperQueue.queueWrappers(queue);
    }

    /** Envoie ce qui est en attente sur l'imprimante favorite. */
    public static void Print() {
        LMBAbstractPrinter favori = LMBPrinterUtils.getFavoriPrinter();
        if (favori != null) {
            Print(favori, null);
        }
    }

    /** Imprime un texte brut, ligne par ligne, sur l'imprimante favorite. */
    public static void Print(String text) {
        LMBAbstractPrinter favori = LMBPrinterUtils.getFavoriPrinter();
        if (favori == null || text == null) {
            return;
        }
        JSONArray array = new JSONArray();
        // The -1 limit keeps trailing empty lines, so "a\nb\n" prints three lines, the last one
        // blank; a cut is added at the end.
        for (String line : text.split("\n", -1)) {
            array.put(JsonWrapper.createLine(new ColLine(line, JsonWrapperReader.TextAlign.LEFT)));
        }
        JsonWrapper wrapper = new JsonWrapper(array);
        wrapper.addCut();
        // Anything already pending on the favourite printer goes out in the same batch, because
        // Print takes the whole queue.
        Print(favori, new LMBWrapper.DummyWrapper(wrapper.getArray()), null);
    }

    public static void Print(LMBAbstractPrinter printer, LMBPrintingCallback callback) {
        printer.getManager().print(callback);
    }

    public static void Print(LMBAbstractPrinter printer, LMBWrapper wrapper, LMBPrintingCallback callback) {
        Queue(printer, wrapper);
        Print(printer, callback);
    }

    /** Vrai quand l'imprimante favorite a des travaux en attente (suspendus pendant un affichage). */
    public static boolean mainPrinterHasToResume() {
        LMBAbstractPrinter favori = LMBPrinterUtils.getFavoriPrinter();
        if (favori == null) return false;
        RCSinglePrinterManager manager = favori.getManager();
        synchronized (manager) {
            // This is the state next() leaves behind while the customer display holds the queue.
            return manager.current == null && !manager.actions.isEmpty();
        }
    }

    public static void mainPrinterResume() {
        LMBAbstractPrinter favori = LMBPrinterUtils.getFavoriPrinter();
        if (favori != null) {
            favori.getManager().next();
        }
    }

    // -------------------------------------------------------------------------------------
    // File de l'imprimante
    // -------------------------------------------------------------------------------------

    private void print(LMBPrintingCallback callback) {
        final LMBWrapperQueue queue;
        // The batch is taken and replaced under the lock, so this action owns it and later Queue
        // calls fill the new one.
        synchronized (this) {
            queue = wrapperQueue;
            wrapperQueue = new LMBWrapperQueue();
        }
        // An empty batch reports success at once and creates no action.
        if (queue.isEmpty()) {
            if (callback != null) callback.onDone();
            return;
        }
        final PrinterAction action = new PrinterAction(queue, this);
        action.setResultCallback(callback);
        action.setCallback(new Runnable() {
            @Override
            public void run() {
                // Runs only when this action's turn comes: on the caller's thread if the service
                // is already connected, otherwise on the pool thread after connecting.
                printer.getService().print(printer, queue, getPrintingCallback(action));
            }
        });
        addToQueue(action);
    }

    public void addToQueue(PrinterAction action) {
        synchronized (this) {
            actions.add(action);
        }
        next();
    }

    /**
     * Rappel de fin d'une tâche : prévient les documents (trace d'impression, NF) et l'appelant,
     * puis lance la tâche suivante.
     */
    public LMBPrintingCallback getPrintingCallback(final PrinterAction action) {
        return new LMBPrintingCallback() {
            @Override
            public void onDone() {
                // Late or repeated reports are ignored, so finish and next run once per action.
                if (!action.markFinished()) return;
                Log_Dev.printers.i(RCSinglePrinterManager.class, "onDone", printer.getDisplayableName() + " tâche " + action.id);
                // Only actions built by this manager's print trigger the queue's success and
                // failure hooks; actions added from elsewhere with another source skip them.
                if (action.source == RCSinglePrinterManager.this) {
                    action.queue.onSuccess();
                }
                if (action.getResultCallback() != null) action.getResultCallback().onDone();
                finish(action);
            }

            @Override
            public void onFailed(String message) {
                if (!action.markFinished()) return;
                Log_Dev.printers.w(RCSinglePrinterManager.class, "onFailed", printer.getDisplayableName() + " tâche " + action.id + " : " + message);
                if (action.source == RCSinglePrinterManager.this) {
                    action.queue.onFail();
                }
                if (action.getResultCallback() != null) action.getResultCallback().onFailed(message);
                finish(action);
            }
        };
    }

    /**
     * Clears current only if it is still this action, then resumes a paused customer display
     * before starting the next job.
     */
    private void finish(PrinterAction action) {
        synchronized (this) {
            if (current == action) current = null;
        }
        if (printer instanceof WithDisplayer && LMBDisplayerManager.getInstance().hasToResumeDisplay()) {
            LMBDisplayerManager.getInstance().resumeDisplay();
        }
        next();
    }

    private void next() {
        final PrinterAction action;
        synchronized (this) {
            // One job at a time: nothing starts while another is running or when the list is
            // empty.
            if (current != null || actions.isEmpty()) return;
            // l'afficheur client de l'imprimante passe d'abord : la file reprend à la fin de l'affichage
            if (printer instanceof WithDisplayer && ((WithDisplayer) printer).haveDisplayer()
                    && LMBDisplayerManager.getInstance().isDisplaying()) {
                return;
            }
            // Jobs start in the order they were added.
            action = actions.remove(0);
            current = action;
        }
        // When the service is already connected, the job runs synchronously on this thread.
        if (printer.getService().isServiceConnected()) {
            action.run();
            return;
        }
        // la connexion peut bloquer (réseau, Bluetooth) : jamais sur le fil de l'interface
        LMBPrinterUtils.PRINTER_POOL.execute(new Runnable() {
            @Override
            public void run() {
                printer.getService().connectService(printer, new LMBConnectionCallback() {
                    @Override
                    public void onConnected() {
                        action.run();
                    }

                    @Override
                    public void onDisconnected(Exception e) {
                        // A failed connection reports the job as failed, which finishes it and
                        // moves the queue on.
                        getPrintingCallback(action).onFailed(CommonsCore.getResourceString(R.string.printer_cant_connect));
                    }
                });
            }
        });
    }

    /**
     * True while a job is running or waiting, including while the queue is held for the display.
     */
    public synchronized boolean isPrinting() {
        return current != null || !actions.isEmpty();
    }
}
