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
    private TicketRun() {}

    public static JsonWrapper ticket() {
        JsonWrapper w = new JsonWrapper(new JSONArray());
        w.addLine(new ColLine("2 x Cafe creme", JsonWrapperReader.TextAlign.LEFT));
        w.addLine(new ColLine("TOTAL 5,00", JsonWrapperReader.TextAlign.RIGHT));
        w.addBarCode("123456");
        w.addCut();
        return w;
    }

    /** Prints the ticket; returns "done" or "failed <message>" from the printing callback. */
    public static String print(LMBAbstractPrinter printer) throws Exception {
        fr.zalritia.core.CommonsCore.init(RuntimeEnvironment.getApplication());
        BlockingQueue<String> outcome = new LinkedBlockingQueue<>();
        RCSinglePrinterManager.Print(printer, new LMBWrapper.DummyWrapper(ticket().getArray()), new LMBPrintingCallback() {
            @Override public void onDone() { outcome.add("done"); }
            @Override public void onFailed(String msg) { outcome.add("failed " + msg); }
        });
        String result = null;
        for (int i = 0; i < 200 && result == null; i++) { ShadowLooper.idleMainLooper(); result = outcome.poll(50, TimeUnit.MILLISECONDS); }
        return result;
    }

    /** What a printer stand-in wrote to the given file of the app's files dir. */
    public static String output(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }
}
