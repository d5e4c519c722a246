package fr.zalritia.core.printer.printers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;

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
                Field socket = printer.getService().getClass().getDeclaredField("socket");
                socket.setAccessible(true);
                while (socket.get(printer.getService()) == null) Thread.sleep(10);
                InputStream in = shadowOf((BluetoothSocket) socket.get(printer.getService())).getOutputStreamSink();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) received.write(buffer, 0, n);
            } catch (Exception writerDone) {
            }
        });
        reader.start();
        assertEquals("done", TicketRun.print(printer));
        reader.join(3000);
        String raw = new String(received.toByteArray(), "ISO-8859-1");
        assertTrue(raw, raw.contains(new String("2 x Cafe creme".getBytes("UTF-16LE"), "ISO-8859-1") + "\n"));
        assertTrue("barcode bitmap", raw.contains("\u001b*!"));
    }

    /** A bitmap two 24-dot bands tall is printed band under band: line spacing of 24 dots, a line feed after each band. */
    @Test
    public void bitmapBandsArePrintedOneUnderTheOther() throws Exception {
        LMBIngenicoPrinter printer = new LMBIngenicoPrinter(LMBIngenicoPrinter.getIngenicoBluetoothDevice());
        printer.instanciateForPrint();
        printer.printBitmap(Bitmap.createBitmap(1, 48, Bitmap.Config.ARGB_8888));
        String band = "\u001b*!\u0001\u0000\u0000\u0000\u0000\n";
        String raw = new String(printer.getCommands(), "ISO-8859-1");
        assertTrue(raw, raw.endsWith("\u001b3\u0018" + band + band + "\u001b2"));
    }
}
