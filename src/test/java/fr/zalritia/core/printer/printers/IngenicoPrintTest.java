/*
 * Prints through a printer object over Robolectric's shadow Bluetooth socket while a second thread
 * drains the socket's outgoing bytes. The test then searches those bytes for the item line and for
 * the barcode's escape sequence. The reader must start before printing, because it waits until the
 * print service opens its socket.
 */
package fr.zalritia.core.printer.printers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothSocket;

import fr.zalritia.core.printer.TicketRun;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Ingenico built-in printer is reached at its fixed Bluetooth address; text goes out as UTF-16LE lines, the barcode as a bitmap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IngenicoPrintTest {

    @Test
    public void ticketGoesOutOnTheBluetoothSocket() throws Exception {
        LMBIngenicoPrinter printer = new LMBIngenicoPrinter(LMBIngenicoPrinter.getIngenicoBluetoothDevice());
        assertEquals("00:01:02:03:0A:0B", printer.getBTDevice().getAddress());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Thread reader = new Thread(() -> { // what the printer end of the socket reads
            try {
                // The service keeps its socket in a non-public field that stays null until the
                // print connects, and the loop below polls it every 10 ms.
                Field socket = printer.getService().getClass().getDeclaredField("socket");
                socket.setAccessible(true);
                while (socket.get(printer.getService()) == null) Thread.sleep(10);
                InputStream in = shadowOf((BluetoothSocket) socket.get(printer.getService())).getOutputStreamSink();
                byte[] buffer = new byte[4096];
                // Reading stops when the stream ends or throws, and the empty catch just lets the
                // thread end.
                for (int n; (n = in.read(buffer)) > 0; ) received.write(buffer, 0, n);
            } catch (Exception writerDone) {
            }
        });
        reader.start();
        assertEquals("done", TicketRun.print(printer));
        reader.join(3000);
        // ISO-8859-1 maps each byte to exactly one char, so byte sequences can be searched as
        // text. The expected line is UTF-16LE text followed by a single-byte newline.
        String raw = new String(received.toByteArray(), "ISO-8859-1");
        assertTrue(raw, raw.contains(new String("2 x Cafe creme".getBytes("UTF-16LE"), "ISO-8859-1") + "\n"));
        assertTrue("barcode bitmap", raw.contains("\u001b*!"));
    }
}
