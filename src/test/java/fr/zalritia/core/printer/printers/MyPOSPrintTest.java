/*
 * Prints the shared test ticket through TicketRun on the printer built from the name given here
 * and expects the "done" result. It then checks the captured output for the item line, the total
 * and an image marker.
 */
package fr.zalritia.core.printer.printers;

import static org.junit.Assert.*;

import android.app.Application;

import fr.zalritia.core.printer.TicketRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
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
}
