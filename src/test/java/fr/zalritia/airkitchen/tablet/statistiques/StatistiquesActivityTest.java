package fr.zalritia.airkitchen.tablet.statistiques;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.airkitchen.DemoProfile;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;

/** Job 39: the drawer's "Statistiques" in day mode shows "no result" before any sale, then the day's revenue (CA TTC) as a bar chart; revenue by category needs the statsDetails licence, refused here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class StatistiquesActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void dayRevenueDrawnOnceSold() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        Activity stats = DemoProfile.menu(home, "menu_stats");
        DemoProfile.tap(stats, "D");
        settle(500);
        assertEquals(View.VISIBLE, stats.findViewById(id("stat_activity_no_result")).getVisibility());

        DemoProfile.cashSale("Entrecot a la brasa");
        DemoProfile.cashSale("Copa de vino tinto");
        ((ListView) stats.findViewById(id("stat_activity_list"))).performItemClick(null, 1, 0);
        settle(500);
        assertEquals("CA TTC", ((TextView) stats.findViewById(id("stat_activity_info_title"))).getText().toString());
        assertEquals(View.GONE, stats.findViewById(id("stat_activity_no_result")).getVisibility());
        assertEquals(View.VISIBLE, stats.findViewById(id("stat_activity_bar_chart")).getVisibility());
    }
}
