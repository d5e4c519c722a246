package fr.zalritia.airkitchen.tablet.articlesEdition;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.R;

import android.app.Activity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.zalritia.core.database.QueryExecutor;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 43: a dish created from "Carte & menus" with a price, a tax and a category is sold from that category. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class AKMainArticleEditionActivityTest {

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void dishCreatedShowsInItsCategoryOfTheSaleScreen() throws Exception {
        Activity catalogue = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "carte_menus");
        catalogue.findViewById(id("catalogue_filtre_bouton_ajouter")).performClick();
        settle(300);
        Activity edition = DemoProfile.next(catalogue);
        String before = QueryExecutor.rawSelectValue("SELECT count(*) FROM articles");

        // Without a label the editor stays open and stores nothing.
        ((EditText) edition.findViewById(id("article_edition_prix_ttc"))).setText("6,50");
        edition.findViewById(id("article_edition_btn_enregistrer")).performClick();
        settle(100);
        assertFalse(edition.isFinishing());
        assertEquals(before, QueryExecutor.rawSelectValue("SELECT count(*) FROM articles"));

        ((Spinner) edition.findViewById(id("article_edition_categ"))).setSelection(1);
        settle(100); // the category's tax is proposed, then changed
        ((Spinner) edition.findViewById(id("article_edition_taxe"))).setSelection(1);
        ((EditText) edition.findViewById(id("article_edition_libelle"))).setText("Pulpo a la gallega");
        edition.findViewById(id("article_edition_btn_enregistrer")).performClick();
        settle(300);
        assertTrue(edition.isFinishing());
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT t.id_taxe FROM taxes_articles t JOIN articles a USING (id_article) WHERE a.lib = 'Pulpo a la gallega'"));

        Activity vente = DemoProfile.menu(catalogue, "vente_en_cours");
        DemoProfile.tap(vente, "Principales");
        assertEquals(4, ((GridView) vente.findViewById(id("vente_elements_fragment_gridView_produit"))).getCount());
        DemoProfile.tap(vente, "Pulpo a la gallega");
        assertEquals("6,50 €", ((TextView) vente.findViewById(id("vente_txt_montant_a_regler"))).getText().toString());
    }
}
