// Stand-in for the Sunmi printer SDK binding callback: told when the inner printer service is bound or lost.
package com.sunmi.peripheral.printer;

public abstract class InnerPrinterCallback {
    protected abstract void onConnected(SunmiPrinterService service);

    protected abstract void onDisconnected();
}
