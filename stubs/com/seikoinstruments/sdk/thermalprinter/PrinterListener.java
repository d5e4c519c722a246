// Stand-in for the Seiko SDK discovery listener.
package com.seikoinstruments.sdk.thermalprinter;

public interface PrinterListener {
    void finishEvent(PrinterEvent printerEvent);
}
