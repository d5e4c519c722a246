/*
 * Each test except the last logs into the "restaurante" demo as Carmen through DemoProfile and
 * builds CatalogueActivity in a landscape tablet configuration. It then waits with settle for the
 * screen to fill, drives it through its search field, drawer, filter adapter or category labels,
 * and checks the grid adapter against counts read with SQL on the same database. tearDown calls
 * DemoProfile.forget after every test. The last test uses only LMBImageLoader and waits for its
 * worker threads itself.
 */
package fr.zalritia.airkitchen.tablet;

import fr.zalritia.airkitchen.DemoProfile;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.airkitchen.tablet.catalogue.CatalogueActivity;
import fr.zalritia.airkitchen.tablet.catalogue.adapter.CatalogueFiltreAdapter;
import fr.zalritia.airkitchen.tablet.configuration.adapter.WithSublist;
import fr.zalritia.airkitchencore.modele.article.AKArticleCategorie;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import android.view.View;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.images.LMBImageLoader;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The catalogue ("Carte & menus") shows the demo's articles in its grid; a search that finds none says so. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class CatalogueActivityTest {

    /**
     * JUnit runs this after each test, also after a failing one, so DemoProfile.forget follows
     * every DemoProfile.login made here.
     */
    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void demoArticlesListed() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        Activity catalogue = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        // The grid is read only after settle, so the work the activity starts at setup has run
        // before its adapter is counted.
        settle(500);
        GridView grid = catalogue.findViewById(id("catalogue_elements_gridlayout_liste"));
        // Variants are listed under their parent article, not on their own.
        int articles = Integer.parseInt(QueryExecutor.rawSelectValue("SELECT count(*) FROM articles WHERE statut_declinaison != 1"));
        // Both sides count the same set, articles whose statut_declinaison is not 1, so each
        // parent article gives exactly one grid cell.
        assertEquals(articles, grid.getAdapter().getCount());
        // A search that finds nothing says so above the empty grid.
        EditText search = (EditText) ((ViewGroup) catalogue.findViewById(id("catalogue_elements_recherche"))).getChildAt(0);
        // The text is chosen to match no article; IME_ACTION_SEARCH runs the search as the
        // keyboard's search key would.
        search.setText("xyzzy");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle(500);
        assertEquals(0, grid.getAdapter().getCount());
        assertTrue(catalogue.findViewById(id("catalogue_no_result")).isShown());
    }

    /** The options drawer's "Archivés" filter lists the articles taken off sale. */
    @Test
    public void archiveFilterShowsTheArchivedArticle() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        // Without ORDER BY, this is whichever non-variant article SQLite returns first.
        String archived = QueryExecutor.rawSelectValue("SELECT id_article FROM articles WHERE statut_declinaison != 1 LIMIT 1");
        // The article is archived in the database before the activity is built, so the screen
        // loads it already off sale.
        QueryExecutor.rawQuery("UPDATE articles SET statut_dispo = 0 WHERE id_article = " + archived);
        Activity catalogue = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        settle(500);
        catalogue.findViewById(id("catalogue_options")).performClick();
        settle(300);
        // Ticking the "Archivés" row changes nothing yet; the grid is filtered only once
        // apply_filtres is clicked.
        DemoProfile.withText(catalogue.findViewById(id("catalogue_drawer_list_view")), "Archivés").performClick();
        catalogue.findViewById(id("apply_filtres")).performClick();
        settle(500);
        GridView grid = catalogue.findViewById(id("catalogue_elements_gridlayout_liste"));
        // Exactly one cell is expected, so the demo must hold no other article with statut_dispo
        // 0.
        assertEquals(1, grid.getAdapter().getCount());
        // Grid items are column maps; id_article goes through String.valueOf because
        // rawSelectValue gives a string.
        assertEquals(archived, String.valueOf(((java.util.Map<?, ?>) grid.getAdapter().getItem(0)).get("id_article")));
    }

    /** A recycled filter row that showed a category's sub-categories shows none for a category without any. */
    @Test
    public void recycledFilterRowDropsTheOtherCategorysChildren() throws Exception {
        DemoProfile.login("restaurante", "Carmen", "1234");
        Activity catalogue = Robolectric.buildActivity(CatalogueActivity.class).setup().get();
        // Top-level categories only (profondeur 0), in ordre_general order; the stub below needs
        // at least two of them, or subList(1, 2) throws.
        List<AKArticleCategorie> categories = UIFront.getListOf(new LMBSimpleSelect(AKArticleCategorie.class, "profondeur = 0", "ordre_general ASC", ""));
        CatalogueFiltreAdapter adapter = new CatalogueFiltreAdapter(catalogue, categories, new WithSublist<AKArticleCategorie, AKArticleCategorie>() {
            // Only the first category has a sub-list, holding the second category; every other
            // category gets an empty list.
            public List<?> getSubList(AKArticleCategorie categ) { return categ == categories.get(0) ? categories.subList(1, 2) : new ArrayList<>(); }
            public void createSubElement(AKArticleCategorie parent) {}
            public void removeElement(AKArticleCategorie parent, AKArticleCategorie element) {}
            public void updateElement(AKArticleCategorie parent, AKArticleCategorie element) {}
        });
        ListView list = new ListView(catalogue);
        // With a null convertView the adapter inflates a new row for category 0, which shows its
        // one child.
        View row = adapter.getView(0, null, list);
        assertEquals(1, ((ViewGroup) row.findViewById(id("child_list_container"))).getChildCount());
        // Passing that row back as convertView for position 1 takes the recycled path, which must
        // clear the earlier child.
        assertEquals(0, ((ViewGroup) adapter.getView(1, row, list).findViewById(id("child_list_container"))).getChildCount());
    }

    /** From the drawer's "Carte & menus", each category tapped shows its own articles in the grid. */
    @Test
    public void categoryTapShowsItsArticles() throws Exception {
        Activity catalogue = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "carte_menus");
        GridView grid = catalogue.findViewById(id("catalogue_elements_gridlayout_liste"));
        String[] categories = {"Postres", "Principales", "Entrantes"};
        // The expected counts pair up with the category names by index; each name is also the
        // assertion message, so a failure names its category.
        int[] articles = {2, 3, 3};
        for (int i = 0; i < categories.length; i++) {
            DemoProfile.tap(catalogue, categories[i]);
            assertEquals(categories[i], articles[i], grid.getAdapter().getCount());
        }
    }

    /** A category picture view recycled while its earlier picture still loads, then given a picture already cached, keeps the cached one. */
    @Test
    public void recycledPictureViewKeepsItsCachedPicture() throws Exception {
        // A bare Activity only provides a context for the two ImageViews.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        java.io.File a = java.io.File.createTempFile("categ_a", ".png"), b = java.io.File.createTempFile("categ_b", ".png");
        // Two real PNG files of different sizes, 2x2 and 3x3, so their bitmaps cannot be confused.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(2, 2, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", a);
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(3, 3, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", b);
        android.widget.ImageView other = new android.widget.ImageView(activity), view = new android.widget.ImageView(activity);
        LMBImageLoader.getInstance().displayImage("file://" + b.getPath(), other);
        // Loading b into the other view first leaves b's bitmap in the loader's cache.
        awaitLoads();
        LMBImageLoader.getInstance().displayImage("file://" + a.getPath(), view);
        // The view is rebound to b before a's load has finished, the way a recycled view is.
        LMBImageLoader.getInstance().displayImage("file://" + b.getPath(), view);
        awaitLoads();
        // Both views must end up with the same Bitmap object: the view shows the cached b, and the
        // late result for a does not overwrite it.
        assertSame(((BitmapDrawable) other.getDrawable()).getBitmap(), ((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private static void awaitLoads() throws InterruptedException {
        // Joins each thread named "LMBImageLoader" alive at this moment, then idles the main
        // looper so results posted to it are applied; with no such thread only the idle runs.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("LMBImageLoader")) t.join();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
