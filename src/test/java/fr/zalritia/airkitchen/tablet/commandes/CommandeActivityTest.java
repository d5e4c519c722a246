package fr.zalritia.airkitchen.tablet.commandes;

import android.app.Activity;
import android.content.ContentValues;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import fr.zalritia.core.database.DatabaseMaster;

import static fr.zalritia.airkitchen.DemoProfile.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class CommandeActivityTest {

    @After
    public void tearDown() throws Exception {
        forget();
    }

    /** Job 24: the delivery board (opened by its intent: no licence) shows its map panel, which leads to the calendar; the day picked there lists that day's waiting order. */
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
