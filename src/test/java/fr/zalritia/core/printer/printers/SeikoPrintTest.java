/*
 * Prints the test ticket through TicketRun on a printer set up for a network link, with a model
 * number and an address, and expects "done". It then checks the captured output for the item line,
 * the total and the barcode marker with its value.
 */
package fr.zalritia.core.printer.printers;

import static org.junit.Assert.*;

import android.app.Application;

import fr.zalritia.core.printer.TicketRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A ticket on a Seiko printer goes through PrinterManager for its model and address; the barcode as Code128 set B. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SeikoPrintTest {

    @Test
    public void ticketReachesTheSeikoPrinter() throws Exception {
        LMBSeikoPrinter printer = new LMBSeikoPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, 2, "192.168.1.40");
        assertEquals("done", TicketRun.print(printer));
        String out = TicketRun.output("seiko_printer.txt");
        assertTrue(out, out.contains("2 x Cafe creme") && out.contains("TOTAL 5,00") && out.contains("[BARCODE 123456]"));
    }
}
