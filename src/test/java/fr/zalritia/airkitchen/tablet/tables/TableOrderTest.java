package fr.zalritia.airkitchen.tablet.tables;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import fr.zalritia.airkitchen.tablet.accueil.AccueilActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.airkitchencore.clientServeur.AKAction_Core;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.DragEvent;
import android.widget.ListView;
import fr.zalritia.airkitchencore.FailedPrintingQueue;
import fr.zalritia.airkitchencore.modele.AKComponentObject;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.airkitchencore.PAD_CSE_Events;
import fr.zalritia.core.clientServeur.CSE_utils;
import fr.zalritia.core.clientServeur.exchange.ClientServerExchange;
import fr.zalritia.core.clientServeur.exchange.SocketMsg;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import fr.zalritia.airkitchencore.tables.SalleDrawingView;
import fr.zalritia.airkitchencore.tables.SalleDrawingViewNew;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.tablet.encaissement.NoteSharingActivityReview;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class TableOrderTest {

    @org.junit.After
    public void tearDown() throws Exception {
        DemoProfile.forget();
        Field fails = FailedPrintingQueue.class.getDeclaredField("INSTANCE");
        fails.setAccessible(true);
        fails.set(null, null);
        // Printer instances are cached by uuid with the context of the test that made them (the stand-in writes to its files).
        Field printers = LMBPrinterUtils.class.getDeclaredField("instances");
        printers.setAccessible(true);
        ((java.util.Map<?, ?>) printers.get(null)).clear();
    }

    /** After the demo login, the floor plan lists the demo's active rooms as tabs above the drawn plan. */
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

    /** A free table asks for the covers and opens a new order on it; the table is then occupied and reopens that order. */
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

    /** A table seated for 3 and paid at checkout becomes a sale keeping its covers: the day's "Nombre de couverts" statistic counts 3. */
    @Test
    public void paidTableCountsItsCoversInTheStatistics() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        Activity tables = Robolectric.buildActivity(TabletTableActivity.class).setup().get();
        settle(500);
        tapCell(tables, 3, 3);
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(id("tables_popup_img_plus")).performClick(); // 3 covers
        popup.findViewById(id("tables_popup_btn_valider")).performClick();
        settle(300);
        Activity vente = DemoProfile.next(tables);
        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Paella valenciana");
        DemoProfile.payInCash(vente);
        Activity back = null; // the paid table's sale screen hands back to the floor plan
        for (int i = 0; i < 50 && (back = DemoProfile.next(vente)) == null; i++) settle(100);
        Activity stats = DemoProfile.menu(back, "menu_stats");
        DemoProfile.tap(stats, "Jour");
        ListView list = stats.findViewById(id("stat_activity_list"));
        for (int i = 0; i < list.getCount(); i++) {
            if (stats.getString(((fr.zalritia.commons.activities.statistiques.StatistiqueData) list.getItemAtPosition(i)).lib).equals("Nombre de couverts")) list.performItemClick(null, i, 0);
        }
        settle(500);
        assertEquals(View.GONE, stats.findViewById(id("stat_activity_no_result")).getVisibility());
        Field data = fr.zalritia.commons.charting.charts.BarChart.class.getDeclaredField("data");
        data.setAccessible(true);
        float covers = 0;
        for (fr.zalritia.commons.charting.data.BarEntry e : ((fr.zalritia.commons.charting.data.BarData) data.get(stats.findViewById(id("stat_activity_bar_chart")))).getDataSets().get(0).getEntries()) covers += e.getY();
        assertEquals(3f, covers, 0.001f);
    }

    /** Paying a table prints the sale the order became (its ticket number), not the order; the print is traced for the sale, which keeps the table and its NF data. */
    @Test
    public void paidTablePrintsItsSale() throws Exception {
        Activity vente = seatTableOne();
        QueryExecutor.rawQuery("INSERT INTO imprimantes (uuid_lm, name, marque, type_connexion, adresse, favori) VALUES ('p-caja', 'Caja', 'EPSON', 'NETWORK', '10.0.0.3', 1)");
        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Paella valenciana");
        DemoProfile.payInCash(vente);
        for (int i = 0; i < 50 && QueryExecutor.rawSelectValue("SELECT id_objet FROM impressions") == null; i++) settle(100);
        assertTrue(printed(), printed().contains("N° de ticket") && !printed().contains("COMMANDE"));
        String idVente = QueryExecutor.rawSelectValue("SELECT l.id_vente FROM liaisons_commandes_ventes l JOIN commandes c ON c.id_commande = l.id_commande WHERE c.id_table = 1");
        assertEquals(idVente, QueryExecutor.rawSelectValue("SELECT id_objet FROM impressions WHERE type_objet != 'cdc'"));
        // The sale keeps the order's table, and its NF line the till, seller, operator and line count a counter sale's has.
        assertEquals("1|1", QueryExecutor.rawSelectValue("SELECT id_table || '|' || lib_table FROM ventes WHERE id_vente = " + idVente));
        assertTrue(printed(), printed().contains("1.Vd_1.Op_1.1lg.B."));
    }

    /** A table's bill shared in 2 equal parts, each paid in cash: the sale its order becomes is paid by the parts, keeps the table and is the ticket printed at the close. */
    @Test
    public void sharedTablePrintsItsPaidSale() throws Exception {
        Activity vente = seatTableOne();
        QueryExecutor.rawQuery("INSERT INTO imprimantes (uuid_lm, name, marque, type_connexion, adresse, favori) VALUES ('p-caja', 'Caja', 'EPSON', 'NETWORK', '10.0.0.3', 1)");
        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Paella valenciana");
        DemoProfile.tap(vente, "Encaisser");
        DemoProfile.tap(DemoProfile.next(vente), RuntimeEnvironment.getApplication().getString(fr.zalritia.airkitchen.R.string.share));
        ActivityController<NoteSharingActivityReview> review = Robolectric.buildActivity(NoteSharingActivityReview.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        settle(500);
        review.get().findViewById(id("partage_note_equals")).performClick();
        settle(1500);
        ListView notes = review.get().findViewById(id("partage_note_notes"));
        for (int n = 0; n < 2; n++) {
            notes.getAdapter().getView(n, null, notes).findViewById(id("note_sharing_pay")).performClick();
            settle(500);
            review.pause().stop();
            Activity enc = DemoProfile.next(review.get());
            DemoProfile.tap(enc, "Efectivo");
            Activity cash = DemoProfile.next(enc);
            cash.findViewById(id("btn_encaisser")).performClick();
            settle(500);
            shadowOf(enc).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
            for (int i = 0; i < 50 && !enc.isFinishing(); i++) settle(100);
            review.newIntent(shadowOf(enc).getNextStartedActivity()).restart().start().resume();
            settle(1000);
        }
        for (int i = 0; i < 50 && QueryExecutor.rawSelectValue("SELECT id_objet FROM impressions WHERE type_objet != 'cdc'") == null; i++) settle(100);
        String idVente = QueryExecutor.rawSelectValue("SELECT id_vente FROM liaisons_commandes_ventes WHERE id_liaison_type = 4");
        assertEquals(idVente, QueryExecutor.rawSelectValue("SELECT id_objet FROM impressions WHERE type_objet != 'cdc'"));
        assertTrue(printed(), printed().contains("N° de ticket"));
        // Paid by the two parts' payments, and at table 1.
        assertEquals("1|1|2", QueryExecutor.rawSelectValue("SELECT id_table || '|' || lib_table || '|' || json_array_length(detail_reglements) FROM ventes WHERE montant_reglements = montant_ttc AND id_vente = " + idVente));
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

    /** Two Epson printers (stand-in), two preparation zones printing only their own lines: kitchen for the dishes, bar for the drinks. */
    static void zones() {
        QueryExecutor.rawQuery("INSERT INTO imprimantes (uuid_lm, name, marque, type_connexion, adresse) VALUES ('p-cuisine', 'Cocina', 'EPSON', 'NETWORK', '10.0.0.1'), ('p-bar', 'Barra', 'EPSON', 'NETWORK', '10.0.0.2')");
        String params = "{\"impression_premier_envoi\":\"this_zone\",\"impression_ulterieur\":\"this_zone\"}";
        QueryExecutor.rawQuery("INSERT INTO preparations_zones (id_preparation_zone, lib, actif, uuid_imprimantes, params) VALUES (1, 'Cocina', 1, '[\"p-cuisine\"]', '" + params + "'), (2, 'Barra', 1, '[\"p-bar\"]', '" + params + "')");
    }

    /** Adds a paella and a water, then taps "Envoyer"; returns the tickets printed, in printer order. */
    static String[] sendPaellaAndWater(Activity vente) throws Exception {
        DemoProfile.tap(vente, "Principales"); // demo courses: Principales 2, Bebidas 4
        DemoProfile.tap(vente, "Paella valenciana");
        DemoProfile.tap(vente, "Bebidas");
        DemoProfile.tap(vente, "Agua mineral");
        vente.findViewById(id("panier_button_send")).performClick();
        settle(1500);
        String[] tickets = printed().split("=== TCP:");
        Arrays.sort(tickets);
        return tickets;
    }

    /** "Envoyer" prints one preparation ticket per zone's printer with the order's lines by course; the next course then follows. */
    @Test
    public void sendPrintsOneTicketPerZonePrinterThenTheNextCourse() throws Exception {
        Activity vente = seatTableOne();
        zones();
        QueryExecutor.rawQuery("UPDATE articles SET id_preparation_zone = CASE WHEN id_article > 8 THEN 2 ELSE 1 END");
        String[] first = sendPaellaAndWater(vente);
        assertEquals(3, first.length);
        assertTrue(first[1], first[1].startsWith("10.0.0.1") && first[1].contains("1x PAELLA VALENCIANA") && !first[1].contains("AGUA"));
        assertTrue(first[2], first[2].startsWith("10.0.0.2") && first[2].contains("1x AGUA MINERAL") && !first[2].contains("PAELLA"));

        // Closing the print popup goes back to the plan; the table reopens its order, now at its first course.
        ShadowDialog.getLatestDialog().findViewById(id("button")).performClick();
        settle(800);
        Activity tables = DemoProfile.next(vente);
        assertTrue(tables instanceof TabletTableActivity);
        tapCell(tables, 3, 3);
        vente = DemoProfile.next(tables);
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT ordre_preparation FROM commandes WHERE id_table = 1"));
        // The current course's row offers "next": only the drinks' course is printed, on the bar's printer.
        new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "epson_printer.txt").delete();
        View next = vente.findViewById(id("panier_section_line_next"));
        assertTrue(next.isShown());
        next.performClick();
        settle(1500);
        String second = printed();
        assertTrue(second, second.startsWith("=== TCP:10.0.0.2") && second.contains("1x AGUA MINERAL") && !second.contains("PAELLA"));
        assertEquals(1, second.split("\\[CUT\\]").length - 1);
        assertEquals("4", QueryExecutor.rawSelectValue("SELECT ordre_preparation FROM commandes WHERE id_table = 1"));
    }

    /** Once sent, the current course's row offers "Rappel" (reprints its ticket on its zone's printer) and "Servi" (stored; the row turns green). */
    @Test
    public void currentCourseIsRecalledThenServed() throws Exception {
        Activity vente = seatTableOne();
        zones();
        QueryExecutor.rawQuery("UPDATE articles SET id_preparation_zone = CASE WHEN id_article > 8 THEN 2 ELSE 1 END");
        sendPaellaAndWater(vente);
        ShadowDialog.getLatestDialog().findViewById(id("button")).performClick();
        settle(800);
        Activity tables = DemoProfile.next(vente);
        tapCell(tables, 3, 3);
        vente = DemoProfile.next(tables);
        new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(), "epson_printer.txt").delete();
        View recall = vente.findViewById(id("panier_section_line_recall"));
        assertTrue(recall.isShown());
        recall.performClick();
        settle(1500);
        String ticket = printed();
        assertTrue(ticket, ticket.startsWith("=== TCP:10.0.0.1") && ticket.contains("1x PAELLA VALENCIANA") && !ticket.contains("AGUA"));
        View row = recall;
        while (!(row.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) row = (View) row.getParent();
        row.findViewById(id("panier_section_line_servi")).performClick();
        settle(300);
        assertEquals("[2]", QueryExecutor.rawSelectValue("SELECT ordres_servis FROM commandes WHERE id_table = 1"));
        TextView lib = ((ViewGroup) row.getParent()).getChildAt(0).findViewById(id("panier_section_line_lib"));
        assertEquals(vente.getColor(fr.zalritia.airkitchen.R.color.green_mat), lib.getCurrentTextColor());
    }

    /** The favourite printer is an LPD network printer nobody answers on (port 515 of this machine); an Epson one (stand-in) is not the favourite. */
    static void failingFavourite() {
        QueryExecutor.rawQuery("INSERT INTO imprimantes (uuid_lm, name, type_connexion, adresse, favori) VALUES ('p-off', 'Caja', 'NETWORK', '127.0.0.1', 1), ('p-epson', 'Epson', 'NETWORK', '10.0.0.3', 0)");
        QueryExecutor.rawQuery("UPDATE imprimantes SET marque = 'EPSON' WHERE uuid_lm = 'p-epson'");
    }

    /** A bill a pad has the master print fails: the header counts it; its list replays it and the counter clears. */
    @Test
    public void failedPadPrintIsCountedThenReplayed() throws Exception {
        Activity vente = seatTableOne();
        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Paella valenciana");
        failingFavourite();
        View alert = vente.findViewById(id("alert_print"));
        assertEquals(View.INVISIBLE, alert.getVisibility());
        // A pad asks the master (this tablet) to print the order's bill: the favourite printer does not answer.
        AKCommande commande = (AKCommande) DocHolder.getInstance().getCurrentDoc();
        String body = new org.json.JSONObject().put("doc_class", AKCommande.class.getName()).put("LMDocument", CSE_utils.getDocJson(commande)).toString();
        ClientServerExchange.receive(new SocketMsg(new PAD_CSE_Events.Addition(), 0, body), reply -> { });
        for (int i = 0; i < 100 && alert.getVisibility() != View.VISIBLE; i++) settle(100);
        assertEquals("1", ((TextView) vente.findViewById(id("txt_article_pad"))).getText().toString());

        alert.performClick();
        Dialog fails = ShadowDialog.getLatestDialog();
        ListView list = fails.findViewById(id("list"));
        assertTrue((String) list.getAdapter().getItem(0), ((String) list.getAdapter().getItem(0)).startsWith("Addition table 1"));
        QueryExecutor.rawQuery("UPDATE imprimantes SET favori = 1 - favori");
        fails.findViewById(id("btn_print_all")).performClick();
        for (int i = 0; i < 50 && !printed().contains("[CUT]"); i++) settle(100);
        assertTrue(printed(), printed().contains("PAELLA VALENCIANA"));
        assertEquals(View.INVISIBLE, alert.getVisibility());
    }

    /** The preparation zone of each category (as the category popup saves it; its zone list is gated by the licence, refused here) picks the printer of its lines. */
    @Test
    public void categoryZonePicksThePrinterOfItsLines() throws Exception {
        Activity vente = seatTableOne();
        zones();
        for (long[] categZone : new long[][]{{2, 1}, {4, 2}}) { // Principales: kitchen, Bebidas: bar
            AKArticleCategorie categ = UIFront.getById(AKArticleCategorie.class, categZone[0]);
            categ.setIdPreparationZone(categZone[1]);
            categ.saveAndSend();
        }
        String[] tickets = sendPaellaAndWater(vente);
        assertTrue(tickets[1], tickets[1].startsWith("10.0.0.1") && tickets[1].contains("PAELLA") && !tickets[1].contains("AGUA"));
        assertTrue(tickets[2], tickets[2].startsWith("10.0.0.2") && tickets[2].contains("AGUA") && !tickets[2].contains("PAELLA"));
    }

    /** The basket's printer icon prints the table's bill on the favourite printer; a failure opens the retry popup, whose retry reprints it. */
    @Test
    public void billFailureOffersARetryThatPrintsIt() throws Exception {
        Activity vente = seatTableOne();
        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Paella valenciana");
        failingFavourite();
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

    /** From table "2"'s basket, Options > transfer moves a chosen line to the order of table "1", and one of table "1" back. */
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
            if (((AKCommande) other.getItemAtPosition(i)).getIdTable() == 1) {
                other.setSelection(i);
            }
        }
        settle(300);
        ListView left = transfert.findViewById(id("transfert_table_container_left")).findViewById(id("transfert_table_container_list"));
        for (int i = 0; i < left.getAdapter().getCount(); i++) {
            View row = left.getAdapter().getView(i, null, left);
            if (DemoProfile.withText(row, "Gazpacho") != null) row.performClick();
        }
        transfert.findViewById(id("transfert_table_btn_transfert_left")).performClick();
        settle(800);
        assertEquals("1", QueryExecutor.rawSelectValue("SELECT c.id_table FROM commandes_contenu cc JOIN commandes c ON c.id_commande = cc.id_commande WHERE cc.lib = 'Gazpacho'"));
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT c.id_table FROM commandes_contenu cc JOIN commandes c ON c.id_commande = cc.id_commande WHERE cc.lib = 'Croquetas caseras'"));
        // The orders stand side by side; the right one's "← Transférer à gauche" moves its chosen line into the left order.
        View leftColumn = (View) transfert.findViewById(id("transfert_table_container_left")).getParent();
        View rightColumn = (View) right.getParent();
        assertTrue(leftColumn.getRight() <= rightColumn.getLeft() && leftColumn.getTop() == rightColumn.getTop());
        TextView toLeft = rightColumn.findViewById(id("transfert_table_btn_transfert_right"));
        assertEquals("← Transférer à gauche", toLeft.getText().toString());
        ListView rightLines = right.findViewById(id("transfert_table_container_list"));
        for (int i = 0; i < rightLines.getAdapter().getCount(); i++) {
            View row = rightLines.getAdapter().getView(i, null, rightLines);
            if (DemoProfile.withText(row, "Paella valenciana") != null) row.performClick();
        }
        toLeft.performClick();
        settle(800);
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT c.id_table FROM commandes_contenu cc JOIN commandes c ON c.id_commande = cc.id_commande WHERE cc.lib = 'Paella valenciana'"));
    }

    /** The sale header's covers (licensed, shown behind the check) take the count picked in their popup; Options > change table (licensed too) moves the order to the table chosen. */
    @Test
    public void coversAndTableOfTheOrderChange() throws Exception {
        Activity vente = seatTableOne();
        String idCommande = QueryExecutor.rawSelectValue("SELECT id_commande FROM commandes WHERE id_table = 1");
        vente.findViewById(id("layout_nb_couverts")).performClick();
        View lines = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id("above_popup_lines"));
        DemoProfile.withText(lines, "4").performClick();
        settle(300);
        assertEquals("4", QueryExecutor.rawSelectValue("SELECT nb_couvert FROM commandes WHERE id_commande = " + idCommande));

        View row = fr.zalritia.airkitchen.tablet.vente.VenteActivityTest.clickOption(vente, fr.zalritia.airkitchen.panier.AKPanierOptionsManager.OptionChangerTable.class);
        android.widget.Spinner salle = row.findViewById(id("spinner_liste_elements")); // "Sala principal": its free tables and the order's own
        for (int i = 1; i < salle.getCount(); i++) {
            if (((fr.zalritia.airkitchencore.modele.AKTableObject) salle.getItemAtPosition(i)).getKeyValue() == 2) salle.setSelection(i);
        }
        row.findViewById(id("img_btn_valider")).performClick();
        settle(300);
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT id_table FROM commandes WHERE id_commande = " + idCommande));
    }

    /** Once the order has moved to table "2" and the user is back on the plan ("‹ Retour"), table "1" is free again: only "2" is occupied, and no table lock is left. */
    @Test
    public void movedOrderLeavesItsTableFree() throws Exception {
        Activity vente = seatTableOne();
        View row = fr.zalritia.airkitchen.tablet.vente.VenteActivityTest.clickOption(vente, fr.zalritia.airkitchen.panier.AKPanierOptionsManager.OptionChangerTable.class);
        android.widget.Spinner salle = row.findViewById(id("spinner_liste_elements"));
        for (int i = 1; i < salle.getCount(); i++) {
            if (((fr.zalritia.airkitchencore.modele.AKTableObject) salle.getItemAtPosition(i)).getKeyValue() == 2) salle.setSelection(i);
        }
        row.findViewById(id("img_btn_valider")).performClick();
        settle(300);
        DemoProfile.tap(vente, "‹ Retour");
        assertTrue(DemoProfile.next(vente) instanceof TabletTableActivity);
        assertEquals(Collections.singletonList(2L), AKAction_Core.getTablesOccupes(1));
    }

    /** In the floor-plan editor (opened by its intent: Configuration > Préférences > Tables is gated by the licence, refused here), a table dragged onto the room is kept once saved. */
    @Test
    public void editedRoomKeepsItsNewTable() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        Activity editor = Robolectric.buildActivity(SalleEditionActivity.class, new Intent(RuntimeEnvironment.getApplication(), SalleEditionActivity.class)
                .putExtra(SalleEditionActivity.SALLE_SELECTED, 1L)).setup().get();
        settle(800);
        // The user holds the first component (a two-seat table) then drops it on cell (20, 10) of "Sala principal".
        ViewGroup components = editor.findViewById(id("container_components"));
        components.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle(500);
        java.lang.reflect.Method obtain = null;
        for (java.lang.reflect.Method m : DragEvent.class.getMethods()) if (m.getName().equals("obtain") && m.getParameterCount() == 12) obtain = m;
        DragEvent drop = (DragEvent) obtain.invoke(null, DragEvent.ACTION_DROP, 20 * 20 + 10f, 10 * 20 + 10f, 0f, 0f, 0, null, null, null, null, null, true);
        assertTrue(((View.OnDragListener) editor).onDrag(editor.findViewById(id("container_salle_view")), drop));
        // Leaving asks to save the changes.
        editor.onBackPressed();
        settle(300);
        ShadowDialog.getLatestDialog().findViewById(id("button")).performClick();
        settle(300);
        String idTable = QueryExecutor.rawSelectValue("SELECT id_table FROM plans_salles_composants WHERE id_table_salle = 1 AND position LIKE '%{\"x\":20,\"y\":10}%'");
        assertTrue(QueryExecutor.rawSelectValue("SELECT coordonnees FROM tables WHERE id_salle = 1 AND id_table = " + idTable).contains("{\"x\":20,\"y\":10}"));
        // The floor plan shows it there.
        Activity tables = Robolectric.buildActivity(TabletTableActivity.class).setup().get();
        settle(500);
        tapCell(tables, 20, 10);
        assertEquals(idTable, ((TextView) ShadowDialog.getLatestDialog().findViewById(id("tables_popup_num_table"))).getText().toString());
    }

    /** A floor-plan component read back from a parcel keeps its id and its size and seats. */
    @Test
    public void parcelledComponentKeepsItsParameters() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        AKComponentObject four = UIFront.getById(AKComponentObject.class, 2L);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        four.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AKComponentObject read = AKComponentObject.CREATOR.createFromParcel(parcel);
        assertEquals(2L, read.getKeyValue());
        assertEquals("layout_plan_composant_table_four_persons", read.getRef_plan_composant());
        assertEquals(3, read.getWidth());
        assertEquals(4, read.getNumPlaces());
    }

    /** In the floor-plan editor, a table deleted while the plan's tables are still being painted is gone from the plan: no copy is left on its cells. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editorPlanDropsADeletedTable() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        Activity editor = Robolectric.buildActivity(SalleEditionActivity.class, new Intent(RuntimeEnvironment.getApplication(), SalleEditionActivity.class)
                .putExtra(SalleEditionActivity.SALLE_SELECTED, 1L)).setup().get();
        settle(800);
        SalleDrawingView plan = (SalleDrawingView) ((ViewGroup) editor.findViewById(id("container_salle_view"))).getChildAt(0);
        Bitmap screen = Bitmap.createBitmap(620, 620, Bitmap.Config.ARGB_8888);
        // A frame starts painting the tables; before they are painted, table "1" (cells 2 to 4, 20 px a cell) is deleted, and frames go on.
        plan.draw(new Canvas(screen));
        Thread.sleep(300);
        plan.refreshSalle(Collections.singletonList(plan.getComponentMatrix()[3][3]));
        for (int frame = 0; frame < 3; frame++) {
            plan.draw(new Canvas(screen));
            Thread.sleep(300);
            settle(100);
        }
        plan.draw(new Canvas(screen));
        assertEquals(screen.getPixel(250, 250), screen.getPixel(55, 90));
    }

    /** In the floor-plan editor, a narrowing that would move a table is cancelled; the room is then renamed and saved under its new name. */
    @Test
    public void roomRenamedAfterACancelledResizeKeepsItsName() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        // "Sala principal" is 40 cells wide, with a table at x = 35.
        fr.zalritia.core.database.DatabaseMaster.getInstance().getDatabase().execSQL("UPDATE tables_salles SET largeur = '40' WHERE id_salle = 1");
        fr.zalritia.core.database.DatabaseMaster.getInstance().getDatabase().execSQL("UPDATE plans_salles_composants SET position = '[{\"x\":35,\"y\":2}]' WHERE id_plan_salle_composant = 1");
        Activity editor = Robolectric.buildActivity(SalleEditionActivity.class, new Intent(RuntimeEnvironment.getApplication(), SalleEditionActivity.class)
                .putExtra(SalleEditionActivity.SALLE_SELECTED, 1L)).setup().get();
        settle(800);
        editor.findViewById(id("edit_salle")).performClick();
        ((InputUnitField) ShadowDialog.getLatestDialog().findViewById(id("edit_text_edit_largeur_salle"))).setInputText("30");
        ShadowDialog.getLatestDialog().findViewById(id("yes_button")).performClick();
        settle(300);
        ShadowDialog.getLatestDialog().findViewById(id("button_no")).performClick();
        settle(300);
        editor.findViewById(id("edit_salle")).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(id("edit_text_edit_lib_salle"))).setText("Patio");
        ShadowDialog.getLatestDialog().findViewById(id("yes_button")).performClick();
        settle(300);
        ((ISaver) editor).save();
        assertEquals("Patio", QueryExecutor.rawSelectValue("SELECT lib FROM tables_salles WHERE id_salle = 1"));
    }

    /** In the floor-plan editor, a table dropped past the right edge of "Sala principal" (30 cells) is refused, and no table row is left for it. */
    @Test
    public void tableDroppedPastTheRoomLeavesNoTable() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        Activity editor = Robolectric.buildActivity(SalleEditionActivity.class, new Intent(RuntimeEnvironment.getApplication(), SalleEditionActivity.class)
                .putExtra(SalleEditionActivity.SALLE_SELECTED, 1L)).setup().get();
        settle(800);
        String tablesBefore = QueryExecutor.rawSelectValue("SELECT count(*) FROM tables");
        ViewGroup components = editor.findViewById(id("container_components"));
        components.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        settle(500);
        java.lang.reflect.Method obtain = null;
        for (java.lang.reflect.Method m : DragEvent.class.getMethods()) if (m.getName().equals("obtain") && m.getParameterCount() == 12) obtain = m;
        DragEvent drop = (DragEvent) obtain.invoke(null, DragEvent.ACTION_DROP, 35 * 20 + 10f, 10 * 20 + 10f, 0f, 0f, 0, null, null, null, null, null, true);
        assertFalse(((View.OnDragListener) editor).onDrag(editor.findViewById(id("container_salle_view")), drop));
        assertEquals(tablesBefore, QueryExecutor.rawSelectValue("SELECT count(*) FROM tables"));
    }

    /** The header's "Commandes" board (opened by its intent: no licence) lists the delivery statuses and offers a new order. */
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
