/*
 * Looks up the favourite printer. Without one, the listener gets noPrinter. Otherwise
 * RCSinglePrinterManager.Print is started and orderSend follows at once, without waiting for the
 * print callback, whose onDone and onFailed do nothing. The Runnable overload sends both outcomes
 * to the same continuation.
 */
package fr.zalritia.commons.process;

import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

/**
 * Sends what is queued on the favourite printer, then goes on (whether it printed or not).
 */
public class EasyPrintingProcess {

    public interface OrderSendListener {
        void orderSend();

        void noPrinter();
    }

    /**
     * The runnable goes on right after the queue is sent, or at once without a printer.
     */
    public static void printQueue(final Runnable then) {
        printQueue(new OrderSendListener() {
            @Override
            public void orderSend() {
                then.run();
            }

            @Override
            public void noPrinter() {
                then.run();
            }
        });
    }

    public static void printQueue(OrderSendListener listener) {
        LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
        if (printer == null) {
            listener.noPrinter();
            return;
        }
        RCSinglePrinterManager.Print(printer, new LMBPrintingCallback() {
            @Override
            public void onDone() {
            }

            @Override
            public void onFailed(String message) {
            }
        });
        // Reached as soon as Print returns, so a print that later fails still leads to orderSend.
        listener.orderSend();
    }
}
