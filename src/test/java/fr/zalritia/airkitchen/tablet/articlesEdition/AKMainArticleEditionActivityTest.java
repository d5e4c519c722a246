/*
 * Creates articles through the "Carte & menus" editor and checks them on the sale screen and in
 * the database. The first test creates a dish, checks that a dish without a label is refused, and
 * sells the dish from its category. menuEditor() saves a new article in the menus category, which
 * keeps the editor open on the menu editor, and adds the sections "Primero" and "Segundo". The
 * other two tests build on it: one fills both sections and sells the menu, the other reorders the
 * sections and saves on back. tearDown calls forget() to clear the demo profile.
 */
package fr.zalritia.airkitchen.tablet.articlesEdition;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.R;

import android.app.Activity;
import android.view.View;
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

/** A dish created from "Carte & menus" with a price, a tax and a category is sold from that category. */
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
        // Article count before any save, so the test can prove that the rejected save stored
        // nothing.
        String before = QueryExecutor.rawSelectValue("SELECT count(*) FROM articles");

        // Without a label the editor stays open and stores nothing.
        ((EditText) edition.findViewById(id("article_edition_prix_ttc"))).setText("6,50");
        // A price without a label: the editor stays open and the article count does not change.
        edition.findViewById(id("article_edition_btn_enregistrer")).performClick();
        settle(100);
        assertFalse(edition.isFinishing());
        assertEquals(before, QueryExecutor.rawSelectValue("SELECT count(*) FROM articles"));

        ((Spinner) edition.findViewById(id("article_edition_categ"))).setSelection(1);
        // Choosing a category first proposes that category's tax, so the tax spinner is set only
        // after the wait; otherwise the proposal would override the choice.
        settle(100); // the category's tax is proposed, then changed
        ((Spinner) edition.findViewById(id("article_edition_taxe"))).setSelection(1);
        ((EditText) edition.findViewById(id("article_edition_libelle"))).setText("Pulpo a la gallega");
        edition.findViewById(id("article_edition_btn_enregistrer")).performClick();
        settle(300);
        assertTrue(edition.isFinishing());
        // The tax chosen in the spinner must be the one stored for the new article, checked by its
        // id in the taxes_articles table.
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT t.id_taxe FROM taxes_articles t JOIN articles a USING (id_article) WHERE a.lib = 'Pulpo a la gallega'"));

        Activity vente = DemoProfile.menu(catalogue, "vente_en_cours");
        DemoProfile.tap(vente, "Principales");
        // "Principales" shows the new dish among four products.
        assertEquals(4, ((GridView) vente.findViewById(id("vente_elements_fragment_gridView_produit"))).getCount());
        DemoProfile.tap(vente, "Pulpo a la gallega");
        // Selling the dish once makes the amount due the price typed in the editor, shown with a
        // comma and the euro sign.
        assertEquals("6,50 €", ((TextView) vente.findViewById(id("vente_txt_montant_a_regler"))).getText().toString());
    }

    /** A new article of the menus category opens the menu editor on save; its two sections of two dishes each ask one choice each when sold. */
    @Test
    public void menuOfTwoSectionsIsSoldWithOneChoicePerSection() throws Exception {
        Activity catalogue = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "carte_menus");
        Activity edition = menuEditor(catalogue);
        String[][] choix = {{"Gazpacho", "Croquetas caseras"}, {"Paella valenciana", "Merluza a la romana"}};
        for (int s = 0; s < 2; s++) {
            Spinner sections = edition.findViewById(id("menu_creation_spinner_sections"));
            // Clicking the section's drop-down row selects that section before its dishes are
            // picked.
            sections.getAdapter().getDropDownView(s, null, sections).performClick();
            settle(500);
            GridView grid = edition.findViewById(id("fragment_menu_creation_grid_articles"));
            for (int i = 0; i < grid.getCount(); i++) {
                // Each cell is built with getView and clicked only when its name is one of the two
                // dishes listed for this section.
                View cell = grid.getAdapter().getView(i, null, grid);
                if (java.util.Arrays.asList(choix[s]).contains(((TextView) cell.findViewById(id("menu_creation_liste_objet_txt_nom"))).getText().toString())) cell.performClick();
            }
            // The picked dishes are added to the current section, once for each of the two
            // sections.
            edition.findViewById(id("fragment_menu_creation_btn_add_to_menu")).performClick();
            settle(300);
        }
        // Two "save" buttons exist; the search goes through the content container so it finds the
        // editor's button, not the header's.
        edition.findViewById(id("t_activity_tablet_content")).findViewById(id("menu_creation_btn_save")).performClick(); // "Enregistrer", not the header's
        settle(300);
        assertTrue(edition.isFinishing());

        Activity vente = DemoProfile.menu(catalogue, "vente_en_cours");
        DemoProfile.tap(vente, "Menús");
        DemoProfile.tap(vente, "Menú ejecutivo");
        Activity choixMenu = DemoProfile.next(vente);
        choixMenu.findViewById(id("menu_edition_btn_valider")).performClick();
        // Validating with no choice made keeps the choice screen open.
        assertFalse(choixMenu.isFinishing()); // a choice is asked in each section
        DemoProfile.tap(choixMenu, "Croquetas caseras");
        DemoProfile.tap(choixMenu, "Merluza a la romana");
        choixMenu.findViewById(id("menu_edition_btn_valider")).performClick();
        settle(500);
        assertTrue(choixMenu.isFinishing());
        // The menu's line becomes the parent of one line for each chosen dish, and the query joins
        // the two lines through parent_id_vente_contenu.
        assertEquals("Croquetas caseras,Merluza a la romana", QueryExecutor.rawSelectValue("SELECT group_concat(c.lib) FROM ventes_contenu c JOIN ventes_contenu m"
                + " ON c.parent_id_vente_contenu = m.id_vente_contenu WHERE m.lib = 'Menú ejecutivo'"));
        // The sold menu line keeps the price 15 entered in the editor.
        assertEquals("15", QueryExecutor.rawSelectValue("SELECT montant_ttc FROM ventes_contenu WHERE lib = 'Menú ejecutivo'"));
    }

    /** From "Carte & menus", a new article "Menú ejecutivo" of the menus category saved: its menu editor, given sections "Primero" and "Segundo". */
    private static Activity menuEditor(Activity catalogue) throws Exception {
        catalogue.findViewById(id("catalogue_filtre_bouton_ajouter")).performClick();
        settle(300);
        Activity edition = DemoProfile.next(catalogue);
        Spinner categ = edition.findViewById(id("article_edition_categ"));
        // The menus category is found by the text of its spinner item, not by its position.
        for (int i = 0; i < categ.getCount(); i++) if ("Menús".equals(categ.getItemAtPosition(i).toString())) categ.setSelection(i);
        settle(100);
        ((EditText) edition.findViewById(id("article_edition_libelle"))).setText("Menú ejecutivo");
        ((EditText) edition.findViewById(id("article_edition_prix_ttc"))).setText("15,00");
        edition.findViewById(id("article_edition_btn_enregistrer")).performClick();
        settle(500);
        // Saving an article in the menus category does not close the editor; the editor switches
        // to the menu editor.
        assertFalse(edition.isFinishing());

        edition.findViewById(id("menu_creation_btn_add_section")).performClick();
        settle(200);
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The section popup has two inputs, the first for "Primero" and the second for "Segundo".
        android.view.ViewGroup inputs = popup.findViewById(id("additional_content"));
        ((EditText) inputs.getChildAt(0)).setText("Primero");
        ((EditText) inputs.getChildAt(1)).setText("Segundo");
        popup.findViewById(id("button")).performClick();
        settle(300);
        return edition;
    }

    /** A section moved from its "move" choices before the other; back with unsaved changes asks first, "Oui" saves and leaves. */
    @Test
    public void backAsksBeforeLeavingTheMovedSections() throws Exception {
        Activity edition = menuEditor(DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "carte_menus"));
        android.view.ViewGroup sections = edition.findViewById(id("menu_creation_container_section"));
        // Opens the options of the second section, "Segundo".
        sections.getChildAt(1).findViewById(id("menu_creation_section_btn_options")).performClick();
        settle(300);
        android.app.Dialog moves = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((View) DemoProfile.withText(moves.getWindow().getDecorView(), edition.getString(R.string.move_before, "Primero")).getParent()).performClick();
        settle(300);
        assertEquals("Segundo", ((TextView) sections.getChildAt(0).findViewById(id("menu_creation_section_titre"))).getText().toString());

        // Back with unsaved changes keeps the editor open and shows a dialog, and confirming with
        // "Oui" saves and finishes.
        edition.onBackPressed();
        settle(300);
        assertFalse(edition.isFinishing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(id("button")).performClick();
        settle(300);
        assertTrue(edition.isFinishing());
        // The saved rule with order 0 is now the "Segundo" section, read from the JSON in the
        // rule's param column.
        assertEquals("Segundo", QueryExecutor.rawSelectValue("SELECT json_extract(r.param, '$.lib') FROM articles_compositions_regles r JOIN articles a"
                + " USING (id_article_composition) WHERE a.lib = 'Menú ejecutivo' AND json_extract(r.param, '$.ordre') = 0"));
    }
}
