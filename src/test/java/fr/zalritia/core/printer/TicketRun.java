/*
 * Helpers shared by the printer tests. ticket builds a fixed receipt, and print queues it through
 * RCSinglePrinterManager and waits for the callback. plugUsbPrinter registers a USB device with
 * Robolectric's UsbManager shadow. usbReceived collects the bytes written on a printer's USB
 * connection. output reads a printer's output file. The order the USB tests use is plug, build the
 * printer, start usbReceived, then print.
 */
package fr.zalritia.core.printer;

import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Test set-up of the printer families: a two-line ticket with a barcode, queued on a printer through RCSinglePrinterManager. */
public final class TicketRun {
    /**
     * A private constructor, since the class only holds static helpers.
     */
    private TicketRun() {}

    public static JsonWrapper ticket() {
        JsonWrapper w = new JsonWrapper(new JSONArray());
        // AdvantechPrintTest looks for these two line texts in the raw bytes.
        w.addLine(new ColLine("2 x Cafe creme", JsonWrapperReader.TextAlign.LEFT));
        w.addLine(new ColLine("TOTAL 5,00", JsonWrapperReader.TextAlign.RIGHT));
        w.addBarCode("123456");
        w.addCut();
        return w;
    }

    /** Prints the ticket; returns "done" or "failed <message>" from the printing callback. */
    public static String print(LMBAbstractPrinter printer) throws Exception {
        // CommonsCore must be initialised with the Robolectric application before Print is called.
        fr.zalritia.core.CommonsCore.init(RuntimeEnvironment.getApplication());
        // A thread-safe queue lets the callback post its result from any thread while the loop
        // below polls it.
        BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
        RCSinglePrinterManager.Print(printer, new LMBWrapper.DummyWrapper(ticket().getArray()), new LMBPrintingCallback() {
            @Override public void onDone() { outcome.add("done"); }
            @Override public void onFailed(String msg) { outcome.add("failed " + msg); }
        });
        String result = null;
        // At most 200 polls of 50 ms, about 10 s, with the main looper drained before each poll.
        // It returns null if neither callback fired in that time.
        for (int i = 0; i < 200 && result == null; i++) { ShadowLooper.idleMainLooper(); result = outcome.poll(50, TimeUnit.MILLISECONDS); }
        return result;
    }

    /** A USB printer plugged in and allowed: one interface of the given class with a bulk OUT and a bulk IN endpoint. */
    public static android.hardware.usb.UsbDevice plugUsbPrinter(int interfaceClass) {
        android.hardware.usb.UsbInterface itf = new android.hardware.usb.UsbInterface(0, 0, "printer", interfaceClass, 0, 0);
        // Endpoint 0x01 has the direction bit clear (OUT, host to printer), and 0x81 has bit 7 set
        // (IN). Both are bulk with 64-byte packets.
        itf.setEndpoints(new android.os.Parcelable[]{new android.hardware.usb.UsbEndpoint(0x01, android.hardware.usb.UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0), new android.hardware.usb.UsbEndpoint(0x81, android.hardware.usb.UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        android.hardware.usb.UsbConfiguration conf = new android.hardware.usb.UsbConfiguration(1, "conf", 0, 0);
        conf.setInterfaces(new android.os.Parcelable[]{itf});
        android.hardware.usb.UsbDevice device = new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/002", 0x0424, 0x5740, 0, 0, 0, "maker", "printer", "1.0",
                new android.hardware.usb.UsbConfiguration[]{conf}, "S1", false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
            @Override public String getSerial(String packageName) { return "S1"; }
        });
        // The true argument grants permission, so the printer code finds the device already
        // allowed.
        org.robolectric.Shadows.shadowOf((android.hardware.usb.UsbManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** Drains, on its own thread (a pipe reader wakes up within a second), what is sent on the connection held in the given field of owner (the USB printer end). */
    public static java.io.ByteArrayOutputStream usbReceived(Object owner, String field) {
        java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();
        // The reader runs on its own thread, so the caller can start printing at once. Any
        // exception, including the end of the stream, simply ends the thread and keeps what was
        // received.
        new Thread(() -> {
            try {
                // Reflection reads the private field. The loop waits until the printer code has
                // opened its connection and set it.
                java.lang.reflect.Field f = owner.getClass().getDeclaredField(field);
                f.setAccessible(true);
                while (f.get(owner) == null) Thread.sleep(10);
                java.io.InputStream in = null;
                for (boolean ready = false; !ready; ) { // the connection's pipe exists once the interface is claimed
                    in = org.robolectric.Shadows.shadowOf((android.hardware.usb.UsbDeviceConnection) f.get(owner)).getOutgoingDataStream();
                    // available() throws NullPointerException until the pipe exists, so the loop
                    // retries every 10 ms.
                    try { in.available(); ready = true; } catch (NullPointerException notYet) { Thread.sleep(10); }
                }
                byte[] buffer = new byte[4096];
                // Reads until the end of the stream. Each chunk is written while holding the lock
                // on received, and readers must hold the same lock when they copy it.
                for (int n; (n = in.read(buffer)) >= 0; ) synchronized (received) { received.write(buffer, 0, n); }
            } catch (Exception writerDone) {
            }
        }).start();
        return received;
    }

    /** What a printer stand-in wrote to the given file of the app's files dir. */
    public static String output(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // Gives an empty string when nothing has been written yet, so a caller can take a length
        // before the first print.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }
}
