/*
 * Plugs a simulated USB printer through TicketRun, connects the link and checks the messages it
 * posts to a main-looper Handler. It also checks the bytes written through the connection, the
 * link's end after stop or unplug, and that a stale attempt does not undo a later connection.
 * Messages posted to the main looper run only when a test idles it, so every wait loop idles and
 * sleeps in turns.
 */
package teltato.printer.connectivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.core.printer.TicketRun;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The Teltato USB link claims the printer's interface, writes by bulk transfers, and reports its states to the caller's Handler. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UsbServiceTest {

    @Test
    public void linkConnectsWritesAndStops() throws Exception {
        TicketRun.plugUsbPrinter(UsbConstants.USB_CLASS_CDC_DATA);
        List<String> events = new ArrayList<>();
        // Each message is logged as "what:arg1", except what 2, whose obj bytes are logged as a
        // read.
        UsbService link = new UsbService(new Handler(Looper.getMainLooper(), m -> events.add(m.what == 2 ? "read " + new String((byte[]) m.obj) : m.what + ":" + m.arg1)));
        link.connect((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE), null, null);
        // Polls at most 100 times, 20 ms apart, so a link that never connects fails the assertion
        // instead of hanging.
        for (int i = 0; i < 100 && link.getState() != UsbService.STATE_CONNECTED; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        // A last idle delivers messages posted just as the state changed.
        ShadowLooper.idleMainLooper();
        events.removeIf(e -> e.startsWith("read")); // Robolectric's USB connection has no IN side: reads come back as empty packets
        // The exact list fixes both which messages are posted and the order they arrive in.
        assertEquals(List.of("1:1", "4:0", "1:2"), events);

        ByteArrayOutputStream received = TicketRun.usbReceived(link.mConnectedThread, "mmDeviceConnection");
        link.write("2 x Cafe creme\n".getBytes());
        for (int i = 0; i < 100 && !received.toString().contains("creme"); i++) Thread.sleep(20);
        // ByteArrayOutputStream methods lock on the stream itself, so holding its lock keeps any
        // other write out while it is read.
        synchronized (received) { assertTrue(received.toString().replace("\0", "").contains("2 x Cafe creme\n")); }
        link.stop();
        ShadowLooper.idleMainLooper();
        events.removeIf(e -> e.startsWith("read")); // the reading thread may hand a last empty packet as it stops
        assertTrue(events.toString(), events.get(events.size() - 1).equals("1:0"));
    }

    /** The printer goes away (its interface released): the reading thread reports the lost link and ends. */
    @Test
    public void unpluggedPrinterReportsLostLink() throws Exception {
        TicketRun.plugUsbPrinter(UsbConstants.USB_CLASS_CDC_DATA);
        List<Integer> events = new ArrayList<>();
        UsbService link = new UsbService(new Handler(Looper.getMainLooper(), m -> events.add(m.what)));
        link.connect((UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE), null, null);
        for (int i = 0; i < 100 && link.getState() != UsbService.STATE_CONNECTED; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        Thread reader = link.mConnectedThread;
        // Releasing the reading thread's claimed interface through its own non-public fields
        // stands for unplugging the printer.
        java.lang.reflect.Field connection = reader.getClass().getDeclaredField("mmDeviceConnection"), itf = reader.getClass().getDeclaredField("mmInterface");
        connection.setAccessible(true);
        itf.setAccessible(true);
        ((android.hardware.usb.UsbDeviceConnection) connection.get(reader)).releaseInterface((android.hardware.usb.UsbInterface) itf.get(reader));
        reader.join(3000);
        ShadowLooper.idleMainLooper();
        // The thread must have ended within the 3-second join, not only reported the loss.
        assertFalse(reader.isAlive());
        assertTrue(events.contains(5));
        link.stop();
    }

    /** A connect that failed, then one that succeeds within five seconds: the first one's timeout does not drop the new link. */
    @Test
    public void retriedConnectOutlivesFirstTimeout() throws Exception {
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbService link = new UsbService(new Handler(Looper.getMainLooper(), m -> true));
        link.connect(manager, null, null); // no printer plugged yet
        // Waiting for the first connect thread makes sure its failure has happened before the
        // printer is plugged.
        link.mConnectThread.join(2000);
        TicketRun.plugUsbPrinter(UsbConstants.USB_CLASS_CDC_DATA);
        link.connect(manager, null, null);
        for (int i = 0; i < 100 && link.getState() != UsbService.STATE_CONNECTED; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(20); }
        // Running the main-looper tasks due within the next five seconds lets the first attempt's
        // timeout fire before the state is checked.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(UsbService.STATE_CONNECTED, link.getState());
        link.stop();
    }
}
