package fr.zalritia.airkitchen.tablet.configuration;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.printer.LMBDisplayerManager;
import fr.zalritia.core.printer.displayer.sunmi.LMBSunmiT2miniDisplayer;
import fr.zalritia.core.printer.printerServices.sunmi.LMBSunmiInnerPrinterService;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.airkitchencore.wrappers.AKEnteteTicketWrapperBloc;

import org.json.JSONArray;
import org.json.JSONObject;

import static fr.zalritia.airkitchen.DemoProfile.settle;
import static fr.zalritia.airkitchen.DemoProfile.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A paired Epson printer added in Configuration → Périphériques → Imprimantes is saved as favourite; its test print comes out, then a paid sale's receipt with the company name and address just saved, in the stored favourite model. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class ConfigurationPrintersTest {

    /** The device the app detected (any earlier test's start leaves one) and the Sunmi service bound to a test's application. */
    @Before
    public void forgetDevice() throws Exception {
        for (Class<?> c : new Class<?>[]{DeviceModel.class, LMBSunmiInnerPrinterService.class, LMBSunmiT2miniDisplayer.class}) {
            java.lang.reflect.Field f = c.getDeclaredField(c == DeviceModel.class ? "instance" : "INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
        LMBDisplayerManager.restart();
        forgetDevice();
    }

    static String printed() throws Exception {
        return printed("epson_printer.txt");
    }

    static String printed(String file) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), file);
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    /** The printer the user paired in Android's settings. */
    static void pairPrinter() {
        BluetoothDevice tm = ShadowBluetoothDevice.newInstance("00:01:90:AA:BB:CC");
        shadowOf(tm).setName("TM-m30");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(tm));
    }

    /** Carmen on demo "restaurante" opens Configuration → Périphériques → Imprimantes from the home screen's menu. */
    static Activity printers() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        home.findViewById(DemoProfile.id("button_menu")).performClick();
        settle(300);
        ListView menu = home.findViewById(DemoProfile.id("tablet_menu"));
        shadowOf(menu).populateItems();
        ((android.view.View) menu.getParent()).setVisibility(android.view.View.VISIBLE); // the drawer's slide-in animation does not run here
        tap(home, "Configuration");
        Activity config = DemoProfile.next(home);
        tap(config, "Périphériques");
        tap(config, "Imprimantes");
        return config;
    }

    /** Taps "Ajouter une imprimante"; returns the search's list once it has found something. */
    static ListView search(Activity config) throws Exception {
        tap(config, "Ajouter une imprimante");
        ListView found = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView();
        for (int i = 0; i < 200 && found.getAdapter().getCount() == 0; i++) settle(50);
        return found;
    }

    @Test
    public void addedPrinterIsFavouriteAndPrintsTheTestThenTheReceipt() throws Exception {
        pairPrinter();
        Activity config = printers();
        ListView found = search(config);
        assertEquals("TM-m30", found.getAdapter().getItem(0));
        shadowOf(found).performItemClick(0);
        settle(300);
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT adresse, favori FROM imprimantes");
        assertEquals(1, rows.size());
        assertEquals("00:01:90:AA:BB:CC", rows.get(0).get("adresse"));
        assertEquals("1", String.valueOf(rows.get(0).get("favori")));

        tap(config, "Test d'impression");
        Activity test = DemoProfile.next(config);
        ListView tickets = test.findViewById(DemoProfile.id("test_impression_list"));
        shadowOf(tickets).populateItems();
        ((CheckBox) tickets.getChildAt(0).findViewById(DemoProfile.id("test_impression_check"))).setChecked(true);
        test.findViewById(DemoProfile.id("test_impression_imprimer")).performClick();
        for (int i = 0; i < 200 && !printed().contains("[CUT]"); i++) settle(50);
        String out = printed();
        assertTrue(out, out.contains("BT:00:01:90:AA:BB:CC") && out.contains("COMMANDE") && out.contains("Restaurante La Plaza") && out.contains("[CUT]"));

        // The company window's new name and address, and the favourite ticket model stored for the till (as the back
        // office sends it: the default blocs and a message), make the next receipt.
        tap(config, config.getString(fr.zalritia.airkitchen.R.string.config_entreprise));
        List<android.widget.EditText> champs = new java.util.ArrayList<>();
        ConfigurationActivityNewTest.edits(config.findViewById(DemoProfile.id("config_window_container")), champs);
        champs.get(0).setText("Casa Pepe");
        champs.get(1).setText("Calle Mayor 3");
        LMBImpressionTicketModele modele = TicketModelManager.getInstance().getTicketModele();
        modele.setData(LMBImpressionTicketModele.JSON_MODELE, new JSONArray(modele.getModeleJSON()).put(new JSONObject("{bloc_type: Message, params: {message: 'Gracias por su visita'}}")).toString());
        modele.setData(LMBImpressionTicketModele.REF_IMPRESSION_TICKET_MODELE, "TICKET_CASA");
        modele.setData(LMBImpressionTicketModele.SYSTEME, 0);
        modele.save();

        // A paid sale's receipt comes out on it, once: shop header, lines, total, payment, taxes.
        Activity vente = DemoProfile.newSale();
        tap(vente, "Principales");
        tap(vente, "Entrecot a la brasa");
        tap(vente, "Merluza a la romana");
        tap(vente, "Encaisser");
        Activity enc = DemoProfile.next(vente);
        tap(enc, "Efectivo");
        Activity cash = DemoProfile.next(enc);
        cash.findViewById(DemoProfile.id("btn_encaisser")).performClick();
        settle(300);
        shadowOf(enc).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        for (int i = 0; i < 200 && !printed().contains("TIC-000001]"); i++) settle(50);
        settle(500);
        String receipt = printed().substring(out.length());
        for (String expected : new String[]{"Casa Pepe", "Calle Mayor 3", "Gracias por su visita", "ENTRECOT A LA BRASA", "MERLUZA A LA ROMANA", "34,50 €",
                "Efectivo                                  34,50€", "Code        Taux               Montant HT    TVA", "A           10%                31,37        3,13"}) {
            assertTrue(expected + " in " + receipt, receipt.contains(expected));
        }
        assertEquals(receipt, receipt.indexOf("TIC-000001]"), receipt.lastIndexOf("TIC-000001]"));
    }

    /** On a Sunmi T2 mini, its printer added from the search is the favourite and its customer display is on at once: an article added to a sale shows on it. */
    @Test
    public void t2MiniAddedFromTheSearchShowsTheSaleOnItsDisplay() throws Exception {
        ShadowBuild.setBrand("SUNMI");
        ShadowBuild.setModel("T2mini");
        Activity config = printers();
        ListView found = search(config);
        assertEquals("Sunmi T2 mini", found.getAdapter().getItem(0));
        shadowOf(found).performItemClick(0);
        settle(300);
        assertEquals("1", QueryExecutor.rawSelectValue("SELECT favori FROM imprimantes WHERE name = 'Sunmi T2 mini'"));

        Activity vente = DemoProfile.newSale();
        tap(vente, "Principales");
        int shown = printed("sunmi_lcd.txt").split("LCD IMAGE", -1).length;
        tap(vente, "Entrecot a la brasa");
        for (int i = 0; i < 100 && printed("sunmi_lcd.txt").split("LCD IMAGE", -1).length == shown; i++) settle(50);
        assertTrue(printed("sunmi_lcd.txt"), printed("sunmi_lcd.txt").split("LCD IMAGE", -1).length > shown); // the article, its quantity and price
    }

    /** On an Ingenico terminal, the search lists its built-in printer (the paired device gives no name: it takes its type's) and adding it saves it as the favourite. */
    @Test
    public void ingenicoSearchListsTheBuiltInPrinterAndAddsIt() throws Exception {
        ShadowBuild.setManufacturer("INGENICO");
        Activity config = printers();
        ListView found = search(config);
        assertEquals("AECR C9", found.getAdapter().getItem(0));
        shadowOf(found).performItemClick(0);
        settle(300);
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect("SELECT name, marque, adresse, favori FROM imprimantes");
        assertEquals(1, rows.size());
        assertEquals("AECR C9", rows.get(0).get("name"));
        assertEquals("INGENICO", rows.get(0).get("marque"));
        assertEquals("00:01:02:03:0A:0B", rows.get(0).get("adresse"));
        assertEquals("1", String.valueOf(rows.get(0).get("favori")));
    }

    /** A ticket model whose header asks for the till's label prints "Caja 1", not its reference "C1". */
    @Test
    public void headerShowsTheTillLabelWhenAskedFor() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        AKEnteteTicketWrapperBloc entete = new AKEnteteTicketWrapperBloc();
        entete.setParams(new JSONObject("{show_caisse_info: lib}"), LMBImpressionTicketModele.ImpressionTicketModelType.ticket_AK);
        String header = entete.manageJSONWrapper(home, new JsonWrapper(new JSONArray()), DemoProfile.cashSale("Entrecot a la brasa"), null).getArray().toString();
        assertTrue(header, header.contains("Caisse Caja 1"));
    }
}
