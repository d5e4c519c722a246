// Stand-in for the Epson ePOS2 printer status: connection flag only.
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    private final int connection;

    PrinterStatusInfo(int connection) {
        this.connection = connection;
    }

    public int getConnection() {
        return connection;
    }
}
