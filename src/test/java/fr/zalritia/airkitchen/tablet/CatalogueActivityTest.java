package fr.zalritia.airkitchen.tablet;

import fr.zalritia.airkitchen.DemoProfile;

import android.app.Activity;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.airkitchen.tablet.catalogue.CatalogueActivity;
import fr.zalritia.core.database.QueryExecutor;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;

/** Job 42: the catalogue ("Carte & menus") shows the demo's articles in its grid. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class CatalogueActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void demoArticlesListed() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        Activity catalogue = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        settle(500);
        GridView grid = catalogue.findViewById(id("catalogue_elements_gridlayout_liste"));
        // Variants are listed under their parent article, not on their own.
        int articles = Integer.parseInt(QueryExecutor.rawSelectValue("SELECT count(*) FROM articles WHERE statut_declinaison != 1"));
        assertEquals(articles, grid.getAdapter().getCount());
    }

    /** Job 42: from the drawer's "Carte & menus", each category tapped shows its own articles in the grid. */
    @Test
    public void categoryTapShowsItsArticles() throws Exception {
        Activity catalogue = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "carte_menus");
        GridView grid = catalogue.findViewById(id("catalogue_elements_gridlayout_liste"));
        String[] categories = {"Postres", "Principales", "Entrantes"};
        int[] articles = {2, 3, 3};
        for (int i = 0; i < categories.length; i++) {
            DemoProfile.tap(catalogue, categories[i]);
            assertEquals(categories[i], articles[i], grid.getAdapter().getCount());
        }
    }
}
