package fr.zalritia.commons.afficheur;

import android.app.Activity;
import android.app.Dialog;
import android.app.Presentation;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.epson.epos2.linedisplay.LineDisplay;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.displayer.LMBEpsonDisplayer;
import fr.zalritia.core.printer.displayer.LineDisplayerCallback;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;

import static fr.zalritia.airkitchen.DemoProfile.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** On a till with a second screen, the customer display shows the article added and the total. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AfficheurTest {

    private int display;

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
        LMBDisplayerManager.restart();
        // The second screen would outlive this test too: later screens would find it.
        if (display != 0) ShadowDisplayManager.removeDisplay(display);
        // The display found is kept in static fields that outlive this test's second screen.
        for (String name : new String[]{"hasInstance", "afficheurPresentation"}) {
            java.lang.reflect.Field field = Afficheur.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void customerDisplayShowsTheBasket() throws Exception {
        display = ShadowDisplayManager.addDisplay("w800dp-h480dp");
        Activity vente = DemoProfile.newSale();
        tap(vente, "Principales");
        tap(vente, "Entrecot a la brasa");
        Presentation shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof Presentation) shown = (Presentation) d;
        assertNotNull(shown);
        View screen = shown.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 800, 480);
        RecyclerView lines = screen.findViewById(DemoProfile.id("presentation_video_panier_recyclerview"));
        assertEquals(1, lines.getChildCount());
        assertNotNull(DemoProfile.withText(lines, "Entrecot a la brasa"));
        assertEquals("19,50 €", ((TextView) screen.findViewById(DemoProfile.id("vente_txt_montant_total"))).getText().toString());
    }

    /** The line display of an Epson printer, as the favourite printer gives it. */
    private static void epsonLineDisplay() {
        LMBDisplayerManager.setDisplayer(new LMBEpsonDisplayer(new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null)));
    }

    /** A message sent while the previous message's cleanup is pending keeps its listener and its text: its end is still reported. */
    @Test
    public void messageSentDuringThePreviousCleanupStillEnds() throws Exception {
        CountDownLatch connecting = new CountDownLatch(2), connect = new CountDownLatch(1);
        LMBEpsonDisplayer displayer = new LMBEpsonDisplayer(new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null) {
            @Override public String getTarget() { // the second connection waits until the first message's cleanup has had its turn
                connecting.countDown();
                if (connecting.getCount() == 0) try { connect.await(); } catch (InterruptedException e) { }
                return super.getTarget();
            }
        });
        BlockingQueue<String> ends = new LinkedBlockingQueue<>();
        ShadowLooper.idleMainLooper();
        displayer.showMessage("Uno", callback(ends, "uno"));
        for (int i = 0; i < 100 && ShadowLooper.shadowMainLooper().isIdle(); i++) Thread.sleep(10); // shown: its cleanup waits on the main looper
        displayer.disconnect(); // as a restart of the displayers does: the next message connects again
        displayer.showMessage("Dos", callback(ends, "dos"));
        connecting.await(2, TimeUnit.SECONDS);
        ShadowLooper.idleMainLooper();
        ends.poll(500, TimeUnit.MILLISECONDS);
        connect.countDown();
        for (int i = 0; i < 100 && !ends.contains("dos"); i++) DemoProfile.settle(30);
        assertTrue(ends.toString(), ends.contains("dos"));
        assertEquals("Dos", LineDisplay.getShownTexts().get(LineDisplay.getShownTexts().size() - 1));
    }

    private static LineDisplayerCallback callback(BlockingQueue<String> ends, String name) {
        return new LineDisplayerCallback() {
            @Override public void onSuccess() { ends.add(name); }
            @Override public void onFailed() { ends.add(name + " failed"); }
        };
    }

    /** The default message's first line fills the 20-character row, so the second line starts on the second row. */
    @Test
    public void defaultMessageShowsOneLineARow() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        epsonLineDisplay();
        int shown = com.epson.epos2.linedisplay.LineDisplay.getShownTexts().size();
        LMBDisplayerManager.getInstance().postDefaultMessage(home);
        for (int i = 0; i < 100 && com.epson.epos2.linedisplay.LineDisplay.getShownTexts().size() == shown; i++) DemoProfile.settle(50);
        assertEquals("Bienvenidos         Restaurante La Plaza", com.epson.epos2.linedisplay.LineDisplay.getShownTexts().get(shown));
    }

    /** After the end-of-sale message, the next message posted on the main thread does not hold it while the end of sale stays shown. */
    @Test
    public void messageAfterTheEndOfSaleDoesNotBlockTheMainThread() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        epsonLineDisplay();
        int shown = com.epson.epos2.linedisplay.LineDisplay.getShownTexts().size();
        LMBDisplayerManager.getInstance().postEndingVenteMessage(home);
        for (int i = 0; i < 100 && LMBDisplayerManager.getInstance().isDisplaying(); i++) DemoProfile.settle(50);
        long start = System.currentTimeMillis();
        LMBDisplayerManager.getInstance().post("Hola");
        assertTrue(System.currentTimeMillis() - start + " ms", System.currentTimeMillis() - start < 1000);
        for (int i = 0; i < 100 && com.epson.epos2.linedisplay.LineDisplay.getShownTexts().size() < shown + 2; i++) DemoProfile.settle(50);
        assertEquals("Hola", com.epson.epos2.linedisplay.LineDisplay.getShownTexts().get(shown + 1));
    }
}
