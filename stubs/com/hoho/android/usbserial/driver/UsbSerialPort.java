// Stand-in for the USB serial driver port: opens on the device connection and reads/writes its
// first bulk endpoints (in and out).
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

/**
 * Unlike the USB serial library, which picks a chip-specific driver and can set line parameters,
 * this port takes only the first bulk IN/OUT pair found, claims that interface and moves raw
 * bytes.
 */
public class UsbSerialPort {
    private final UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbEndpoint in;
    private UsbEndpoint out;

    public UsbSerialPort(UsbDevice device) {
        this.device = device;
    }

    public void open(UsbDeviceConnection connection) throws IOException {
        this.connection = connection;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface itf = device.getInterface(i);
            for (int e = 0; e < itf.getEndpointCount(); e++) {
                UsbEndpoint ep = itf.getEndpoint(e);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                    if (ep.getDirection() == UsbConstants.USB_DIR_IN && in == null) in = ep;
                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT && out == null) out = ep;
                }
            }
            if (in != null && out != null) {
                connection.claimInterface(itf, true);
                return;
            }
        }
        throw new IOException("No bulk endpoints on " + device.getDeviceName());
    }

    public int read(byte[] buffer, int timeoutMs) throws IOException {
        if (connection == null) throw new IOException("Port closed");
        int n = connection.bulkTransfer(in, buffer, buffer.length, timeoutMs);
        return Math.max(n, 0);
    }

    public int write(byte[] buffer, int timeoutMs) throws IOException {
        if (connection == null) throw new IOException("Port closed");
        int n = connection.bulkTransfer(out, buffer, buffer.length, timeoutMs);
        if (n < 0) throw new IOException("Write failed");
        return n;
    }

    public void close() throws IOException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
