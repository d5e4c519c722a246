/*
 * Sends raw bytes to a printer over a Bluetooth RFCOMM socket using the standard serial port UUID.
 * getService keeps one instance per printer address in a static map, so every printer object with
 * that address shares one socket. connectService opens the socket on a background thread and
 * reports through the callback from that thread. sendPrint writes the bytes the printer object
 * already built, and openDrawer writes a drawer pulse directly.
 */
package fr.zalritia.core.printer.printerServices;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.pdl.EscPos;
import fr.zalritia.core.printer.printers.LMBBluetoothPrinter;
import fr.zalritia.tpe.utils.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Lien série Bluetooth (profil SPP) vers une imprimante : les commandes construites par
 * l'imprimante sont écrites sur la socket RFCOMM.
 */
public class LMBBluetoothPrinterService implements LMBPrinterService<LMBBluetoothPrinter> {

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Entries are only ever added, so a service stays cached for the life of the process.
     */
    private static final Map<String, LMBBluetoothPrinterService> services = new HashMap<>();

    private BluetoothSocket socket;
    private boolean connecting = false;

    /** Un service par adresse, partagé par les instances de la même imprimante. */
    public static synchronized LMBBluetoothPrinterService getService(LMBBluetoothPrinter printer) {
        // Synchronized so that two threads asking for the same address cannot create two services.
        // A null address is a valid HashMap key and is shared by every printer that has none.
        LMBBluetoothPrinterService service = services.get(printer.getAddress());
        if (service == null) {
            service = new LMBBluetoothPrinterService();
            services.put(printer.getAddress(), service);
        }
        return service;
    }

    @Override
    @SuppressWarnings("MissingPermission")
    public void connectService(final LMBBluetoothPrinter printer, final LMBConnectionCallback callback) {
        if (isServiceConnected()) {
            callback.onAlreadyConnected();
            return;
        }
        final BluetoothDevice device = printer.getBTDevice();
        // Without a device the caller is told at once on its own thread, before connecting is set.
        if (device == null) {
            callback.onDisconnected(new IOException("Appareil Bluetooth introuvable : " + printer.getAddress()));
            return;
        }
        // Set before the thread starts so isServiceConnecting is true immediately; it returns to
        // false on both outcomes.
        connecting = true;
        Utils.ThreadUtils.createAndStart(getClass(), "connectService", new Runnable() {
            @Override
            public void run() {
                try {
                    // connect blocks until the link is up or fails, which is why it runs off the
                    // caller's thread. socket is assigned only after success, so
                    // isServiceConnected stays false meanwhile. SecurityException covers a missing
                    // Bluetooth permission.
                    BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                    socket = s;
                    connecting = false;
                    callback.onConnected();
                } catch (IOException | SecurityException e) {
                    Log_Dev.printers.w(LMBBluetoothPrinterService.class, "connectService", e.getMessage());
                    connecting = false;
                    socket = null;
                    callback.onDisconnected(e);
                }
            }
        });
    }

    @Override
    public void disconnectService(LMBBluetoothPrinter printer, LMBDisconnectionCallback callback) {
        try {
            // A failure to close is only logged; socket is cleared anyway so the next
            // connectService builds a new one.
            if (socket != null) socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
        if (callback != null) callback.onDisconnected();
    }

    @Override
    public boolean isServiceConnected() {
        // isConnected gives the socket's last known state; a dropped link is noticed by the next
        // failed write, which clears socket.
        return socket != null && socket.isConnected();
    }

    @Override
    public boolean isServiceConnecting() {
        return connecting;
    }

    /**
     * A null socket surfaces as a NullPointerException and is reported as not connected. Any write
     * failure drops the socket, so the next connectService reconnects instead of reporting already
     * connected.
     */
    private String write(byte[] data) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
            return null;
        } catch (IOException | NullPointerException e) {
            socket = null;
            return e.getMessage() == null ? "Imprimante non connectée" : e.getMessage();
        }
    }

    @Override
    public void sendPrint(LMBBluetoothPrinter printer, LMBPrintingCallback callback) {
        // This service never builds the ticket; it sends whatever getCommands returns.
        String error = write(printer.getCommands());
        if (error == null) callback.onDone();
        else callback.onFailed(error);
    }

    @Override
    public void openDrawer(LMBBluetoothPrinter printer, LMBPrintingCallback callback) {
        String error = write((EscPos.init() + EscPos.openCashier()).getBytes());
        if (error == null) callback.onDone();
        else callback.onFailed(error);
    }
}
