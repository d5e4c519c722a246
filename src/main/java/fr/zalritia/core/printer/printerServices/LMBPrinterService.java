/*
 * Defines what a printer service must provide for one printer type, with defaults so a service
 * overrides only what its hardware supports. print works on a new thread: beforePrint may stop the
 * job, then the wrapper queue is decoded through the printer's reader, and once decoding reports
 * its end, sendPrint delivers the result. Drawer and most check operations default to reporting
 * failure or incompatibility through their callbacks, so callers get an answer even from services
 * without that feature.
 */
package fr.zalritia.core.printer.printerServices;

import androidx.annotation.NonNull;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.CheckControlCallback;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.wrappers.LMBWrapperQueue;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONArray;

@SuppressWarnings("MethodDoesntCallSuperMethod")
public interface LMBPrinterService<T extends LMBAbstractPrinter> {
    void connectService(T printer, LMBConnectionCallback callback);
    void disconnectService(T printer, LMBDisconnectionCallback callback);
    boolean isServiceConnected();
    boolean isServiceConnecting();
    /**
     * A service that is still connecting counts as disconnected here, since this only negates
     * isServiceConnected.
     */
    default boolean isServiceDisconnected(){
        return !isServiceConnected();
    }

    default void print(final T printer, final LMBWrapperQueue wrapperQueue, final LMBPrintingCallback callback){
        Utils.ThreadUtils.createAndStart(getClass(), "print", new Runnable() {
            @Override
            public void run() {
                // When beforePrint returns false, nothing is decoded and the callback is never
                // called, so an override that refuses a job must report to the callback itself;
                // the default accepts every job.
                if(beforePrint(printer, callback)) {
                    JsonWrapperReader.decodeWrapper(wrapperQueue, printer.getPrinterReader(), printer.isStyleDisplayable(), new JsonWrapperReader.OnReadEnded() {
                        @Override
                        public void onTheEnd() {
                            // The queue is turned into JSON only when printer debug logging is on,
                            // so that work is skipped otherwise.
                            if (Log_Dev.printers.d()) {
                                JSONArray array = wrapperQueue.toJSONArray();
                                Log_Dev.printers.d(LMBPrinterService.this.getClass(), "print", array.toString());
                            }
                            // Sending happens inside the decode-end callback, so it starts only
                            // after decoding has reported its end.
                            sendPrint(printer, callback);
                        }
                    });
                }
            }
        });
    }

    default boolean beforePrint(T printer, LMBPrintingCallback callback){
        return true;
    }

    default void openDrawer(T printer, LMBPrintingCallback callback){
        callback.onFailed(CommonsCore.getContext().getString(R.string.pas_tiroir_caisse));
    }

    /**
     * Reports success without sending anything, so a service that really prints must override it.
     */
    default void sendPrint(T printer, LMBPrintingCallback callback){
        callback.onDone();
    }

    default void readCheck(@NonNull CheckControlCallback callback){
        callback.onMessage(CommonsCore.getResourceString(R.string.printer_incompatible_check_read));
        callback.onEnd(false);
    }

    default void printCheck(BigDecimal totalAmount, @NonNull CheckControlCallback callback){
        callback.onMessage(CommonsCore.getResourceString(R.string.printer_incompatible_check_print));
        callback.onEnd(false);
    }

    default void readPrintCheck(@NonNull CheckControlCallback callback, BigDecimal totalAmount, String title){
        callback.onMessage(CommonsCore.getResourceString(R.string.printer_incompatible_check_print));
        callback.onEnd(false);
    }

    /**
     * The default does nothing and calls no callback.
     */
    default void simpleCloseCheck(@NonNull CheckControlCallback callback){
    }

    default void simpleConnectCheck(@NonNull IConnectCheck iConnectCheck, @NonNull CheckControlCallback generalControlCallback){
        iConnectCheck.onEnd(false);
    }
    interface IConnectCheck {
        void onEnd(boolean isConnect);
    }

    default void simpleReadCheck(@NonNull IReadCheck iReadCheck, @NonNull CheckControlCallback generalControlCallback){
        iReadCheck.onEnd(IReadCheck.ResultReadCheck.FAIL);
    }
    interface IReadCheck {
        void onRead(String altID);
        void onEnd(ResultReadCheck resultReadCheck);

        enum ResultReadCheck{
            SUCCESS,
            FAIL,
            FAIL_NOTIFY
        }
    }


    default void simplePrintCheck(@NonNull IPrintCheck iPrintCheck,
                                  BigDecimal totalAmount,
                                  String altID,
                                  String memTitle,
                                  Date date,
                                  String memo,
                                  @NonNull CheckControlCallback generalControlCallback){
        iPrintCheck.onEnd(false);
    }
    interface IPrintCheck {
        void onEnd(boolean success);
    }

    /**
     * Unlike the other check defaults, ejecting reports true, so a caller's eject step completes
     * as successful even without check support.
     */
    default void simpleEjectCheck(@NonNull IEjectCheck iEjectCheck, @NonNull CheckControlCallback generalControlCallback){
        iEjectCheck.onEnd(true);
    }

    interface IEjectCheck {
        void onEnd(boolean isConnect);
    }
}
