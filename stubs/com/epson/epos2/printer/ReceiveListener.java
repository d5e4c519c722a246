// Stand-in for the Epson ePOS2 printer listener: told the result code of a sent job.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printerObj, int code, PrinterStatusInfo status, String printJobId);
}
