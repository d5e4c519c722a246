/*
 * Prints the test ticket through TicketRun on the inner printer and checks the captured output for
 * the item line, the total and a cut marker. After each test the service singleton is cleared.
 */
package fr.zalritia.core.printer.printers;

import static org.junit.Assert.*;

import android.app.Application;

import fr.zalritia.core.printer.TicketRun;
import fr.zalritia.core.printer.printerServices.sunmi.LMBSunmiInnerPrinterService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A ticket on the Sunmi V printer goes through the bound inner printer service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SunmiPrintTest {

    @After
    public void tearDown() throws Exception {
        // Robolectric builds a new application for every test, so a singleton left set would still
        // hold the previous one. set(null, null) clears the static field.
        java.lang.reflect.Field service = LMBSunmiInnerPrinterService.class.getDeclaredField("INSTANCE"); // bound to this test's application
        service.setAccessible(true);
        service.set(null, null);
    }

    @Test
    public void ticketReachesTheInnerPrinter() throws Exception {
        assertEquals("done", TicketRun.print(new LMBSunmiVPrinter()));
        String out = TicketRun.output("sunmi_printer.txt");
        assertTrue(out, out.contains("2 x Cafe creme") && out.contains("TOTAL 5,00") && out.contains("[CUT]"));
    }
}
