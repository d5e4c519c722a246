// Stand-in for a Seiko SDK discovered printer: model name and addresses (empty when unknown).
package com.seikoinstruments.sdk.thermalprinter;

public class PrinterInfo {
    private final String printerModelName;
    private final String bluetoothAddress;
    private final String ipAddress;

    public PrinterInfo(String printerModelName, String bluetoothAddress, String ipAddress) {
        this.printerModelName = printerModelName;
        this.bluetoothAddress = bluetoothAddress == null ? "" : bluetoothAddress;
        this.ipAddress = ipAddress == null ? "" : ipAddress;
    }

    public String getPrinterModelName() { return printerModelName; }
    public String getBluetoothAddress() { return bluetoothAddress; }
    public String getIpAddress() { return ipAddress; }
}
