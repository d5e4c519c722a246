package fr.zalritia.airkitchen.tablet.encaissement;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.R;
import fr.zalritia.core.connecteurs.esb2.factory.configuration.PaymentDeviceFactory;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.activities.encaissement.especes.PopupPayMonnayeurActivity;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.monnayeur.MonnayeurModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Checkout from the sale screen's "Encaisser" on a two-article ticket of 34,50 €. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class EncaissementActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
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
        return DemoProfile.next(vente);
    }

    /** Validates the open payment popup and hands its result back to checkout, as the system does. */
    private static void validate(Activity enc, Activity popup, String button) throws Exception {
        popup.findViewById(DemoProfile.id(button)).performClick();
        DemoProfile.settle(500);
        ShadowActivity shadow = shadowOf(popup);
        if (popup.isFinishing()) {
            shadowOf(enc).receiveResult(popup.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
            DemoProfile.settle(2500);
        }
    }

    private static String reste(Activity enc) {
        return ((TextView) enc.findViewById(DemoProfile.id("enc_reglement_txt_reste"))).getText().toString();
    }

    private static List<HashMap<String, Object>> reglements() throws Exception {
        return QueryExecutor.rawSelect("SELECT id_reglement_mode, montant, infos_supp FROM reglements ORDER BY id_reglement");
    }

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
        return ((TextView) d.findViewById(DemoProfile.id("popup_msg"))).getText().toString();
    }

    /** Job 26: paid in cash for the amount due, the sale is validated with its payment. */
    @Test
    public void cashPaymentValidatesTheSale() throws Exception {
        Activity enc = checkout();
        assertEquals("34,50 €", reste(enc));
        DemoProfile.tap(enc, "Efectivo");
        validate(enc, DemoProfile.next(enc), "btn_encaisser");
        assertEquals("0,00 €", reste(enc));
        List<HashMap<String, Object>> ventes = QueryExecutor.rawSelect("SELECT id_vente, vente_statut, montant_ttc FROM ventes");
        assertEquals(1, ventes.size());
        assertEquals("validee", ventes.get(0).get("vente_statut"));
        assertEquals("34.5", String.valueOf(ventes.get(0).get("montant_ttc")));
        List<HashMap<String, Object>> reglements = QueryExecutor.rawSelect("SELECT id_reglement_mode, montant, id_doc FROM reglements");
        assertEquals(1, reglements.size());
        assertEquals("34.5", String.valueOf(reglements.get(0).get("montant")));
        assertEquals(String.valueOf(ventes.get(0).get("id_vente")), String.valueOf(reglements.get(0).get("id_doc")));
    }

    /** Job 27: 50 € received in cash shows 15,50 € of change; the payment keeps 34,50 € and the sale ends. */
    @Test
    public void cashAboveTheTotalGivesChange() throws Exception {
        Activity enc = checkout();
        DemoProfile.tap(enc, "Efectivo");
        Activity cash = DemoProfile.next(enc);
        ((EditText) cash.findViewById(DemoProfile.id("popup_especes_edt_percu"))).setText("50");
        assertEquals("15,50 €", ((TextView) cash.findViewById(DemoProfile.id("popup_especes_rendu"))).getText().toString());
        validate(enc, cash, "btn_encaisser");
        assertSaleEnded(enc);
        List<HashMap<String, Object>> reglements = reglements();
        assertEquals(1, reglements.size());
        assertEquals("34.5", String.valueOf(reglements.get(0).get("montant")));
        JSONObject infos = new JSONObject(String.valueOf(reglements.get(0).get("infos_supp")));
        assertEquals("50", infos.getJSONObject("recu").getString("montant").replaceAll("\\.0+$", ""));
    }

    /** Job 28: a cheque above the balance is refused (a cheque gives no change); half by cheque, half in cash ends the sale. */
    @Test
    public void chequeThenCashSplitsThePayment() throws Exception {
        Activity enc = checkout();
        DemoProfile.tap(enc, "Cheque");
        Activity cheque = DemoProfile.next(enc);
        EditText montant = cheque.findViewById(DemoProfile.id("edt_montant_cheque"));
        montant.setText("40");
        validate(enc, cheque, "popup_pay_btn_valider");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.trop_percu_non_autorise, "34,50 €"), lastPopupMessage());
        assertEquals("34,50 €", reste(enc));
        montant.setText("17,25");
        validate(enc, cheque, "popup_pay_btn_valider");
        assertEquals("17,25 €", reste(enc));
        DemoProfile.tap(enc, "Efectivo");
        validate(enc, DemoProfile.next(enc), "btn_encaisser");
        assertSaleEnded(enc);
        List<HashMap<String, Object>> reglements = reglements();
        assertEquals(2, reglements.size());
        assertEquals("3", String.valueOf(reglements.get(0).get("id_reglement_mode")));
        assertEquals("17.25", String.valueOf(reglements.get(0).get("montant")));
        assertEquals("17.25", String.valueOf(reglements.get(1).get("montant")));
    }

    /** Issue 9: card through the Nepting terminal sent by the back-office; a refusal leaves the balance, an approval ends the sale with the terminal's receipts. */
    @Test
    public void cardThroughTheTerminal() throws Exception {
        Activity enc = checkout();
        new PaymentDeviceFactory().update(new JSONObject("{uuid_lm:'tpe-1', lib_terminal_paiement:'TPE comptoir', marque_terminal:'NEPTING', connexion:{connexion_type:'ETHERNET', address:'127.0.0.1'},"
                + " config_monetique:{merchant_id:'M-42', nepweb_ip:'127.0.0.1', nepweb_port:'8443', nepweb_route:'/nepweb/trx'}}"));
        DemoProfile.tap(enc, "Tarjeta");
        Activity card = DemoProfile.next(enc);
        System.setProperty("stub.tpe.plafond", "1000");
        try {
            validate(enc, card, "popup_pay_btn_valider");
        } finally {
            System.clearProperty("stub.tpe.plafond");
        }
        assertTrue(lastPopupMessage().length() > 0);
        assertEquals("34,50 €", reste(enc));
        assertEquals(0, reglements().size());
        ShadowDialog.getLatestDialog().dismiss();
        validate(enc, card, "popup_pay_btn_valider");
        assertSaleEnded(enc);
        List<HashMap<String, Object>> reglements = reglements();
        assertEquals(1, reglements.size());
        assertEquals("2", String.valueOf(reglements.get(0).get("id_reglement_mode")));
        JSONObject infos = new JSONObject(String.valueOf(reglements.get(0).get("infos_supp")));
        assertTrue(infos.getString("ticket_client").contains("MONTANT 34.50 EUR"));
        assertTrue(infos.getString("ticket_commercant").contains("TRANSACTION ACCEPTEE"));
        List<HashMap<String, Object>> ops = QueryExecutor.rawSelect("SELECT success FROM payment_device_operations ORDER BY rowid");
        assertEquals(2, ops.size());
        assertEquals(1L, ops.get(1).get("success"));
    }

    /** Job 31: with a receipt printer, the receipt option (on by default) prints the ticket after payment and the end-of-sale dialog shows; switched off, nothing is printed. */
    @Test
    public void receiptOptionIsTakenIntoAccount() throws Exception {
        Activity vente = DemoProfile.newSale();
        LMBEpsonPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null);
        printer.saveDevice();
        LMBPrinterUtils.setFavori(printer);
        File printed = new File(RuntimeEnvironment.getApplication().getFilesDir(), "epson_printer.txt");
        for (boolean receipt : new boolean[]{true, false}) {
            long before = printed.length();
            Activity enc = checkout(vente);
            View line = (View) DemoProfile.withText(enc.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.printing)).getParent();
            ToggleButtonAnimation toggle = find(line, ToggleButtonAnimation.class);
            assertTrue(toggle.isToggled());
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
            assertEquals(out, receipt ? 1 : 0, out.split("ENTRECOT A LA BRASA", -1).length - 1);
            Activity home = DemoProfile.next(enc);
            DemoProfile.tap(home, RuntimeEnvironment.getApplication().getString(R.string.new_vente));
            vente = DemoProfile.next(home);
        }
    }

    /** Job 31: the ticket without detail (covers and total), switched on at checkout with 2 copies chosen, comes out twice after payment, after the receipt. */
    @Test
    public void ticketWithoutDetailInTheChosenCopies() throws Exception {
        Activity vente = DemoProfile.newSale();
        LMBEpsonPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null);
        printer.saveDevice();
        LMBPrinterUtils.setFavori(printer);
        File printed = new File(RuntimeEnvironment.getApplication().getFilesDir(), "epson_printer.txt");
        Activity enc = checkout(vente);
        View line = (View) DemoProfile.withText(enc.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(R.string.print_ticket_note_frais)).getParent();
        find(line, ToggleButtonAnimation.class).performClick();
        find(line, android.widget.Spinner.class).setSelection(1);
        DemoProfile.tap(enc, "Efectivo");
        validate(enc, DemoProfile.next(enc), "btn_encaisser");
        String out = "";
        for (int i = 0; i < 50 && out.split("\\[CUT\\]", -1).length < 4; i++) {
            DemoProfile.settle(100);
            out = printed.exists() ? new String(Files.readAllBytes(printed.toPath()), "UTF-8") : "";
        }
        // The receipt with its lines, then the two tickets with only the total.
        assertEquals(out, 3, out.split("TOTAL TTC", -1).length - 1);
        assertEquals(out, 1, out.split("ENTRECOT A LA BRASA", -1).length - 1);
    }

    /** Job 33: "Ouvrir le tiroir-caisse" switched on at checkout stays on when a card payment is added; the drawer opens at the end of the sale. */
    @Test
    public void drawerChoiceIsKeptAfterACardPayment() throws Exception {
        Activity vente = DemoProfile.newSale();
        LMBEpsonPrinter printer = new LMBEpsonPrinter(LMBAbstractPrinter.CONNEXION_TYPE.NETWORK, "TM-m30", "127.0.0.1", null);
        printer.saveDevice();
        LMBPrinterUtils.setFavori(printer);
        Activity enc = checkout(vente);
        CompoundButton tiroir = enc.findViewById(DemoProfile.id("encaissement_tiroir_toggle"));
        assertFalse(tiroir.isChecked());
        tiroir.performClick();
        DemoProfile.tap(enc, "Tarjeta");
        validate(enc, DemoProfile.next(enc), "popup_pay_btn_valider");
        assertTrue(tiroir.isChecked());
        assertSaleEnded(enc);
        String out = "";
        for (int i = 0; i < 30 && !out.contains("[DRAWER]"); i++) {
            DemoProfile.settle(100);
            out = new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), "epson_printer.txt").toPath()), "UTF-8");
        }
        assertTrue(out, out.contains("[DRAWER]"));
    }

    /** Job 74: with a cash machine declared, cash goes through it: 50 € taken, 15,50 € given back in its notes and coins, kept with the payment. */
    @Test
    public void cashMachineGivesChangeInItsDenominations() throws Exception {
        Activity vente = DemoProfile.newSale();
        MonnayeurModel.add("Caja automática", "192.168.1.50");
        Activity enc = checkout(vente);
        DemoProfile.tap(enc, "Efectivo");
        Activity cash = DemoProfile.next(enc);
        assertTrue(cash instanceof PopupPayMonnayeurActivity);
        ((EditText) cash.findViewById(DemoProfile.id("popup_especes_edt_percu"))).setText("50");
        assertEquals("Caja automática : 1 x 10,00 €, 1 x 5,00 €, 1 x 0,50 €",
                ((TextView) cash.findViewById(DemoProfile.id("popup_especes_coupures"))).getText().toString());
        validate(enc, cash, "btn_encaisser");
        assertSaleEnded(enc);
        JSONObject infos = new JSONObject(String.valueOf(reglements().get(0).get("infos_supp")));
        assertEquals("{\"10.00\":1,\"5.00\":1,\"0.50\":1}", infos.getJSONObject("coupures_rendues").toString());
    }

    /** The first view of that class under v. */
    private static <T extends View> T find(View v, Class<T> type) {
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
