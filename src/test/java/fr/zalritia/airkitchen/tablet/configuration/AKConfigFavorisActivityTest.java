/*
 * Walks from the configuration menu to the favourites manager and picks an article in the article
 * picker. The picker's result and intent are handed to the favourites screen by hand. A new sale
 * is then opened and the article is looked for in its favourites tab.
 */
package fr.zalritia.airkitchen.tablet.configuration;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.R;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** An article added to the favourites (Configuration → Préférences → Panier → favourites) shows in the sale screen's favourites tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AKConfigFavorisActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void articleAddedToFavouritesShowsInTheFavouritesTab() throws Exception {
        Activity conf = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "menu_conf");
        DemoProfile.tap(conf, conf.getString(R.string.config_menu_preferences_generales));
        DemoProfile.tap(conf, conf.getString(R.string.config_pref_panier));
        DemoProfile.tap(conf, conf.getString(R.string.config_panier_gerer_favoris));
        Activity favoris = DemoProfile.next(conf);
        favoris.findViewById(id("add_articles_config_favoris")).performClick();
        settle(300);
        Activity ajout = DemoProfile.next(favoris);
        DemoProfile.tap(ajout, "Postres");
        DemoProfile.tap(ajout, "Flan casero");
        ajout.findViewById(id("fragment_menu_creation_btn_add_to_menu")).performClick();
        settle(300);
        // The result intent is passed too, since it carries the picked article. Robolectric does
        // not deliver activity results itself.
        shadowOf(favoris).receiveResult(ajout.getIntent(), shadowOf(ajout).getResultCode(), shadowOf(ajout).getResultIntent());
        settle(300);
        // Exactly one favourite, Flan casero, is in the grid.
        assertEquals(1, ((RecyclerView) favoris.findViewById(id("grid_articles_config_favoris"))).getAdapter().getItemCount());
        favoris.onBackPressed();

        Activity vente = DemoProfile.newSale();
        DemoProfile.tap(vente, "Favoris");
        assertNotNull(DemoProfile.withText(vente.getWindow().getDecorView(), "Flan casero"));
        // Tarta de queso was not added and must be absent, which shows the tab lists only
        // favourites and not the whole catalogue.
        assertNull(DemoProfile.withText(vente.getWindow().getDecorView(), "Tarta de queso"));
    }
}
