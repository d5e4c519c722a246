// Stand-in for the Seiko thermal printer SDK: discovery finds no printer (no hardware); once connected to a model and address, printed text, barcodes (Code128 set B decoded back to digits), images, cuts and drawer pulses are appended, readable, to files/seiko_printer.txt.
package com.seikoinstruments.sdk.thermalprinter;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class PrinterManager {

    public static final int BARCODE_CODE128 = 73;

    /**
     * Static, so all instances share one output folder: an instance made with no Context can print
     * only after another one or a discovery with a Context has set it, or write fails with code 3.
     */
    private static File outputDir;
    private final ArrayList<PrinterInfo> found = new ArrayList<>();
    private String address;
    private int model;

    public PrinterManager() {
    }

    public PrinterManager(Context context) {
        outputDir = context.getFilesDir();
    }

    public void startDiscoveryPrinter(PrinterListener listener, Context context) throws PrinterException {
        outputDir = context.getFilesDir();
        listener.finishEvent(new PrinterEvent());
    }

    /**
     * The type and port are ignored here; the listener is told at once that the search ended.
     */
    public void startDiscoveryPrinter(PrinterListener listener, int type, int port) throws PrinterException {
        listener.finishEvent(new PrinterEvent());
    }

    public ArrayList<PrinterInfo> getFoundPrinter() {
        return found;
    }

    public void connect(int model, String address) throws PrinterException {
        if (address == null || address.isEmpty()) throw new PrinterException(1);
        this.model = model;
        this.address = address;
    }

    public void disconnect() throws PrinterException {
        address = null;
    }

    public boolean isConnect() {
        return address != null;
    }

    private void write(String text) throws PrinterException {
        if (address == null) throw new PrinterException(2);
        if (outputDir == null) throw new PrinterException(3);
        try (FileWriter w = new FileWriter(new File(outputDir, "seiko_printer.txt"), true)) {
            w.write(text);
        } catch (IOException e) {
            throw new PrinterException(4);
        }
    }

    public void sendText(String text) throws PrinterException {
        write(text);
    }

    public void feedLine(int lines) throws PrinterException {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines; i++) sb.append('\n');
        write(sb.toString());
    }

    public void printBarcode(int symbology, String data) throws PrinterException {
        String value = data;
        if (data.length() >= 4 && data.startsWith("68") && data.endsWith("68")) {
            StringBuilder sb = new StringBuilder();
            for (int i = 2; i + 2 <= data.length() - 2; i += 2) {
                sb.append(Integer.parseInt(data.substring(i, i + 2)) - 10);
            }
            value = sb.toString();
        }
        write("[BARCODE " + value + "]\n");
    }

    public void sendBitmap(Bitmap bitmap) throws PrinterException {
        write("[IMAGE " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]\n");
    }

    public void cutPaper(int mode) throws PrinterException {
        write("[CUT]\n");
    }

    public void openDrawer(int drawer, int pulse) throws PrinterException {
        write("[DRAWER]\n");
    }
}
