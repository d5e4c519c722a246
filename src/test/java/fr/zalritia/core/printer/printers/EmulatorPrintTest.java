/*
 * Robolectric tests for the emulated printer. Printing a ticket through TicketRun must start
 * PopUpPrintEmulator. The test then builds that activity from the intent that was started and
 * reads the bitmap in its image view. A second test checks that both BarcodeUtils generators
 * return a result for Aztec and PDF417 codes.
 */
package fr.zalritia.core.printer.printers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import fr.zalritia.commons.popup.PopUpPrintEmulator;
import fr.zalritia.core.printer.TicketRun;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;

import com.google.zxing.BarcodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The emulated printer renders the ticket to a bitmap that PopUpPrintEmulator shows on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class EmulatorPrintTest {

    @Test
    public void ticketIsShownInThePopup() throws Exception {
        assertEquals("done", TicketRun.print(new LMBEmulatorPrinter()));
        // Robolectric records the activity start without running the activity, so the recorded
        // intent is taken here and the activity is built from it below.
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PopUpPrintEmulator.class.getName(), shown.getComponent().getClassName());
        PopUpPrintEmulator popup = Robolectric.buildActivity(PopUpPrintEmulator.class, shown).setup().get();
        // The view id is looked up by its resource name through DemoProfile.id, then unwrapped
        // from ImageView to BitmapDrawable to Bitmap.
        Bitmap ticket = ((BitmapDrawable) ((ImageView) popup.findViewById(fr.zalritia.airkitchen.DemoProfile.id("emulator_print_view"))).getDrawable()).getBitmap();
        // The height in pixels is the failure message. More than 100 px means the ticket was
        // drawn, not left as an empty image.
        assertTrue(ticket.getHeight() + "px", ticket.getHeight() > 100);
    }

    /** Aztec and PDF417 codes are drawn too, by both generators. */
    @Test
    public void aztecAndPdf417AreDrawn() {
        for (BarcodeFormat format : new BarcodeFormat[]{BarcodeFormat.AZTEC, BarcodeFormat.PDF_417}) {
            // The same text and sizes go to both generators, so either one failing on a format
            // shows up under that format's name.
            assertNotNull(format.toString(), BarcodeUtils.createBarCode("TIC-000001", format, 100, 200));
            assertNotNull(format.toString(), BarcodeUtils.createBarCodeAdvanced("TIC-000001", format, 100, 200));
        }
    }
}
