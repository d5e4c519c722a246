/*
 * Sends a one-line ticket that ends with a cut to an Epson network printer through
 * RCSinglePrinterManager.Print, and waits for the printing callback. The wait pumps the main
 * looper in short rounds, because the job runs asynchronously. Once the callback reports "done",
 * epson_printer.txt in the app's files dir must show the target and the cut.
 */
package fr.zalritia.core.printer;

import static org.junit.Assert.*;

import android.app.Application;

import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.utils.ColLine;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A ticket queued on an Epson network printer goes through RCSinglePrinterManager to the ePOS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EpsonPrintTest {

    @Test
    public void ticketReachesThePrinterAndCallbackIsDone() throws Exception {
        fr.zalritia.core.CommonsCore.init(RuntimeEnvironment.getApplication());
        LMBEpsonPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null);
        // A NETWORK connection gives the target "TCP:" followed by the address.
        assertEquals("TCP:127.0.0.1", printer.getTarget());

        JSONArray lines = new JSONArray();
        lines.put(JsonWrapper.createLine(new ColLine("Café crème x2", JsonWrapperReader.TextAlign.LEFT)));
        JsonWrapper w = new JsonWrapper(lines);
        w.addCut();
        // The callback can only capture effectively final variables, so the result goes into a
        // one-element array. The latch lets the wait stop as soon as either onDone or onFailed
        // fires.
        final String[] outcome = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        RCSinglePrinterManager.Print(printer, new LMBWrapper.DummyWrapper(w.getArray()), new LMBPrintingCallback() {
            @Override public void onDone() { outcome[0] = "done"; done.countDown(); }
            @Override public void onFailed(String msg) { outcome[0] = "failed " + msg; done.countDown(); }
        });
        // At most 100 rounds of 50 ms, about 5 s. If no callback fires, outcome stays null and the
        // assertEquals below fails.
        for (int i = 0; i < 100 && done.getCount() > 0; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            done.await(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("done", outcome[0]);
        String out = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "epson_printer.txt").toPath()), "UTF-8");
        assertTrue(out, out.contains("TCP:127.0.0.1"));
        assertTrue(out, out.contains("[CUT]"));
    }
}
