/*
 * Opens cheque sessions on the favourite printer and forwards read, print and eject requests to
 * its service, logging every step through a shared callback. startSession checks the connection
 * first and gives the caller a session only when the printer answers. The caller then reads,
 * prints or ejects, and calls close when done, either directly or through ejectCheque with
 * closeAfter.
 */
package fr.zalritia.core.printer;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Sessions de lecture / impression de chèque sur l'imprimante favorite.
 */
public class CheckControlManager {

    /**
     * Shared, stateless logger passed to every service call so that messages and results reach the
     * printer log.
     */
    private static final CheckControlCallback LOG_CALLBACK = new CheckControlCallback() {
        @Override
        public void onMessage(String message) {
            Log_Dev.printers.i(CheckControlManager.class, "onMessage", message);
        }

        @Override
        public void onEnd(boolean success) {
            Log_Dev.printers.i(CheckControlManager.class, "onEnd", String.valueOf(success));
        }
    };

    /**
     * Ouvre une session sur l'imprimante favorite ; la session passée à onCreated est null si
     * l'imprimante ne répond pas.
     */
    public static void startSession(final ChequeSession.ICreateSession listener) {
        final LMBAbstractPrinter printer = LMBPrinterUtils.getFavoriPrinter();
        if (printer == null) {
            // Having no favourite printer gives the same null session as an unreachable printer,
            // so callers handle a single case.
            listener.onCreated(null);
            return;
        }
        final LMBPrinterService service = printer.getService();
        service.simpleConnectCheck(new LMBPrinterService.IConnectCheck() {
            @Override
            public void onEnd(boolean isConnect) {
                // A session is created only after a successful connection check, and it wraps this
                // printer's service.
                listener.onCreated(isConnect ? new ChequeSession(service) : null);
            }
        }, new CheckControlCallback() {
            @Override
            public void onMessage(String message) {
                LOG_CALLBACK.onMessage(message);
                // Messages are logged and also passed to the listener, whose default ignores them.
                // The end result is only logged, because onCreated already reports it.
                listener.onMessage(message);
            }

            @Override
            public void onEnd(boolean success) {
                LOG_CALLBACK.onEnd(success);
            }
        });
    }

    public static class ChequeSession {

        public interface ICreateSession {
            void onCreated(ChequeSession session);

            /** Message of the printer while the session opens (shown to the user). */
            default void onMessage(String message) {
            }
        }

        private final LMBPrinterService service;

        ChequeSession(LMBPrinterService service) {
            this.service = service;
        }

        public void readCheque(LMBPrinterService.IReadCheck callback) {
            service.simpleReadCheck(callback, LOG_CALLBACK);
        }

        public void printCheque(BigDecimal amount, String magasinName, String magasinCity, Date date, String memo, LMBPrinterService.IPrintCheck callback) {
            // The service receives city before name, the reverse of this method's parameter order.
            service.simplePrintCheck(callback, amount, magasinCity, magasinName, date, memo, LOG_CALLBACK);
        }

        public void ejectCheque(LMBPrinterService.IEjectCheck callback) {
            service.simpleEjectCheck(callback, LOG_CALLBACK);
        }

        /**
         * Ejects the cheque; closeAfter true also closes the session (no other cheque to read)
         * before the callback is told.
         */
        public void ejectCheque(LMBPrinterService.IEjectCheck callback, boolean closeAfter) {
            if (!closeAfter) {
                ejectCheque(callback);
                return;
            }
            // close is requested before the caller hears the result, whatever the result is.
            ejectCheque(success -> {
                close();
                callback.onEnd(success);
            });
        }

        public void close() {
            service.simpleCloseCheck(LOG_CALLBACK);
        }
    }
}
