/*
 * Opens the statistics screen after a demo login and checks the day mode before and after two cash
 * sales. It first expects the "no result" view, then the CA TTC bar chart once the revenue
 * statistic at list position 1 is picked. Revenue by category is absent from the list, so the test
 * builds that statistic itself and runs it through StatRequestExecutor. The executor hands its
 * results to PieChartHepler, which fills the screen's pie chart. The pie's data is then read by
 * reflection to check one entry per category.
 */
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
import fr.zalritia.commons.activities.statistiques.PieChartHepler;
import fr.zalritia.commons.activities.statistiques.StatRequestExecutor;
import fr.zalritia.commons.activities.statistiques.StatTools;
import fr.zalritia.commons.activities.statistiques.StatistiqueData;

import fr.zalritia.commons.charting.charts.PieChart;
import fr.zalritia.commons.charting.data.PieData;
import fr.zalritia.commons.charting.data.PieEntry;

import java.util.Date;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The drawer's "Statistiques" in day mode shows "no result" before any sale, then the day's revenue (CA TTC) as a bar chart; revenue by category needs the statsDetails licence (refused here: its line stays hidden), behind that check it draws the day's HT revenue per category as a pie. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class StatistiquesActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void dayRevenueDrawnOnceSold() throws Exception {
        // Logs in to the demo with a seller name and password and returns the home screen that
        // follows.
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        Activity stats = DemoProfile.menu(home, "menu_stats");
        // Day mode has to be chosen before the first check, because the "no result" view reflects
        // the selected period.
        DemoProfile.tap(stats, "Jour");
        settle(500);
        // No sale exists yet, so the day's statistics come back empty.
        assertEquals(View.VISIBLE, stats.findViewById(id("stat_activity_no_result")).getVisibility());

        DemoProfile.cashSale("Entrecot a la brasa");
        // Two sales, one per category, so the pie below ends with two entries.
        DemoProfile.cashSale("Copa de vino tinto");
        ((ListView) stats.findViewById(id("stat_activity_list"))).performItemClick(null, 1, 0);
        settle(500);
        assertEquals("CA TTC", ((TextView) stats.findViewById(id("stat_activity_info_title"))).getText().toString());
        // Once the sales exist, the bar chart replaces the "no result" view, so both visibilities
        // are checked.
        assertEquals(View.GONE, stats.findViewById(id("stat_activity_no_result")).getVisibility());
        assertEquals(View.VISIBLE, stats.findViewById(id("stat_activity_bar_chart")).getVisibility());

        // Revenue by category is not listed (statsDetails licence refused); behind that check, its statistic draws the day's HT revenue per category in the screen's pie.
        ListView list = stats.findViewById(id("stat_activity_list"));
        // Checks every adapter item: no entry of the list is the category-revenue statistic.
        for (int i = 0; i < list.getAdapter().getCount(); i++) assertFalse(list.getAdapter().getItem(i) instanceof StatistiqueData.StatCACateg);
        StatistiqueData.StatCACateg categ = new StatistiqueData.StatCACateg();
        PieChart pie = stats.findViewById(id("stat_activity_pie_chart"));
        new StatRequestExecutor(categ, StatTools.SearchMode.DAY, new Date(), (from, to, results) ->
                new PieChartHepler(stats, pie, categ, results, stats.findViewById(id("stat_activity_no_result")))).execute();
        settle(500);
        // The drawn data sits in the chart's private "data" field, so it is read by reflection
        // rather than through the view.
        java.lang.reflect.Field drawn = PieChart.class.getDeclaredField("data");
        drawn.setAccessible(true);
        java.util.Map<String, Float> parts = new java.util.HashMap<>();
        // Maps each entry's label to its value; two entries with the same label would collapse
        // into one and fail the size check.
        for (PieEntry e : ((PieData) drawn.get(pie)).getDataSet().getEntries()) parts.put(e.getLabel(), e.getValue());
        assertEquals(2, parts.size());
        // Compared with a tolerance of 0.001, because the values are floats computed from HT
        // prices.
        assertEquals(17.73f, parts.get("Principales"), 0.001f);
        assertEquals(2.89f, parts.get("Bebidas"), 0.001f);
    }
}
