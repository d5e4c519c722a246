package fr.zalritia.airkitchen.tablet.vente;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.airkitchen.DemoProfile;

import static org.junit.Assert.assertEquals;

/** Job 7: from the home screen's "new sale" tile, two articles of the catalogue go into the basket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class VenteActivityTest {

    @Test
    public void twoArticlesFromTheCatalogueFillTheBasket() throws Exception {
        Activity vente = DemoProfile.newSale();
        DemoProfile.tap(vente, "Principales");
        GridView grid = vente.findViewById(DemoProfile.id("vente_elements_fragment_gridView_produit"));
        assertEquals(3, grid.getCount());
        DemoProfile.tap(vente, "Entrecot a la brasa");
        DemoProfile.tap(vente, "Merluza a la romana");
        assertEquals("34,50 €", ((TextView) vente.findViewById(DemoProfile.id("vente_txt_montant_a_regler"))).getText().toString());
    }
}
