package fr.zalritia.airkitchen.tablet.tables;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import fr.zalritia.airkitchen.tablet.accueil.AccueilActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashSet;
import fr.zalritia.airkitchencore.tables.SalleDrawingViewNew;

import fr.zalritia.airkitchen.DemoProfile;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class TableOrderTest {

    @org.junit.After
    public void tearDown() throws Exception {
        DemoProfile.forget();
        // Table locks are kept in a static map that outlives a test's application.
        java.lang.reflect.Field locks = fr.zalritia.core.clientServeur.LockedObject.class.getDeclaredField("LOCKS");
        locks.setAccessible(true);
        ((java.util.Map<?, ?>) locks.get(null)).clear();
    }

    /** Job 15 (first step): after the demo login, the floor plan lists the demo's active rooms as tabs above the drawn plan. */
    @Test
    public void floorPlanShowsTheRooms() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        assertTrue(home instanceof AccueilActivity);
        // No licence: the "Placer sur la table" tile and the "Tables" button are off, so the screen is opened by its intent.
        Activity tables = Robolectric.buildActivity(TabletTableActivity.class).setup().get();
        settle(200);
        ViewGroup salles = tables.findViewById(id("salle_container"));
        assertEquals(2, salles.getChildCount());
        assertEquals("Sala principal", ((TextView) salles.getChildAt(0).findViewById(id("txt_table_name"))).getText().toString());
        assertEquals("Terraza", ((TextView) salles.getChildAt(1).findViewById(id("txt_table_name"))).getText().toString());
        View plan = ((ViewGroup) tables.findViewById(id("container_salle_view"))).getChildAt(0);
        assertTrue(plan instanceof SalleDrawingViewNew);
    }

    /** Taps the drawn plan at the centre of grid cell (i, j) (demo rooms: zoom 4, so 20 px a cell). */
    static void tapCell(Activity tables, int i, int j) throws InterruptedException {
        ViewGroup container = tables.findViewById(id("container_salle_view"));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            container.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, i * 20 + 10, j * 20 + 10, 0));
        }
        settle(500);
    }

    /** Job 15: a free table asks for the covers and opens a new order on it; the table is then occupied and reopens that order. */
    @Test
    public void freeTableOpensAnOrderThatTheTableThenReopens() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        Activity tables = Robolectric.buildActivity(TabletTableActivity.class).setup().get();
        settle(500);
        tapCell(tables, 3, 3); // table "1" covers cells 2..4
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) popup.findViewById(id("tables_popup_num_table"))).getText().toString());
        popup.findViewById(id("tables_popup_img_plus")).performClick();
        popup.findViewById(id("tables_popup_btn_valider")).performClick();
        settle(300);
        assertTrue(DemoProfile.next(tables) instanceof VenteActivity);
        assertEquals("3", QueryExecutor.rawSelectValue("SELECT nb_couverts FROM tables WHERE id_table = 1"));
        String idCommande = QueryExecutor.rawSelectValue("SELECT id_commande FROM commandes WHERE id_table = 1");
        assertNotNull(idCommande);

        tables = Robolectric.buildActivity(TabletTableActivity.class).setup().get();
        settle(500);
        assertEquals(Collections.singleton(1L), new HashSet<>(AKAction_Core.getTablesOccupes(1)));
        tapCell(tables, 3, 3);
        assertTrue(DemoProfile.next(tables) instanceof VenteActivity);
        assertEquals(Long.parseLong(idCommande), DocHolder.getInstance().getCurrentId());
    }

    /** Carmen seats table "1" (plan cell 3,3) with its proposed covers; returns the sale screen on its new order. */
    static Activity seatTableOne() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        Activity tables = Robolectric.buildActivity(TabletTableActivity.class).setup().get();
        settle(500);
        tapCell(tables, 3, 3);
        ShadowDialog.getLatestDialog().findViewById(id("tables_popup_btn_valider")).performClick();
        settle(300);
        return DemoProfile.next(tables);
    }

    static String printed() throws Exception {
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "epson_printer.txt");
        return f.exists() ? new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8") : "";
    }

    /** Job 18: "Envoyer" prints one preparation ticket per zone's printer with the order's lines, then the order moves to its next course. */
    @Test
    public void sendPrintsOneTicketPerZonePrinter() throws Exception {
        Activity vente = seatTableOne();
        // Two Epson printers (stand-in) and two preparation zones: kitchen for the dishes, bar for the drinks.
        QueryExecutor.rawQuery("INSERT INTO imprimantes (uuid_lm, name, marque, type_connexion, adresse) VALUES ('p-cuisine', 'Cocina', 'EPSON', 'NETWORK', '10.0.0.1'), ('p-bar', 'Barra', 'EPSON', 'NETWORK', '10.0.0.2')");
        QueryExecutor.rawQuery("INSERT INTO preparations_zones (id_preparation_zone, lib, actif, uuid_imprimantes) VALUES (1, 'Cocina', 1, '[\"p-cuisine\"]'), (2, 'Barra', 1, '[\"p-bar\"]')");
        QueryExecutor.rawQuery("UPDATE articles SET id_preparation_zone = CASE WHEN id_article > 8 THEN 2 ELSE 1 END");
        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Paella valenciana");
        DemoProfile.tap(vente, "Bebidas");
        DemoProfile.tap(vente, "Agua mineral");
        vente.findViewById(id("panier_button_send")).performClick();
        settle(1500);
        String first = printed();
        assertEquals(2, first.split("\\[CUT\\]").length - 1);
        assertTrue(first, first.contains("=== TCP:10.0.0.1") && first.contains("=== TCP:10.0.0.2") && first.contains("1x PAELLA VALENCIANA") && first.contains("1x AGUA MINERAL"));

        // Closing the print popup goes back to the plan; the table reopens its order, now at its next course.
        ShadowDialog.getLatestDialog().findViewById(id("button")).performClick();
        settle(800);
        Activity tables = DemoProfile.next(vente);
        assertTrue(tables instanceof TabletTableActivity);
        tapCell(tables, 3, 3);
        assertTrue(DemoProfile.next(tables) instanceof fr.zalritia.airkitchen.tablet.vente.VenteActivity);
        assertEquals("1", QueryExecutor.rawSelectValue("SELECT ordre_preparation FROM commandes WHERE id_table = 1"));
    }

    /** Job 19: the basket's printer icon prints the table's bill on the favourite printer; a failure opens the retry popup, whose retry reprints it. */
    @Test
    public void billFailureOffersARetryThatPrintsIt() throws Exception {
        Activity vente = seatTableOne();
        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Paella valenciana");
        // The favourite printer is an LPD network printer nobody answers on (port 515 of this machine).
        QueryExecutor.rawQuery("INSERT INTO imprimantes (uuid_lm, name, type_connexion, adresse, favori) VALUES ('p-off', 'Caja', 'NETWORK', '127.0.0.1', 1), ('p-epson', 'Epson', 'NETWORK', '10.0.0.3', 0)");
        QueryExecutor.rawQuery("UPDATE imprimantes SET marque = 'EPSON' WHERE uuid_lm = 'p-epson'");
        vente.findViewById(id("activity_vente_print_addition")).performClick();
        Dialog retry = null;
        for (int i = 0; i < 100 && (retry == null || retry.findViewById(id("popup_title")) == null
                || !vente.getString(fr.zalritia.commons.R.string.echec_impression).contentEquals(((TextView) retry.findViewById(id("popup_title"))).getText())); i++) {
            settle(100);
            retry = ShadowDialog.getLatestDialog();
        }
        assertEquals("", printed());
        // The user switches the favourite to the Epson printer and retries.
        QueryExecutor.rawQuery("UPDATE imprimantes SET favori = 1 - favori");
        retry.findViewById(id("button")).performClick();
        settle(1500);
        assertTrue(printed(), printed().startsWith("=== TCP:10.0.0.3") && printed().contains("PAELLA VALENCIANA") && printed().contains("TOTAL TTC"));
    }

    /** Job 16: from table "2"'s basket, Options > transfer moves a chosen line to the order of table "1". */
    @Test
    public void transferMovesALineToTheOtherTablesOrder() throws Exception {
        Activity vente = seatTableOne();
        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Paella valenciana");
        Activity tables = Robolectric.buildActivity(TabletTableActivity.class).setup().get();
        settle(500);
        tapCell(tables, 9, 3); // table "2"
        ShadowDialog.getLatestDialog().findViewById(id("tables_popup_btn_valider")).performClick();
        settle(300);
        vente = DemoProfile.next(tables);
        DemoProfile.tap(vente, "Entrantes");
        DemoProfile.tap(vente, "Gazpacho");
        DemoProfile.tap(vente, "Croquetas caseras");
        vente.findViewById(id("panier_options_layout")).performClick();
        settle(500);
        DemoProfile.tap(vente, vente.getString(fr.zalritia.airkitchencore.R.string.vente_transferer_vers_autre_commande));
        Activity transfert = DemoProfile.next(vente);
        ViewGroup right = transfert.findViewById(id("transfert_table_container_right"));
        android.widget.Spinner other = right.findViewById(id("transfert_table_container_spinner"));
        for (int i = 1; i < other.getCount(); i++) {
            if (((fr.zalritia.airkitchencore.modele.commande.AKCommande) other.getItemAtPosition(i)).getIdTable() == 1) {
                other.setSelection(i);
            }
        }
        settle(300);
        android.widget.ListView left = transfert.findViewById(id("transfert_table_container_left")).findViewById(id("transfert_table_container_list"));
        for (int i = 0; i < left.getAdapter().getCount(); i++) {
            View row = left.getAdapter().getView(i, null, left);
            if (DemoProfile.withText(row, "Gazpacho") != null) row.performClick();
        }
        transfert.findViewById(id("transfert_table_btn_transfert_left")).performClick();
        settle(800);
        assertEquals("1", QueryExecutor.rawSelectValue("SELECT c.id_table FROM commandes_contenu cc JOIN commandes c ON c.id_commande = cc.id_commande WHERE cc.lib = 'Gazpacho'"));
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT c.id_table FROM commandes_contenu cc JOIN commandes c ON c.id_commande = cc.id_commande WHERE cc.lib = 'Croquetas caseras'"));
    }

    /** Job 24: the header's "Commandes" board (opened by its intent: no licence) lists the delivery statuses and offers a new order. */
    @Test
    public void orderBoardShowsDeliveryStatuses() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        Activity board = Robolectric.buildActivity(fr.zalritia.airkitchen.tablet.commandes.CommandeActivity.class).setup().get();
        settle(200);
        ViewGroup statuses = board.findViewById(id("commande_status_container"));
        assertEquals(5, statuses.getChildCount());
        assertTrue(board.findViewById(id("commande_create_new")).isShown());
        assertNotNull(board.findViewById(id("commande_list")));
    }
}
