package fr.zalritia.airkitchen.tablet.commandes;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.modele.commande.AKCommande;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;

import static fr.zalritia.airkitchen.DemoProfile.*;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class CommandeActivityTest {

    @After
    public void tearDown() throws Exception {
        DocHolder.getInstance().clearCurrentDoc();
        forget();
    }

    /** A take-away order of the day for the named client, in the given status. */
    private static long order(String client, String statut) {
        AKCommande commande = new AKCommande();
        commande.setTypeCommande(AKCommande.TypeCommande.aEmporter);
        commande.setClientName(client);
        commande.setDateLivraison(new Date());
        commande.setData("commande_statut", statut);
        commande.doSaveOrUpdate();
        return commande.getKeyValue();
    }

    /** The clients of the orders listed, in alphabetical order. */
    private static String clients(ListView list) {
        java.util.TreeSet<String> names = new java.util.TreeSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((AKCommande) list.getAdapter().getItem(i)).getClientName(list.getContext()));
        }
        return String.join(" ", names);
    }

    /** The take-away board (the home tile's action, called behind its licence check) lists each status tab's orders of the day; "Next" moves an order on and the board follows it to its new tab. */
    @Test
    public void statusTabsListTheirOrdersAlsoAfterNext() throws Exception {
        Activity home = login("restaurante", "Carmen", "1234");
        long ana = order("Ana", "enattente");
        order("Luis", "enattente");
        order("Eva", "apreparer");
        CommandeActivity.open(home, true);
        Activity board = next(home);
        ListView list = board.findViewById(id("commande_list"));
        assertEquals("Ana Luis", clients(list));
        tap(board, board.getString(R.string.status_to_be_prepared_2));
        assertEquals("Eva", clients(list));
        tap(board, board.getString(R.string.status_cdc_ready));
        assertEquals("", clients(list));
        assertEquals(View.VISIBLE, board.findViewById(id("commande_no_result")).getVisibility());
        tap(board, board.getString(R.string.status_cdc_new));
        assertEquals("Ana Luis", clients(list));

        list.getAdapter().getView(0, null, list).findViewById(id("commande_line_next")).performClick();
        settle(1000);
        assertEquals("apreparer", QueryExecutor.rawSelectValue("SELECT commande_statut FROM commandes WHERE id_commande = " + ana));
        assertEquals("Ana Eva", clients(list));
    }

    /** A row recycled from an order with a next status, bound to an order split into notes (finished but not validated, so with no next status), hides its "Next" button. */
    @Test
    public void recycledRowHidesNextOfAnOrderWithoutOne() throws Exception {
        Activity home = login("restaurante", "Carmen", "1234");
        order("Ana", "enattente");
        long eva = order("Eva", "traitee");
        DatabaseMaster.getInstance().getDatabase().execSQL("INSERT INTO liaisons_cdc_cdc (id_cdc_cible, id_cdc_source, id_liaison_type) VALUES (0, ?, 5)", new Object[]{eva});
        CommandeActivity.open(home, true);
        Activity board = next(home);
        ListView list = board.findViewById(id("commande_list"));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(id("commande_line_next")).getVisibility());
        tap(board, board.getString(R.string.status_cdc_emporter_end));
        assertEquals("Eva", clients(list));
        list.getAdapter().getView(0, row, list);
        assertEquals(View.GONE, row.findViewById(id("commande_line_next")).getVisibility());
    }

    /** The delivery board (opened by its intent: no licence) shows its map panel, which leads to the calendar; the day picked there lists that day's waiting order. */
    @Test
    public void calendarDayListsItsOrders() throws Exception {
        login("restaurante", "Carmen", "1234");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        ContentValues order = new ContentValues();
        order.put("ref_commande", "CDC-1");
        order.put("commande_statut", "enattente");
        order.put("id_livraison_mode", 2);
        order.put("nom_client", "Ana");
        order.put("date_livraison", new SimpleDateFormat("yyyy-MM-dd 12:30:00").format(tomorrow.getTime()));
        long id = DatabaseMaster.getInstance().getDatabase().insert("commandes", null, order);
        DatabaseMaster.getInstance().getDatabase().execSQL("INSERT INTO commandes_caracs (id_commande, id_carac, valeur)"
                + " SELECT ?, id_carac, 'aLivrer' FROM caracs WHERE ref_carac = 'ak_type_commande'", new Object[]{id});

        Activity board = Robolectric.buildActivity(CommandeActivity.class).setup().get();
        settle(300);
        ListView list = board.findViewById(id("commande_list"));
        assertEquals(0, list.getAdapter().getCount());
        tap(board, "Voir le calendrier");
        if (tomorrow.get(Calendar.DAY_OF_MONTH) == 1) tap(board, ">");
        tap(board, String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH)));
        list = board.findViewById(id("commande_list"));
        assertEquals(1, list.getAdapter().getCount());
    }
}
