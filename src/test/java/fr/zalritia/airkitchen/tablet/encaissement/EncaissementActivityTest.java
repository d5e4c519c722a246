/*
 * Drives checkout end to end under Robolectric on a demo sale of two articles totalling 34,50 €.
 * Each test sends the sale to the checkout screen, fills and validates payment popups, and hands
 * their results back by hand. It then checks the stored ventes and reglements rows, the balance
 * shown, error popups and the printer's output file. The helpers share one path: checkout builds
 * the sale and returns the screen, validate clicks a popup button and forwards the result only
 * when the popup finishes, and assertSaleEnded waits for the screen to close. Extra payment modes,
 * currencies, clients and credit notes are inserted into the local database before checkout, so
 * the screen loads them. One test links the till to a local back office server instead of using
 * the demo profile.
 */
package fr.zalritia.airkitchen.tablet.encaissement;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import backoffice.BackOfficeStandIn;
import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.commons.activities.encaissement.cheqTickets.PopupCheqTicketPaymentNew;
import fr.zalritia.airkitchen.R;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.PaymentDeviceFactory;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.activities.encaissement.especes.PopupPayMonnayeurActivity;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.tpe.garvimex.LMGarviMexSDK;
import io.garvimex.daemon.CashlessDaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout from the sale screen's "Encaisser" on a two-article ticket of 34,50 €. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class EncaissementActivityTest {

    /**
     * The back office server of the one test that starts it. It stays null in every other test,
     * hence the check in tearDown.
     */
    private BackOfficeStandIn bo;

    @After
    public void tearDown() throws Exception {
        // The server is stopped before the profile is forgotten, so it does not keep listening
        // into the next test.
        if (bo != null) bo.stop();
        DemoProfile.forget();
    }

    /**
     * Takes column/value pairs, all as strings, and stores them through QueryExecutor.rawInsert.
     * An odd count throws ArrayIndexOutOfBoundsException. Returns the new row id.
     */
    private static long insert(String table, String... colsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < colsAndValues.length; i += 2) values.put(colsAndValues[i], colsAndValues[i + 1]);
        return QueryExecutor.rawInsert(table, values);
    }

    /** A payment mode of its own type and group (stored as the back office sends them). */
    private static long mode(String lib, String ref) {
        // The type row is inserted first because the mode refers to its id. The mode's ordre is 10
        // plus that id, so a type id of 7 gives 17, and both group fields take the label. Returns
        // the mode's id, which tests compare with reglements.id_reglement_mode.
        long type = insert("reglements_types", "lib", lib, "abrev", ref, "ref_reglement_type", ref, "direction", "entrant", "actif", "1");
        return insert("reglements_modes", "id_reglement_type", String.valueOf(type), "lib", lib, "ordre", String.valueOf(10 + type), "groupe", lib, "groupe_rc", lib, "actif", "1", "params", "{}");
    }

    /** Taps the view showing text inside the view of the given id. */
    private static void tapIn(Activity activity, String id, String text) throws InterruptedException {
        // The text is searched only inside the given container, because the received-currency row
        // and the change row both show "USD". The label itself may carry no click listener, so the
        // loop climbs its parents until one does and clicks that view.
        View v = DemoProfile.withText(activity.findViewById(DemoProfile.id(id)), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        DemoProfile.settle(300);
    }

    /** A sale of two articles taken on the sale screen; returns the checkout screen its "Encaisser" opens. */
    private static Activity checkout() throws Exception {
        return checkout(DemoProfile.newSale());
    }

    private static Activity checkout(Activity vente) throws Exception {
        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Entrecot a la brasa");
        DemoProfile.tap(vente, "Merluza a la romana");
        DemoProfile.tap(vente, "Encaisser");
        // DemoProfile.next returns the activity that "Encaisser" started, which is the checkout
        // screen.
        return DemoProfile.next(vente);
    }

    /** Validates the open payment popup and hands its result back to checkout, as the system does. */
    private static void validate(Activity enc, Activity popup, String button) throws Exception {
        // Clicking the button either closes the popup with a result or leaves it open behind an
        // error popup.
        popup.findViewById(DemoProfile.id(button)).performClick();
        DemoProfile.settle(500);
        ShadowActivity shadow = shadowOf(popup);
        // Robolectric does not deliver a finished activity's result by itself, so the result is
        // passed to checkout by hand. When the popup refuses the amount it stays open and nothing
        // is passed, and the refusal tests rely on this.
        if (popup.isFinishing()) {
            shadowOf(enc).receiveResult(popup.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            // After receiving the result, checkout may record the payment, end the sale and print,
            // hence the long wait.
            DemoProfile.settle(2500);
        }
    }

    private static String reste(Activity enc) {
        // Returns the balance as the screen shows it, in the test locale's format, such as "34,50
        // €".
        return ((TextView) enc.findViewById(DemoProfile.id("enc_reglement_txt_reste"))).getText().toString();
    }

    private static List<HashMap<String, Object>> reglements() throws Exception {
        // Ordered by id, so index 0 is the first payment made.
        return QueryExecutor.rawSelect("SELECT id_reglement_mode, montant, infos_supp FROM reglements ORDER BY id_reglement");
    }

    /**
     * Polls up to 100 times at 100 ms, about 10 s, until checkout finishes, rather than waiting a
     * fixed time. It then requires exactly one sale row, validated, with the total read back as
     * the number 34.5.
     */
    private static void assertSaleEnded(Activity enc) throws Exception {
        // The end-of-sale dialog stays 1.5 s before the ending screen opens.
        for (int i = 0; i < 100 && !enc.isFinishing(); i++) DemoProfile.settle(100);
        List<HashMap<String, Object>> ventes = QueryExecutor.rawSelect("SELECT vente_statut, montant_ttc FROM ventes");
        assertEquals(1, ventes.size());
        assertEquals("validee", ventes.get(0).get("vente_statut"));
        assertEquals("34.5", String.valueOf(ventes.get(0).get("montant_ttc")));
        assertTrue(enc.isFinishing());
    }

    /** The message of the error popup last shown. */
    private static String lastPopupMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        // Asserts that a dialog exists first, so a missing popup fails here rather than with a
        // NullPointerException.
        return ((TextView) d.findViewById(DemoProfile.id("popup_msg"))).getText().toString();
    }

    /** Paid in cash for the amount due, the sale is validated with its payment. */
    @Test
    public void cashPaymentValidatesTheSale() throws Exception {
        Activity enc = checkout();
        // Before any payment, the balance is the whole ticket.
        assertEquals("34,50 €", reste(enc));
        DemoProfile.tap(enc, "Efectivo");
        validate(enc, DemoProfile.next(enc), "btn_encaisser");
        // The balance is read only after validate has handed the cash popup's result back.
        assertEquals("0,00 €", reste(enc));
        List<HashMap<String, Object>> ventes = QueryExecutor.rawSelect("SELECT id_vente, vente_statut, montant_ttc FROM ventes");
        assertEquals(1, ventes.size());
        assertEquals("validee", ventes.get(0).get("vente_statut"));
        assertEquals("34.5", String.valueOf(ventes.get(0).get("montant_ttc")));
        List<HashMap<String, Object>> reglements = QueryExecutor.rawSelect("SELECT id_reglement_mode, montant, id_doc FROM reglements");
        assertEquals(1, reglements.size());
        assertEquals("34.5", String.valueOf(reglements.get(0).get("montant")));
        // The payment row is tied to the sale through id_doc.
        assertEquals(String.valueOf(ventes.get(0).get("id_vente")), String.valueOf(reglements.get(0).get("id_doc")));
    }

    /** 50 € received in cash shows 15,50 € of change; the payment keeps 34,50 € and the sale ends. */
    @Test
    public void cashAboveTheTotalGivesChange() throws Exception {
        Activity enc = checkout();
        DemoProfile.tap(enc, "Efectivo");
        Activity cash = DemoProfile.next(enc);
        ((EditText) cash.findViewById(DemoProfile.id("popup_especes_edt_percu"))).setText("50");
        // Typing the amount received updates the change at once: 50 − 34,50 = 15,50.
        assertEquals("15,50 €", ((TextView) cash.findViewById(DemoProfile.id("popup_especes_rendu"))).getText().toString());
        validate(enc, cash, "btn_encaisser");
        assertSaleEnded(enc);
        List<HashMap<String, Object>> reglements = reglements();
        assertEquals(1, reglements.size());
        // The payment keeps the amount due, not the amount received. The 50 received is kept in
        // infos_supp under "recu".
        assertEquals("34.5", String.valueOf(reglements.get(0).get("montant")));
        JSONObject infos = new JSONObject(String.valueOf(reglements.get(0).get("infos_supp")));
        // The stored received amount may end in zero decimals, so "50.0" and "50.00" both compare
        // as "50".
        assertEquals("50", infos.getJSONObject("recu").getString("montant").replaceAll("\\.0+$", ""));
    }

    /** With the dollar (1.25) and the pound (0.85) active, 50 US$ received for 34,50 € (40,00 €) leave 5,50 € of change,
     *  given back in pounds; the payment keeps 34,50 € (43,13 US$) and both currencies. */
    @Test
    public void cashInAnotherCurrency() throws Exception {
        Activity vente = DemoProfile.newSale();
        String usd = String.valueOf(insert("devises", "lib", "Dollar", "libs", "Dollars", "symbole", "USD", "abrev", "US$", "taux_change", "1.25", "active", "1", "symbole_is_after_price", "1", "nb_decimals", "2"));
        String gbp = String.valueOf(insert("devises", "lib", "Livre", "libs", "Livres", "symbole", "GBP", "abrev", "£", "taux_change", "0.85", "active", "1", "symbole_is_after_price", "1", "nb_decimals", "2"));
        // The currencies are inserted before checkout, so the cash popup loads them when it opens.
        Activity enc = checkout(vente);
        DemoProfile.tap(enc, "Efectivo");
        Activity cash = DemoProfile.next(enc);
        // Chooses the received currency in its own row, because the change row has a "USD" button
        // too.
        tapIn(cash, "container_devises", "USD");
        // The chosen currency's button is the selected one of its row; the change's row keeps its own.
        assertTrue(DemoProfile.withText(cash.findViewById(DemoProfile.id("container_devises")), "USD").isSelected());
        assertFalse(DemoProfile.withText(cash.findViewById(DemoProfile.id("container_devises_rendu")), "USD").isSelected());
        ((EditText) cash.findViewById(DemoProfile.id("popup_especes_edt_percu"))).setText("50");
        assertEquals("USD", ((TextView) cash.findViewById(DemoProfile.id("popup_especes_percu_devise"))).getText().toString());
        // With USD chosen, the 50 typed is read as US$. That is 50 / 1,25 = 40,00 €, so the change
        // is 40,00 − 34,50 = 5,50 €, still shown in euros until a change currency is picked.
        assertEquals("5,50 €", ((TextView) cash.findViewById(DemoProfile.id("popup_especes_rendu"))).getText().toString());
        tapIn(cash, "container_devises_rendu", "GBP");
        assertTrue(DemoProfile.withText(cash.findViewById(DemoProfile.id("container_devises_rendu")), "GBP").isSelected());
        // In pounds, the change is 5,50 × 0,85 = 4,675, rounded to 4,68 £ with the currency's two
        // decimals.
        assertEquals("4,68 £", ((TextView) cash.findViewById(DemoProfile.id("popup_especes_rendu"))).getText().toString());
        validate(enc, cash, "btn_encaisser");
        assertSaleEnded(enc);
        HashMap<String, Object> reglement = QueryExecutor.rawSelect("SELECT montant, montant_devise, id_devise, infos_supp FROM reglements").get(0);
        assertEquals("34.5", String.valueOf(reglement.get("montant")));
        // The amount due in dollars is 34,50 × 1,25 = 43,125, stored as 43.13.
        assertEquals("43.13", String.valueOf(reglement.get("montant_devise")));
        assertEquals(usd, String.valueOf(reglement.get("id_devise")));
        JSONObject infos = new JSONObject(String.valueOf(reglement.get("infos_supp")));
        assertEquals(usd, infos.getJSONObject("recu").getString("id_devise"));
        assertEquals("50", infos.getJSONObject("recu").getString("montant").replaceAll("\\.0+$", ""));
        assertEquals(gbp, infos.getJSONObject("rendu").getString("id_devise"));
        // The change part keeps the pounds currency's id and the rounded pounds amount.
        assertEquals("4.68", infos.getJSONObject("rendu").getString("montant"));
    }

    /** With quick change set on cash, the ticket prints the 50 US$ received and the 4,68 £ given back, each with its value in euros. */
    @Test
    public void cashInAnotherCurrencyPrintsReceivedAndChange() throws Exception {
        Activity vente = DemoProfile.newSale();
        insert("devises", "lib", "Dollar", "libs", "Dollars", "symbole", "USD", "abrev", "US$", "taux_change", "1.25", "active", "1", "symbole_is_after_price", "1", "nb_decimals", "2");
        insert("devises", "lib", "Livre", "libs", "Livres", "symbole", "GBP", "abrev", "£", "taux_change", "0.85", "active", "1", "symbole_is_after_price", "1", "nb_decimals", "2");
        // Sets the cash mode's params to a JSON object whose id_mode_rendu_rapide is the mode's
        // own id. For a mode id of 1, the params become {"id_mode_rendu_rapide":1}.
        QueryExecutor.rawQuery("UPDATE reglements_modes SET params = '{\"id_mode_rendu_rapide\":' || id_reglement_mode || '}' WHERE lib = 'Efectivo'");
        // Declares a network receipt printer at the loopback address, saves it and makes it the
        // favourite, so checkout prints to it. The test reads what was printed from a text file in
        // the app's files directory.
        LMBEpsonPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null);
        printer.saveDevice();
        LMBPrinterUtils.setFavori(printer);
        File printed = new File(RuntimeEnvironment.getApplication().getFilesDir(), "epson_printer.txt");
        Activity enc = checkout(vente);
        DemoProfile.tap(enc, "Efectivo");
        Activity cash = DemoProfile.next(enc);
        tapIn(cash, "container_devises", "USD");
        ((EditText) cash.findViewById(DemoProfile.id("popup_especes_edt_percu"))).setText("50");
        tapIn(cash, "container_devises_rendu", "GBP");
        validate(enc, cash, "btn_encaisser");
        String out = "";
        // Polls up to 30 times at 100 ms until the cut marker shows the ticket is complete. The
        // file may not exist before the first print, hence the empty string.
        for (int i = 0; i < 30 && !out.contains("[CUT]"); i++) {
            DemoProfile.settle(100);
            out = printed.exists() ? new String(Files.readAllBytes(printed.toPath()), "UTF-8") : "";
        }
        assertTrue(out, out.contains("50,00US$ (40,00€)"));
        // The euro value of the change is 4,68 / 0,85 ≈ 5,506, printed as 5,51 €. It is therefore
        // taken back from the rounded pounds amount, not from the 5,50 € computed earlier.
        assertTrue(out, out.contains("4,68£ (5,51€)"));
    }

    /** Without a client the client-account and credit-note modes are locked; meal vouchers are entered as
     *  face value x count (8,50 x 3 = 25,50), the rest in cash. */
    @Test
    public void mealVouchersAndClientModesLockedWithoutClient() throws Exception {
        Activity vente = DemoProfile.newSale();
        // Only the meal voucher mode's id is kept, to check the mode of the first payment.
        long tickets = mode("Ticket restaurante", "titre_restaurant");
        mode("Cuenta cliente", "compte_client");
        mode("Vale", "avoir");
        Activity enc = checkout(vente);
        // Both modes need a client. Each tap shows the no-client message and starts no popup, and
        // the message is dismissed before the next tap.
        for (String locked : new String[]{"Cuenta cliente", "Vale"}) {
            DemoProfile.tap(enc, locked);
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.aucun_client_associe), lastPopupMessage());
            assertEquals(null, DemoProfile.next(enc));
            ShadowDialog.getLatestDialog().dismiss();
        }
        DemoProfile.tap(enc, "Ticket restaurante");
        Activity popup = DemoProfile.next(enc);
        assertTrue(popup instanceof PopupCheqTicketPaymentNew);
        // The popup's keypad enters the face value 8.5 one key at a time.
        for (String key : new String[]{"8", ".", "5"}) DemoProfile.tap(popup, key);
        RecyclerView qtes = popup.findViewById(DemoProfile.id("list_view_quantite_cheque_ticket"));
        // The quantity at adapter position 2 is three vouchers, which gives 8,50 × 3 = 25,50.
        qtes.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("25,50 €", ((TextView) popup.findViewById(DemoProfile.id("txt_total_cheque_ticket"))).getText().toString());
        validate(enc, popup, "popup_pay_btn_valider");
        // 34,50 − 25,50 leaves 9,00 to pay in cash.
        assertEquals("9,00 €", reste(enc));
        DemoProfile.tap(enc, "Efectivo");
        validate(enc, DemoProfile.next(enc), "btn_encaisser");
        assertSaleEnded(enc);
        List<HashMap<String, Object>> reglements = reglements();
        assertEquals(String.valueOf(tickets), String.valueOf(reglements.get(0).get("id_reglement_mode")));
        assertEquals("25.5", String.valueOf(reglements.get(0).get("montant")));
    }

    /** On a till linked to the back office: with a client picked on the sale, her credit note of 10,00 pays first and is used up,
     *  the rest goes on her account; the back office out of reach, the debit is retried ("Réessayer") and received. */
    @Test
    public void creditNoteAndClientAccountWithAClient() throws Exception {
        // This test drops the demo profile, because the till is linked to a back office server
        // loaded from a JSON resource.
        DemoProfile.forget();
        bo = BackOfficeStandIn.fromJson(new JSONObject(new String(getClass().getResourceAsStream("/backoffice/restaurant.json").readAllBytes(), "UTF-8")));
        // The server returns its URL, and the port is read back from it later so the server can be
        // restarted at the same address.
        String url = bo.start(0);
        Activity login = DemoProfile.link(url, "LIEN-42");
        GridView vendeurs = login.findViewById(DemoProfile.id("login_grid_vendeurs"));
        // Logs in as the first seller of the grid with the password typed below.
        vendeurs.performItemClick(vendeurs.getChildAt(0), 0, 0);
        ((EditText) login.findViewById(DemoProfile.id("login_password"))).setText("1234");
        login.findViewById(DemoProfile.id("login_connect")).performClick();
        DemoProfile.settle(200);
        Activity home = DemoProfile.next(login);
        String compte = String.valueOf(mode("Compte client", "compte_client"));
        mode("Avoir", "avoir");
        long client = insert("clients", "nom_complet", "Marie Durand", "nom_complet_ascii", "MARIE DURAND", "nom", "Durand", "prenom", "Marie", "actif", "1",
                "type_client", "particulier", "type_contact", "particulier", "uuid_lm", "c-marie");
        // Credit notes are stored with a negative amount: this -10 row shows as 10,00 in the
        // credit-note popup.
        long avoir = insert("clients_avoirs", "id_client", String.valueOf(client), "code_avoir", "AV-1", "montant", "-10", "date_creation", "2024-01-05 10:00:00");
        DemoProfile.tap(home, home.getString(R.string.new_vente));
        Activity vente = DemoProfile.next(home);
        DemoProfile.tap(vente, "Plats");
        DemoProfile.tap(vente, "Moules frites");
        DemoProfile.tap(vente, "Sole meuniere");
        vente.findViewById(DemoProfile.id("txt_nom_client")).performClick();
        // Opens the client picker, and the first client's row is clicked next.
        DemoProfile.settle(1500);
        ((View) vente.findViewById(DemoProfile.id("selection_client_txt_nom")).getParent()).performClick();
        DemoProfile.settle(800);
        DemoProfile.tap(vente, "Encaisser");
        Activity enc = DemoProfile.next(vente);
        DemoProfile.tap(enc, "Avoir");
        Activity popup = DemoProfile.next(enc);
        assertEquals("10,00", ((TextView) popup.findViewById(DemoProfile.id("edt_montant_reglement"))).getText().toString());
        validate(enc, popup, "popup_pay_btn_valider");
        // The note pays 10,00 and leaves 26,50, so the two dishes come to 36,50.
        assertEquals("26,50 €", reste(enc));
        // Stopping the server before the account payment makes the debit fail, which brings up the
        // retry dialog.
        bo.stop();
        DemoProfile.tap(enc, "Compte client");
        validate(enc, DemoProfile.next(enc), "popup_pay_btn_valider");
        // Waits up to 5 s for that dialog, whose button must read as the retry label.
        for (int i = 0; i < 50 && !ShadowDialog.getLatestDialog().isShowing(); i++) DemoProfile.settle(100);
        TextView retry = ShadowDialog.getLatestDialog().findViewById(DemoProfile.id("button"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.retry), retry.getText().toString());
        // Restarts the server on the port taken from its first URL, so the retry reaches the
        // address the till knows.
        bo.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        retry.performClick();
        // Waits up to 10 s for checkout to end once the retried debit goes through.
        for (int i = 0; i < 100 && !enc.isFinishing(); i++) DemoProfile.settle(100);
        assertEquals("validee", QueryExecutor.rawSelectValue("SELECT vente_statut FROM ventes"));
        List<JSONObject> debits = bo.accountMoves();
        // Only one debit reaches the server: the failed attempt recorded none, and the retry
        // carries the 26,50 left after the note.
        assertEquals(1, debits.size());
        assertEquals("/ws/contact/c-marie/comptes_clients/debiter", debits.get(0).getString("path"));
        assertEquals("26.50", debits.get(0).getJSONObject("body").getString("montant"));
        // A date_utilisation on the note's row shows it was used up.
        assertTrue(QueryExecutor.rawSelectValue("SELECT date_utilisation FROM clients_avoirs WHERE id_client_avoir = " + avoir).length() > 0);
        // The second payment, made after the credit note, is stored under the client account mode.
        assertEquals(compte, String.valueOf(reglements().get(1).get("id_reglement_mode")));
    }

    /** Demo client Ana has no credit note, so "Vale" says so and takes nothing; with a note of 6,00, 15 is refused and 6 is taken. */
    @Test
    public void creditNoteOnlyUpToAnAvailableNote() throws Exception {
        Activity vente = DemoProfile.newSale();
        mode("Vale", "avoir");
        vente.findViewById(DemoProfile.id("txt_nom_client")).performClick();
        // Picks the first client of the list for the sale before checkout.
        DemoProfile.settle(1500);
        ((View) vente.findViewById(DemoProfile.id("selection_client_txt_nom")).getParent()).performClick();
        DemoProfile.settle(800);
        Activity enc = checkout(vente);
        DemoProfile.tap(enc, "Vale");
        Activity popup = DemoProfile.next(enc);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.aucun_avoir_disponible), lastPopupMessage());
        // The message's button closes it, and the credit-note popup finishes with it.
        ShadowDialog.getLatestDialog().findViewById(DemoProfile.id("button")).performClick();
        DemoProfile.settle(300);
        assertTrue(popup.isFinishing());
        // The note is given to client id 1, which the rest of the test requires to be the client
        // picked. The -6 makes it a note of 6,00.
        insert("clients_avoirs", "id_client", "1", "code_avoir", "AV-6", "montant", "-6", "date_creation", "2024-01-05 10:00:00");
        DemoProfile.tap(enc, "Vale");
        popup = DemoProfile.next(enc);
        EditText montant = popup.findViewById(DemoProfile.id("edt_montant_reglement"));
        montant.setText("15");
        validate(enc, popup, "popup_pay_btn_valider");
        // 15 is above the 6,00 note, so the popup stays open with this message and validate hands
        // nothing back.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.montant_avoir_depasse, "6,00 €"), lastPopupMessage());
        ShadowDialog.getLatestDialog().findViewById(DemoProfile.id("button")).performClick();
        montant.setText("6");
        validate(enc, popup, "popup_pay_btn_valider");
        // The 6 is accepted, and 34,50 − 6,00 leaves 28,50.
        assertEquals("28,50 €", reste(enc));
    }

    /** A cheque above the balance is refused (a cheque gives no change); half by cheque, half in cash ends the sale. */
    @Test
    public void chequeThenCashSplitsThePayment() throws Exception {
        Activity enc = checkout();
        DemoProfile.tap(enc, "Cheque");
        Activity cheque = DemoProfile.next(enc);
        EditText montant = cheque.findViewById(DemoProfile.id("edt_montant_cheque"));
        montant.setText("40");
        validate(enc, cheque, "popup_pay_btn_valider");
        // 40 is above the 34,50 balance, and a cheque gives no change, so it is refused and the
        // balance is unchanged.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.trop_percu_non_autorise, "34,50 €"), lastPopupMessage());
        assertEquals("34,50 €", reste(enc));
        // Half the ticket, 34,50 / 2 = 17,25, typed with the locale's decimal comma.
        montant.setText("17,25");
        validate(enc, cheque, "popup_pay_btn_valider");
        assertEquals("17,25 €", reste(enc));
        DemoProfile.tap(enc, "Efectivo");
        validate(enc, DemoProfile.next(enc), "btn_encaisser");
        assertSaleEnded(enc);
        List<HashMap<String, Object>> reglements = reglements();
        assertEquals(2, reglements.size());
        // Row 0 is the cheque payment, stored under mode id 3, and row 1 is the cash payment of
        // the other half.
        assertEquals("3", String.valueOf(reglements.get(0).get("id_reglement_mode")));
        assertEquals("17.25", String.valueOf(reglements.get(0).get("montant")));
        assertEquals("17.25", String.valueOf(reglements.get(1).get("montant")));
    }

    /** Card through the Nepting terminal sent by the back-office; a refusal leaves the balance, an approval ends the sale with the terminal's receipts. */
    @Test
    public void cardThroughTheTerminal() throws Exception {
        Activity enc = checkout();
        // Declares a payment terminal as the back office sends one, with its network and merchant
        // settings, after checkout has opened.
        new PaymentDeviceFactory().update(new JSONObject("{uuid_lm:'tpe-1', lib_terminal_paiement:'TPE comptoir', marque_terminal:'NEPTING', connexion:{connexion_type:'ETHERNET', address:'127.0.0.1'},"
                + " config_monetique:{merchant_id:'M-42', nepweb_ip:'127.0.0.1', nepweb_port:'8443', nepweb_route:'/nepweb/trx'}}"));
        DemoProfile.tap(enc, "Tarjeta");
        Activity card = DemoProfile.next(enc);
        // With the stub.tpe.plafond property set, the first attempt is refused. The property is
        // cleared in finally, so the next attempt and later tests run without it.
        System.setProperty("stub.tpe.plafond", "1000");
        try {
            validate(enc, card, "popup_pay_btn_valider");
        } finally {
            System.clearProperty("stub.tpe.plafond");
        }
        // A refusal shows a non-empty message, keeps the balance and stores no payment.
        assertTrue(lastPopupMessage().length() > 0);
        assertEquals("34,50 €", reste(enc));
        assertEquals(0, reglements().size());
        ShadowDialog.getLatestDialog().dismiss();
        // The same popup is validated again, now without the property, and the payment is
        // approved.
        validate(enc, card, "popup_pay_btn_valider");
        assertSaleEnded(enc);
        List<HashMap<String, Object>> reglements = reglements();
        assertEquals(1, reglements.size());
        assertEquals("2", String.valueOf(reglements.get(0).get("id_reglement_mode")));
        JSONObject infos = new JSONObject(String.valueOf(reglements.get(0).get("infos_supp")));
        // The terminal's customer and merchant receipts are kept in the payment's infos_supp.
        assertTrue(infos.getString("ticket_client").contains("MONTANT 34.50 EUR"));
        assertTrue(infos.getString("ticket_commercant").contains("TRANSACTION ACCEPTEE"));
        List<HashMap<String, Object>> ops = QueryExecutor.rawSelect("SELECT success FROM payment_device_operations ORDER BY rowid");
        // Both attempts are logged as terminal operations in call order, and only the second one
        // succeeded.
        assertEquals(2, ops.size());
        assertEquals(1L, ops.get(1).get("success"));
    }

    /** With a GarviMex wallet as terminal, the card popup shows "Présentez la carte sur le lecteur" while the tag is awaited; its "Annuler" stops
     *  the wait without paying; then the tag pays and the sale ends. */
    @Test
    public void garviMexMessageShowsWhileTheTagIsAwaited() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Binds the daemon's component name to a service set up by Robolectric and turns NFC on
        // with the adapter enabled, so the card popup can reach the reader.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName("io.garvimex.daemon", "SDK"), Robolectric.setupService(CashlessDaemon.class).onBind(null));
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
        Activity enc = checkout();
        // Declares the wallet terminal, which has no connection settings.
        new PaymentDeviceFactory().update(new JSONObject("{uuid_lm:'tpe-2', lib_terminal_paiement:'Bracelets', marque_terminal:'GARVIMEX'}"));
        DemoProfile.tap(enc, "Tarjeta");
        Activity card = DemoProfile.next(enc);
        // The stub.garvimex.solde property stays set through the whole wait and is cleared in
        // finally.
        System.setProperty("stub.garvimex.solde", "5000");
        Dialog wait;
        try {
            validate(enc, card, "popup_pay_btn_valider");
            // Validating starts the reader activity, and its progress dialog is then awaited for
            // up to 5 s.
            DemoProfile.next(card);
            for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) DemoProfile.settle(100);
            // A user without a bracelet stops the wait: nothing is paid and the popup is back with 34,50 € due.
            ((ProgressDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // After the wait dialog's negative button is clicked, the cancel message must appear
            // and no payment may be stored.
            DemoProfile.settle(1500);
            assertEquals(app.getString(fr.zalritia.tpe.R.string.config_tpe_user_cancel), lastPopupMessage());
            ShadowDialog.getLatestDialog().findViewById(DemoProfile.id("button")).performClick();
            assertEquals(0, reglements().size());
            // The card popup keeps the full 34,50 due for the next attempt.
            assertEquals("34,50", ((EditText) card.findViewById(DemoProfile.id("edt_montant_reglement"))).getText().toString());
            validate(enc, card, "popup_pay_btn_valider");
            DemoProfile.next(card); // the reader, waiting for a tag
            for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) DemoProfile.settle(100);
            wait = ShadowDialog.getLatestDialog();
            assertTrue(wait.isShowing());
            assertNotNull(DemoProfile.withText(wait.getWindow().getDecorView(), app.getString(fr.zalritia.tpe.R.string.garvimex_popup_show_card)));
            // Broadcasts the tag up to ten times, 500 ms apart, until the card popup finishes.
            for (int i = 0; i < 10 && !card.isFinishing(); i++) {
                app.sendBroadcast(new Intent(LMGarviMexSDK.ACTION_USB_TAG_DISCOVERED).putExtra("tag_id", "04D4E5F6"));
                DemoProfile.settle(500);
            }
        } finally {
            System.clearProperty("stub.garvimex.solde");
            // Resets the SDK's static instance field through reflection, so the next test starts
            // with a new instance.
            java.lang.reflect.Field f = LMGarviMexSDK.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // The wait dialog closes once the tag has been read.
        assertFalse(wait.isShowing());
        // Forwards the card popup's result by hand, as validate does, so checkout can record the
        // payment.
        shadowOf(enc).receiveResult(card.getIntent(), shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertSaleEnded(enc);
        assertEquals("34.5", String.valueOf(reglements().get(0).get("montant")));
    }

    /** With a receipt printer, the receipt option (on by default) prints the ticket after payment and the end-of-sale dialog shows; switched off, nothing is printed.
     *  The licensed "without prices" option is not offered. */
    @Test
    public void receiptOptionIsTakenIntoAccount() throws Exception {
        Activity vente = DemoProfile.newSale();
        LMBEpsonPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null);
        printer.saveDevice();
        LMBPrinterUtils.setFavori(printer);
        File printed = new File(RuntimeEnvironment.getApplication().getFilesDir(), "epson_printer.txt");
        for (boolean receipt : new boolean[]{true, false}) {
            // File.length gives 0 while the file does not exist. Reading from this offset keeps
            // only what the current round prints.
            long before = printed.length();
            Activity enc = checkout(vente);
            // The "Impression" label's parent row holds its toggle, which must start on.
            View line = (View) DemoProfile.withText(enc.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.printing)).getParent();
            ToggleButtonAnimation toggle = find(line, ToggleButtonAnimation.class);
            assertTrue(toggle.isToggled());
            // "Imprimer sans prix" is a licensed option (ticket.ticketSansPrix), refused here: not offered.
            assertEquals(null, DemoProfile.withText(enc.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.p_print_without_price)));
            // The toggle is switched off in the second round only.
            if (!receipt) toggle.performClick();
            DemoProfile.tap(enc, "Efectivo");
            validate(enc, DemoProfile.next(enc), "btn_encaisser");
            Dialog end = ShadowDialog.getLatestDialog();
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.vente_terminee),
                    ((TextView) end.findViewById(DemoProfile.id("finish_vente_message"))).getText().toString());
            String out = "";
            for (int i = 0; i < 30 && !out.contains("[CUT]"); i++) {
                DemoProfile.settle(100);
                out = new String(Files.readAllBytes(printed.toPath()), "UTF-8").substring((int) before);
            }
            // Splitting with limit -1 keeps trailing empty parts, so the part count minus one
            // counts the article name. The name appears once when the receipt prints and zero
            // times when printing is off.
            assertEquals(out, receipt ? 1 : 0, out.split("ENTRECOT A LA BRASA", -1).length - 1);
            // The ending screen leads to home, from which a new sale screen is opened for the next
            // round.
            Activity home = DemoProfile.next(enc);
            DemoProfile.tap(home, RuntimeEnvironment.getApplication().getString(R.string.new_vente));
            vente = DemoProfile.next(home);
        }
    }

    /** The ticket without detail (covers and total), folded until "Options" unfolds it, switched on at checkout with 2 copies chosen, hides while
     *  "Impression" is off and comes back when it is on again; folded again by "Options", it still comes out twice after payment, after the receipt. */
    @Test
    public void ticketWithoutDetailInTheChosenCopies() throws Exception {
        Activity vente = DemoProfile.newSale();
        LMBEpsonPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null);
        printer.saveDevice();
        LMBPrinterUtils.setFavori(printer);
        File printed = new File(RuntimeEnvironment.getApplication().getFilesDir(), "epson_printer.txt");
        Activity enc = checkout(vente);
        String sansDetail = RuntimeEnvironment.getApplication().getString(R.string.print_ticket_note_frais);
        // The option stays folded, and so is not shown, until "Options" is tapped.
        assertEquals(null, DemoProfile.withText(enc.getWindow().getDecorView(), sansDetail));
        DemoProfile.tap(enc, RuntimeEnvironment.getApplication().getString(R.string.encaissement_options));
        View line = (View) DemoProfile.withText(enc.getWindow().getDecorView(), sansDetail).getParent();
        find(line, ToggleButtonAnimation.class).performClick();
        // Spinner position 1 is the two-copy choice that the output check expects.
        find(line, android.widget.Spinner.class).setSelection(1);
        View impression = find((View) DemoProfile.withText(enc.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.printing)).getParent(), ToggleButtonAnimation.class);
        impression.performClick();
        // Turning "Impression" off hides the option, and turning it on again brings it back.
        assertEquals(null, DemoProfile.withText(enc.getWindow().getDecorView(), sansDetail));
        impression.performClick();
        assertNotNull(DemoProfile.withText(enc.getWindow().getDecorView(), sansDetail));
        DemoProfile.tap(enc, RuntimeEnvironment.getApplication().getString(R.string.encaissement_options));
        assertEquals(null, DemoProfile.withText(enc.getWindow().getDecorView(), sansDetail));
        DemoProfile.tap(enc, "Efectivo");
        validate(enc, DemoProfile.next(enc), "btn_encaisser");
        String out = "";
        // Waits up to 5 s for three cut markers, since a split with limit -1 gives four parts for
        // three markers.
        for (int i = 0; i < 50 && out.split("\\[CUT\\]", -1).length < 4; i++) {
            DemoProfile.settle(100);
            out = printed.exists() ? new String(Files.readAllBytes(printed.toPath()), "UTF-8") : "";
        }
        // The receipt with its lines, then the two tickets with only the total.
        assertEquals(out, 3, out.split("TOTAL TTC", -1).length - 1);
        // The article name appears once, only on the receipt, while "TOTAL TTC" appears three
        // times.
        assertEquals(out, 1, out.split("ENTRECOT A LA BRASA", -1).length - 1);
    }

    /** "Ouvrir le tiroir-caisse" switched on at checkout stays on when a card payment is added; the drawer opens at the end of the sale. */
    @Test
    public void drawerChoiceIsKeptAfterACardPayment() throws Exception {
        Activity vente = DemoProfile.newSale();
        LMBEpsonPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null);
        printer.saveDevice();
        LMBPrinterUtils.setFavori(printer);
        Activity enc = checkout(vente);
        CompoundButton tiroir = enc.findViewById(DemoProfile.id("encaissement_tiroir_toggle"));
        // The drawer toggle starts off at checkout.
        assertFalse(tiroir.isChecked());
        tiroir.performClick();
        DemoProfile.tap(enc, "Tarjeta");
        validate(enc, DemoProfile.next(enc), "popup_pay_btn_valider");
        // The card payment's returned result must not reset the toggle.
        assertTrue(tiroir.isChecked());
        assertSaleEnded(enc);
        String out = "";
        // The "[DRAWER]" marker in the printer file shows that the drawer was opened through the
        // printer when the sale ended.
        for (int i = 0; i < 30 && !out.contains("[DRAWER]"); i++) {
            DemoProfile.settle(100);
            out = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "epson_printer.txt").toPath()), "UTF-8");
        }
        assertTrue(out, out.contains("[DRAWER]"));
    }

    /** With a cash machine declared, cash goes through it: 50 € taken, 15,50 € given back in its notes and coins, kept with the payment. */
    @Test
    public void cashMachineGivesChangeInItsDenominations() throws Exception {
        Activity vente = DemoProfile.newSale();
        // Declaring the cash machine sends cash payments to its own popup instead of the plain
        // cash popup.
        MonnayeurModel.add("Caja automática", "192.168.1.50");
        Activity enc = checkout(vente);
        DemoProfile.tap(enc, "Efectivo");
        Activity cash = DemoProfile.next(enc);
        assertTrue(cash instanceof PopupPayMonnayeurActivity);
        ((EditText) cash.findViewById(DemoProfile.id("popup_especes_edt_percu"))).setText("50");
        // The 15,50 of change is split into 10,00 + 5,00 + 0,50.
        assertEquals("Caja automática : 1 x 10,00 €, 1 x 5,00 €, 1 x 0,50 €",
                ((TextView) cash.findViewById(DemoProfile.id("popup_especes_coupures"))).getText().toString());
        validate(enc, cash, "btn_encaisser");
        assertSaleEnded(enc);
        JSONObject infos = new JSONObject(String.valueOf(reglements().get(0).get("infos_supp")));
        // The denominations given back are kept in the payment's infos_supp, keyed by value with
        // their count.
        assertEquals("{\"10.00\":1,\"5.00\":1,\"0.50\":1}", infos.getJSONObject("coupures_rendues").toString());
    }

    /** The first view of that class under v. */
    private static <T extends View> T find(View v, Class<T> type) {
        // Checks v itself first, then its children depth first in child order. Returns the first
        // match, or null when none is found.
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T t = find(((android.view.ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }
}
