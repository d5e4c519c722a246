/*
 * Drives the bill-splitting screen end to end under Robolectric. Each test logs in to the demo
 * profile, opens a table from the floor plan, orders dishes, goes to checkout and taps share, then
 * builds the split screen by hand from the intent that checkout started. The first test gives a
 * line to one note, splits the rest, and pays each note through the cash checkout, handing every
 * result back by hand. It then checks the stored notes and the closed source order in the
 * database. The other two tests check note amounts after a keypad share and after equal parts;
 * only the first reads the source field, which shareTableOrder sets.
 */
package fr.zalritia.airkitchen.tablet.encaissement;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.tables.TabletTableActivity;
import fr.zalritia.airkitchencore.tables.SalleDrawingViewNew;
import fr.zalritia.core.database.QueryExecutor;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A table order split into three notes at checkout, each note paid in turn. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class NoteSharingActivityReviewTest {

    /**
     * JUnit runs this after every test, whether it passed or failed, so each test starts from a
     * fresh login.
     */
    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    /**
     * getDeclaredField looks only at the object's runtime class, so a field declared in a
     * superclass throws NoSuchFieldException; primitive fields come back boxed, which is why
     * callers cast the result to float.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Taps the first table drawn on the floor plan, at its place on the drawing. */
    private static void tapFirstTable(Activity tables) throws Exception {
        ViewGroup container = tables.findViewById(id("container_salle_view"));
        SalleDrawingViewNew plan = (SalleDrawingViewNew) container.getChildAt(0);
        // One frame of the plan's render thread (its surface is never created under Robolectric).
        plan.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1280, 700, android.graphics.Bitmap.Config.ARGB_8888)));
        settle(1000);
        // The matrix is read with i as the column and j as the row: i moves the tap along x and j
        // along y, and null or non-positive cells are skipped.
        Long[][] matrix = (Long[][]) field(plan, "tablesMatrix");
        Object holder = field(plan, "salleBitmapHolder");
        float size = (float) field(holder, "currentScale") * 5;
        for (int i = 0; i < matrix.length; i++) {
            for (int j = 0; j < matrix[i].length; j++) {
                if (matrix[i][j] != null && matrix[i][j] > 0) {
                    // Centre of cell (i, j) on screen: with holder x 100, y 40 and a size of 10,
                    // cell (2, 1) gives x = 100 + 2.5 × 10 = 125 and y = 40 + 1.5 × 10 = 55.
                    float x = (float) field(holder, "x") + (i + 0.5f) * size, y = (float) field(holder, "y") + (j + 0.5f) * size;
                    long t = SystemClock.uptimeMillis();
                    // A down and an up at the same point 50 ms apart make a tap without movement,
                    // sent to the container that holds the plan.
                    container.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                    container.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                    settle(1000);
                    return;
                }
            }
        }
        // Reached only when no cell holds a positive value, for example when the plan drew
        // nothing.
        throw new AssertionError("no table drawn");
    }

    /**
     * Key of the order being shared, written by shareTableOrder at checkout; the first test reads
     * it at the end to check that this order was closed.
     */
    private long source;

    /** Carmen opens table 1 for the given covers, taps the given categories and articles, then shares the bill at checkout: the split screen. */
    private ActivityController<NoteSharingActivityReview> shareTableOrder(String covers, String... taps) throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        // The floor plan is a licensed feature (vente.a_table) and the licence is refused here: the test begins behind that check.
        Activity tables = Robolectric.buildActivity(TabletTableActivity.class).setup().get();
        settle(1000);
        tapFirstTable(tables);
        // The covers dialog must be the latest one shown, so no other dialog may open between the
        // table tap and this line.
        Dialog couverts = ShadowDialog.getLatestDialog();
        assertNotNull(couverts);
        ((EditText) couverts.findViewById(id("tables_popup_edt_nb_couvert"))).setText(covers);
        couverts.findViewById(id("tables_popup_btn_valider")).performClick();
        settle(1000);
        // The sale screen is the activity the tables screen started after the covers were
        // validated.
        Activity vente = DemoProfile.next(tables);
        for (String tap : taps) {
            DemoProfile.tap(vente, tap);
        }
        DemoProfile.tap(vente, "Encaisser");
        Activity enc = DemoProfile.next(vente);
        // Read at checkout, before sharing, while the holder's current document is still the table
        // order.
        source = fr.zalritia.core.holder.DocHolder.getInstance().getCurrentDoc().getKeyValue();
        DemoProfile.tap(enc, RuntimeEnvironment.getApplication().getString(R.string.share));
        // Tapping share only records the intent, because Robolectric does not launch the next
        // activity itself; the split screen is then built from that same intent.
        Intent toReview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<NoteSharingActivityReview> review = Robolectric.buildActivity(NoteSharingActivityReview.class, toReview).setup();
        settle(500);
        return review;
    }

    /** Carmen opens table 1 for 3 covers, orders four dishes (47,50 €) and shares the bill at checkout in three notes: the salad
     *  whole to the first note, the rest in equal parts, the remainder cent on the last; each note is paid in cash and the last
     *  one closes the order. */
    @Test
    public void tableOrderSplitIntoThreeNotesPaidNoteByNote() throws Exception {
        // Three covers and four dishes make up the 47,50 € bill.
        ActivityController<NoteSharingActivityReview> review = shareTableOrder("3", "Principales", "Entrecot a la brasa", "Merluza a la romana",
                "Entrantes", "Ensalada mixta", "Postres", "Tarta de queso");
        ListView notes = review.get().findViewById(id("partage_note_notes"));
        // One note per cover.
        assertEquals(3, notes.getAdapter().getCount());
        ListView lines = review.get().findViewById(id("partage_note_doc_lines"));
        // Each row is inflated fresh, and only the salad's row is clicked, so the salad goes whole
        // to the selected note before the equal split.
        for (int i = 0; i < lines.getAdapter().getCount(); i++) {
            View line = lines.getAdapter().getView(i, null, lines);
            if (DemoProfile.withText(line, "Ensalada mixta") != null) line.performClick();
        }
        settle(500);
        review.get().findViewById(id("partage_note_equals")).performClick();
        settle(1500);
        // The second note selected, the first one lists its lines.
        notes.getAdapter().getView(1, null, notes).findViewById(id("commande_note_lines_container")).performClick();
        assertNotNull(DemoProfile.withText(notes.getAdapter().getView(0, null, notes), "1 x Ensalada mixta"));
        // The rest of the bill, 47,50 − 7,50 = 40,00, splits as 13,33, 13,33 and 13,34, the
        // leftover cent going to the last note. The first note adds the whole salad: 7,50 + 13,33
        // = 20,83.
        String[] amounts = {"20,83 €", "13,33 €", "13,34 €"};
        for (int n = 0; n < 3; n++) {
            // A null convertView builds a new row each pass, so the row shows the note as it
            // stands after the previous payment.
            View note = notes.getAdapter().getView(n, null, notes);
            assertEquals(amounts[n], ((TextView) note.findViewById(id("commande_note_amt"))).getText().toString());
            note.findViewById(id("note_sharing_pay")).performClick();
            settle(500);
            // The split screen is paused and stopped, as Android would do when checkout covers it;
            // review.get() is still the same instance that next reads from.
            review.pause().stop();
            Activity encNote = DemoProfile.next(review.get());
            assertTrue(encNote instanceof EncaissementActivity.EncaissementNoteSharing);
            DemoProfile.tap(encNote, "Efectivo");
            Activity cash = DemoProfile.next(encNote);
            cash.findViewById(id("btn_encaisser")).performClick();
            settle(500);
            // Robolectric does not pass a finished activity's result to its caller, so the cash
            // screen's result code and intent are handed to the note checkout by hand.
            shadowOf(encNote).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
            // Polls for up to 50 × 100 ms and stops as soon as the checkout is finishing.
            for (int i = 0; i < 50 && !encNote.isFinishing(); i++) settle(100);
            Intent back = shadowOf(encNote).getNextStartedActivity();
            // The split screen is singleTop: the paid note's checkout comes back to the same screen.
            assertEquals(NoteSharingActivityReview.class.getName(), back.getComponent().getClassName());
            // The intent goes to the existing controller, and restart, start and resume undo the
            // pause and stop above.
            review.newIntent(back).restart().start().resume();
            settle(1000);
        }
        // Each note's payment row, found by its uuid (the closing order's sale takes the rows over).
        List<HashMap<String, Object>> cmds = QueryExecutor.rawSelect("SELECT c.commande_statut, c.montant_ttc, r.montant FROM commandes c"
                + " JOIN liaisons_cdc_cdc l ON l.id_cdc_cible = c.id_commande LEFT JOIN reglements r ON c.detail_reglements LIKE '%' || r.uuid_reglement || '%' ORDER BY c.id_commande");
        // The join on liaisons_cdc_cdc keeps only orders that are link targets, which leaves the
        // three notes and not the source; they are read in id order and matched to the amounts
        // array.
        assertEquals(3, cmds.size());
        for (int n = 0; n < 3; n++) {
            assertEquals("traitee", cmds.get(n).get("commande_statut"));
            // Turns the shown amount into the stored form, so "20,83 €" becomes "20.83".
            assertEquals(amounts[n].replace(" €", "").replace(',', '.'), String.valueOf(cmds.get(n).get("montant")));
        }
        // The last note paid closes the source order and leaves the split screen.
        for (int i = 0; i < 50 && !review.get().isFinishing(); i++) settle(100);
        assertTrue(review.get().isFinishing());
        assertEquals("traitee", QueryExecutor.rawSelectValue("SELECT commande_statut FROM commandes WHERE id_commande = " + source));
    }

    /** The entrecot's 19,50 € shared in the line's popup: 5 typed on the keypad for the first note, the second takes the rest. */
    @Test
    public void lineAmountSharedWithTheKeypad() throws Exception {
        // Two covers give two notes; row 0 is the entrecot at 19,50 €.
        ActivityController<NoteSharingActivityReview> review = shareTableOrder("2", "Principales", "Entrecot a la brasa", "Merluza a la romana");
        ListView lines = review.get().findViewById(id("partage_note_doc_lines"));
        lines.getAdapter().getView(0, null, lines).findViewById(id("sharing_line_share")).performClick();
        settle(500);
        Dialog popup = ShadowDialog.getLatestDialog();
        ((ListView) popup.findViewById(id("notes_list"))).getChildAt(0).performClick();
        ((ListView) popup.findViewById(id("calculatrice_container"))).getChildAt(1).findViewById(id("case_2")).performClick();
        popup.findViewById(id("validate_calculette")).performClick();
        popup.findViewById(id("note_sharing_validate")).performClick();
        settle(500);
        ListView notes = review.get().findViewById(id("partage_note_notes"));
        // Note 0 gets the 5,00 typed on the keypad and note 1 gets 19,50 − 5,00 = 14,50. The
        // merluza is left unshared, so it counts in neither note.
        for (String[] note : new String[][]{{"0", "5,00 €"}, {"1", "14,50 €"}}) {
            View v = notes.getAdapter().getView(Integer.parseInt(note[0]), null, notes);
            assertEquals(note[1], ((TextView) v.findViewById(id("commande_note_amt"))).getText().toString());
        }
    }

    /** "Parts égales" in three leaves every row fully shared (a tap adds nothing more) and the parts add up to the 40,00 € bill. */
    @Test
    public void equalPartsShareEveryRowAndAddUpToTheBill() throws Exception {
        // Three dishes total 40,00 € for three covers.
        ActivityController<NoteSharingActivityReview> review = shareTableOrder("3", "Principales", "Entrecot a la brasa", "Merluza a la romana", "Postres", "Tarta de queso");
        review.get().findViewById(id("partage_note_equals")).performClick();
        settle(1500);
        ListView lines = review.get().findViewById(id("partage_note_doc_lines"));
        assertEquals(3, lines.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            View line = lines.getAdapter().getView(i, null, lines);
            // "1" paid on a row means its single unit is fully allotted to notes.
            assertEquals("1", ((TextView) line.findViewById(id("sharing_line_qte_reglee"))).getText().toString());
            // A click on a row that is already fully shared should change nothing, and the sum
            // below shows whether it did.
            line.performClick();
        }
        ListView notes = review.get().findViewById(id("partage_note_notes"));
        // BigDecimal adds the parts exactly: 13,33 + 13,33 + 13,34 at scale 2 prints as "40.00",
        // with no binary rounding.
        java.math.BigDecimal parts = java.math.BigDecimal.ZERO;
        for (int n = 0; n < 3; n++) {
            String amt = ((TextView) notes.getAdapter().getView(n, null, notes).findViewById(id("commande_note_amt"))).getText().toString();
            parts = parts.add(new java.math.BigDecimal(amt.replace(" €", "").replace(',', '.')));
        }
        assertEquals("40.00", parts.toPlainString());
    }
}
