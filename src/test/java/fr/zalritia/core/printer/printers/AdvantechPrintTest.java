/*
 * Plugs a USB printer into Robolectric's UsbManager, builds an LMBAdvantechPrinter on it, and
 * starts collecting the bytes sent on its service's "connection" field before printing. After a
 * successful print, the ticket text must be in those bytes. The test then disconnects the service
 * and removes the device, and the next print must fail.
 */
package fr.zalritia.core.printer.printers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import fr.zalritia.core.printer.TicketRun;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Advantech POS printer gets the ticket as ESC/POS by USB bulk transfers; with no printer plugged in the print fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdvantechPrintTest {

    @Test
    public void ticketGoesOutByUsbAndAMissingPrinterFails() throws Exception {
        UsbDevice device = TicketRun.plugUsbPrinter(UsbConstants.USB_CLASS_PRINTER);
        LMBAdvantechPrinter printer = new LMBAdvantechPrinter(RuntimeEnvironment.getApplication(), device);
        // The reader starts before the print, so it is already waiting when the service sets its
        // connection.
        ByteArrayOutputStream received = TicketRun.usbReceived(printer.getService(), "connection");
        assertEquals("done", TicketRun.print(printer));
        String raw = "";
        // Allows the reader thread up to 150 × 20 ms, about 3 s. It copies the bytes under the
        // same lock the writer uses.
        for (int i = 0; i < 150 && !raw.contains("TOTAL"); i++) { Thread.sleep(20); synchronized (received) { raw = received.toString("ISO-8859-1"); } }
        assertTrue(raw, raw.contains("2 x Cafe creme") && raw.contains("TOTAL 5,00"));

        // Disconnects first so the next print has to reconnect. With the device removed, that
        // reconnection fails.
        printer.getService().disconnectService(printer, null);
        shadowOf((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        assertTrue(TicketRun.print(printer).startsWith("failed"));
    }
}
