// Stand-in for the Epson ePOS2 line display status: connection state (1 when connected).
package com.epson.epos2.linedisplay;

public class DisplayStatusInfo {
    private final int connection;

    DisplayStatusInfo(int connection) {
        this.connection = connection;
    }

    public int getConnection() {
        return connection;
    }
}
