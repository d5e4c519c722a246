/*
 * Adapts the Sunmi service's binder callback to LMBPrintingCallback: onRunResult turns the success
 * flag into onDone or onFailed, while the three other notifications are only logged through the
 * printers logger.
 */
package fr.zalritia.core.printer.printerServices.sunmi;

import android.os.RemoteException;

import com.sunmi.peripheral.printer.ICallback;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;

class SunmiPrinterCallback extends ICallback.Stub {

    private final LMBPrintingCallback lmbPrintingCallback;

    public SunmiPrinterCallback(LMBPrintingCallback lmbPrintingCallback) {
        this.lmbPrintingCallback = lmbPrintingCallback;
    }

    @Override
    public void onRunResult(boolean isSuccess) throws RemoteException {
        // A null callback may be passed to the constructor; results are then dropped.
        if (lmbPrintingCallback == null) {
            return;
        }
        if (isSuccess) {
            lmbPrintingCallback.onDone();
        } else {
            // The failure carries a fixed message, since onRunResult receives only a boolean.
            lmbPrintingCallback.onFailed("Error Sunmi callback : onFailed");
        }
    }

    @Override
    public void onReturnString(String value) {
        Log_Dev.printers.d(SunmiPrinterCallback.class, "onReturnString", value);
    }

    @Override
    public void onRaiseException(int code, String msg) {
        Log_Dev.printers.d(SunmiPrinterCallback.class, "onRaiseException", code + " " + msg);
    }

    @Override
    public void onPrintResult(int code, String msg) {
        Log_Dev.printers.d(SunmiPrinterCallback.class, "onPrintResult", code + " " + msg);
    }
}
