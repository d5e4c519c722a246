package fr.zalritia.core.printer.printers;

import static org.junit.Assert.*;

import android.app.Application;

import fr.zalritia.core.printer.TicketRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** myPOS built-in printer: the ticket goes out as a print broadcast; the device's "printing done" answer completes the print. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyPOSPrintTest {

    @Test
    public void ticketIsPrintedAndTheDoneAnswerEndsThePrint() throws Exception {
        assertEquals("done", TicketRun.print(new LMBMyPOSPrinter("myPOS")));
        String out = TicketRun.output("mypos_printer.txt");
        assertTrue(out, out.contains("2 x Cafe creme") && out.contains("TOTAL 5,00") && out.contains("[IMAGE]"));
    }

    /** A device that cannot print answers a non-zero status: the print fails instead of waiting. */
    @Test
    public void aNonZeroStatusFailsThePrint() throws Exception {
        // the stand-in cannot write its output there, so it answers printer_status 1
        new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "mypos_printer.txt").mkdirs();
        assertEquals("failed myPOS : erreur 1", TicketRun.print(new LMBMyPOSPrinter("myPOS")));
    }
}
