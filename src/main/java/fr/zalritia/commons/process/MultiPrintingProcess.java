/*
 * Works through a private copy of the lines as a queue. printNext removes the head line, prints
 * it, and from either print callback reports that line and recurses, so a line starts only after
 * the previous one has answered. A failed line never stops the run, and onEnd comes once the queue
 * is empty. The SimplePrintingCallback overload folds the per-line results into one success or
 * failure.
 */
package fr.zalritia.commons.process;

import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.MultiPrintingLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Prints several tickets, each on its printer (e.g. preparation tickets on the kitchen printers),
 * one after the other, and reports each outcome.
 */
public class MultiPrintingProcess {

    public interface MultiPrintingListener {
        void onFail(MultiPrintingLine line, String errorMessage);

        void onSuccess(MultiPrintingLine line);

        default void onEnd() {
        }
    }

    /**
     * Overall outcome: success only if every line printed.
     */
    public interface SimplePrintingCallback {
        void onFail();

        void onSuccess();
    }

    public static void start(List<MultiPrintingLine> lines, final SimplePrintingCallback callback) {
        // A one-element array lets the anonymous listener set the flag, and once any line fails it
        // stays true. With an empty list onEnd runs at once and reports success.
        final boolean[] echec = {false};
        start(lines, new MultiPrintingListener() {
            @Override
            public void onFail(MultiPrintingLine line, String errorMessage) {
                echec[0] = true;
            }

            @Override
            public void onSuccess(MultiPrintingLine line) {
            }

            @Override
            public void onEnd() {
                if (echec[0]) {
                    callback.onFail();
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    public static void start(List<MultiPrintingLine> lines, MultiPrintingListener listener) {
        // Copied because printNext removes lines as it goes; the caller's list stays untouched.
        printNext(new ArrayList<>(lines), listener);
    }

    private static void printNext(final List<MultiPrintingLine> lines, final MultiPrintingListener listener) {
        if (lines.isEmpty()) {
            listener.onEnd();
            return;
        }
        // Removing the head before printing means each line is printed exactly once, whichever
        // callback answers.
        final MultiPrintingLine line = lines.remove(0);
        RCSinglePrinterManager.Print(line.printer, line.wrapper, new LMBPrintingCallback() {
            @Override
            public void onDone() {
                listener.onSuccess(line);
                // Success and failure both continue with the rest of the queue; e.g. with lines A,
                // B, C where B fails, C still prints and onEnd follows C.
                printNext(lines, listener);
            }

            @Override
            public void onFailed(String message) {
                listener.onFail(line, message);
                printNext(lines, listener);
            }
        });
    }
}
