package fr.zalritia.airkitchen.tablet.tables;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.airkitchen.tablet.accueil.AccueilActivity;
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
