/*
 * Runs a minimal LPD server on a loopback ServerSocket in a background executor and points an
 * LMBNetworkPrinter at its port. It prints a one-line ticket through RCSinglePrinterManager and
 * checks both the callback result and the bytes the server received. The byte the server returns
 * after the data file decides the outcome: 0 gives "done", and 2 gives "failed 2".
 */
package fr.zalritia.core.printer.printerServices;

import static org.junit.Assert.*;

import android.app.Application;

import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.printers.LMBNetworkPrinter;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.*;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** A ticket sent to a network printer becomes an LPD job; a queue refusing the data makes the print fail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LpdPrintTest {

    /** Serves one LPD job on loopback: acks every step with 0, the data file with lastAck; returns the control file + data. */
    private static Future<String> lpdQueue(ServerSocket server, int lastAck) {
        // The loop accepts connections until one carries a full job, then returns the control file
        // followed by the data.
        return Executors.newSingleThreadExecutor().submit(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    DataInputStream in = new DataInputStream(s.getInputStream());
                    OutputStream out = s.getOutputStream();
                    // A connection that closes before sending a full line only checks that the
                    // port is reachable, so the server waits for the next one.
                    if (line(in) == null) continue; // connection check only
                    // Acknowledges the receive-job command.
                    out.write(0);
                    // In an LPD subcommand line, the first character is the code, and the byte
                    // count runs up to the first space.
                    int ctrlLen = Integer.parseInt(line(in).substring(1).split(" ")[0]);
                    out.write(0);
                    // One byte more than the count, for the zero byte that LPD sends after each
                    // file.
                    byte[] ctrl = new byte[ctrlLen + 1]; in.readFully(ctrl);
                    out.write(0);
                    int dataLen = Integer.parseInt(line(in).substring(1).split(" ")[0]);
                    out.write(0);
                    byte[] data = new byte[dataLen + 1]; in.readFully(data);
                    // The data file's acknowledgement is the only one the test varies. Any nonzero
                    // value is a refusal.
                    out.write(lastAck);
                    // ISO-8859-1 maps each byte to one character, so contains() works on the raw
                    // bytes. The data keeps only dataLen bytes, which drops its trailing zero.
                    return new String(ctrl, "ISO-8859-1") + new String(data, 0, dataLen, "ISO-8859-1");
                }
            }
        });
    }

    private static String line(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        // Reads up to '\n'. If the stream ends first, it returns null and discards the partial
        // line.
        while ((c = in.read()) != '\n') { if (c < 0) return null; sb.append((char) c); }
        return sb.toString();
    }

    private static String print(int lastAck) throws Exception {
        fr.zalritia.core.database.ProfileDb.open();
        // Port 0 lets the system pick a free port. The server closes after each print, so each
        // call to print gets its own server.
        try (ServerSocket server = new ServerSocket(0)) {
            Future<String> job = lpdQueue(server, lastAck);
            LMBNetworkPrinter printer = new LMBNetworkPrinter("Cuisine", "127.0.0.1", server.getLocalPort());
            JSONArray lines = new JSONArray().put(JsonWrapper.createLine(new ColLine("2 x Burger", JsonWrapperReader.TextAlign.LEFT)));
            BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
            RCSinglePrinterManager.Print(printer, new LMBWrapper.DummyWrapper(lines), new LMBPrintingCallback() {
                @Override public void onDone() { outcome.add("done"); }
                @Override public void onFailed(String msg) { outcome.add("failed " + msg); }
            });
            String result = null;
            // At most 400 polls of 50 ms, about 20 s.
            for (int i = 0; i < 400 && result == null; i++) { ShadowLooper.idleMainLooper(); result = outcome.poll(50, TimeUnit.MILLISECONDS); }
            // Waits at most 1 s for the server's result, and throws TimeoutException if the job
            // never completed.
            String received = job.get(1, TimeUnit.SECONDS);
            assertTrue(received, received.contains("Provercash") && received.contains("ldfA"));
            return result;
        }
    }

    @Test
    public void jobAcceptedThenJobRefused() throws Exception {
        assertEquals("done", print(0));
        // The refusal byte 2 comes back as the failure message.
        assertEquals("failed 2", print(2));
    }
}
