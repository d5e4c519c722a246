/*
 * These tests log into the "restaurante" demo as Carmen and open the configuration screen from the
 * drawer entry "menu_conf". They move through its windows by visible labels with DemoProfile.tap
 * and withText, then check the stored result with SQL and, for some, in the sale screen opened
 * from the same drawer. carteMenus walks to Préférences → Carte & menus and returns the private
 * window manager, which the hidden options and preparation-zone windows need to be built directly.
 * input fills the most recent dialog's text field and validates it. edits gathers text fields. The
 * parcel test needs no login.
 */
package fr.zalritia.airkitchen.tablet.configuration;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.R;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import fr.zalritia.airkitchen.tablet.configuration.windows.handleList.ConfigHandleOptions;
import fr.zalritia.airkitchen.tablet.configuration.windows.handleList.ConfigHandlePreparationsZones;
import fr.zalritia.airkitchencore.modele.AKCarac;
import fr.zalritia.airkitchencore.modele.AKPreparationZone;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.core.database.QueryExecutor;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static fr.zalritia.airkitchen.DemoProfile.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * The configuration screen (drawer "Configuration") lists its windows; the preference windows the refused
 * licence gates (tables, statistics) are hidden; the sale screen's default category chosen in "Panier" is stored
 * and the sale screen opens on it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class ConfigurationActivityNewTest {

    /**
     * JUnit runs this after each test, also after a failing one, so DemoProfile.forget follows
     * every DemoProfile.login made here.
     */
    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    @Test
    public void defaultCategoryChosenInBasketPreferencesOpensTheSaleScreen() throws Exception {
        Activity conf = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "menu_conf");
        // withText returns null when no view in the tree shows that text, so assertNotNull and
        // assertNull here test whether an entry is present or absent.
        assertNotNull(withText(conf.findViewById(id("config_menu_lines")), conf.getString(R.string.config_entreprise)));
        DemoProfile.tap(conf, conf.getString(R.string.config_menu_preferences_generales));
        assertNotNull(withText(conf.getWindow().getDecorView(), conf.getString(R.string.config_pref_panier)));
        assertNull(withText(conf.getWindow().getDecorView(), conf.getString(R.string.tables_et_salles)));

        DemoProfile.tap(conf, conf.getString(R.string.config_pref_panier));
        Spinner categ = conf.findViewById(id("config_line_spinner"));
        // The spinner opens on the category currently stored as the default.
        assertEquals("Entrantes", categ.getSelectedItem().toString());
        // Choosing the third entry writes to the configuration table with no save button; after
        // settle the query already sees the stored value.
        categ.setSelection(2);
        settle(200);
        assertEquals("3", QueryExecutor.rawSelectValue("SELECT configuration_value FROM entreprise_configurations WHERE configuration_key = 'panier_default_categ'"));

        Activity vente = DemoProfile.menu(conf, "vente_en_cours");
        // The sale screen opens on the chosen category, whose two articles fill the product grid.
        assertEquals(2, ((GridView) vente.findViewById(id("vente_elements_fragment_gridView_produit"))).getCount());
        assertNotNull(withText(vente.getWindow().getDecorView(), "Tarta de queso"));
    }

    @Test
    public void companyNameAndAddressSavedAndShownAgain() throws Exception {
        Activity home = DemoProfile.login("restaurante", "Carmen", "1234");
        Activity conf = DemoProfile.menu(home, "menu_conf");
        // The company window opens first: its first two fields are the company's name and address.
        ViewGroup lignes = conf.findViewById(id("config_window_container"));
        List<EditText> champs = new ArrayList<>();
        // edits walks the tree in child order, so indexes 0 and 1 are the window's first two
        // fields.
        edits(lignes, champs);
        champs.get(0).setText("Casa Lucía");
        champs.get(1).setText("Calle Mayor 3");
        // The name is stored as soon as the text changes; nothing is saved explicitly before this
        // query.
        assertEquals("Casa Lucía", QueryExecutor.rawSelectValue("SELECT configuration_value FROM entreprise_configurations WHERE configuration_key = 'informations_entreprise_nom'"));
        conf.finish();

        // A fresh screen opened from home shows that the values are read back from storage and not
        // kept in the finished activity's views.
        Activity again = DemoProfile.menu(home, "menu_conf");
        champs.clear();
        edits(again.findViewById(id("config_window_container")), champs);
        assertEquals("Casa Lucía", champs.get(0).getText().toString());
        assertEquals("Calle Mayor 3", champs.get(1).getText().toString());
    }

    /** A category added in Préférences → Carte & menus is stored and offered in the sale screen. */
    @Test
    public void categoryAddedInCarteMenusShowsInTheSaleScreen() throws Exception {
        Activity conf = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "menu_conf");
        DemoProfile.tap(conf, conf.getString(R.string.config_menu_preferences_generales));
        DemoProfile.tap(conf, conf.getString(R.string.carte_menus));
        DemoProfile.tap(conf, conf.getString(R.string.synced_categ_articles));
        DemoProfile.tap(conf, conf.getString(R.string.config_add_new_categ_article));
        // The latest dialog is the popup just opened by the add button.
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        List<EditText> champs = new ArrayList<>();
        edits(popup.getWindow().getDecorView(), champs);
        champs.get(0).setText("Tapas");
        withText(popup.getWindow().getDecorView(), conf.getString(R.string.enregistrer)).performClick();
        settle(300);
        // A count of exactly one also shows the save did not insert the category twice.
        assertEquals("1", QueryExecutor.rawSelectValue("SELECT count(*) FROM catalogue_categories WHERE lib = 'Tapas'"));
        assertNotNull(withText(conf.findViewById(id("config_window_container")), "Tapas"));

        Activity vente = DemoProfile.menu(conf, "vente_en_cours");
        assertNotNull(withText(vente.getWindow().getDecorView(), "Tapas"));
    }

    /** With the preparation-order feature off, the category popup has no order to offer and still saves. */
    @Test
    public void categorySavedWithPreparationOrderOff() throws Exception {
        Activity conf = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "menu_conf");
        // The feature is switched off after the screen opens but before the popup is built, so the
        // popup is built with it off.
        QueryExecutor.rawQuery("UPDATE licences_fonctionnalites SET valeur = 0 WHERE ref_licence_fonctionnalite = 'catalogue.ordre_preparation'");
        DemoProfile.tap(conf, conf.getString(R.string.config_menu_preferences_generales));
        DemoProfile.tap(conf, conf.getString(R.string.carte_menus));
        DemoProfile.tap(conf, conf.getString(R.string.synced_categ_articles));
        DemoProfile.tap(conf, conf.getString(R.string.config_add_new_categ_article));
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        List<EditText> champs = new ArrayList<>();
        edits(popup.getWindow().getDecorView(), champs);
        champs.get(0).setText("Tapas");
        withText(popup.getWindow().getDecorView(), conf.getString(R.string.enregistrer)).performClick();
        settle(300);
        assertEquals("1", QueryExecutor.rawSelectValue("SELECT count(*) FROM catalogue_categories WHERE lib = 'Tapas'"));
    }

    /** Préférences → Carte & menus, where the refused licence hides the options and preparation-zone windows; returns its window manager. */
    private static ConfigurationWindowManager carteMenus(Activity conf) throws Exception {
        DemoProfile.tap(conf, conf.getString(R.string.config_menu_preferences_generales));
        DemoProfile.tap(conf, conf.getString(R.string.carte_menus));
        assertNull(withText(conf.getWindow().getDecorView(), conf.getString(R.string.zone_de_preparation)));
        // The window manager is a private field, read by reflection because the window
        // constructors below take it as an argument.
        java.lang.reflect.Field manager = ConfigurationActivityNew.class.getDeclaredField("activityWindowManager");
        manager.setAccessible(true);
        return (ConfigurationWindowManager) manager.get(conf);
    }

    /** Types a text in the input popup last shown and validates it. */
    private static void input(String text) throws Exception {
        // Uses whichever dialog was shown last, so this must be called right after the action that
        // opens the input popup.
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(id("popup_input"))).setText(text);
        popup.findViewById(id("button")).performClick();
        settle(300);
    }

    /** Licensed, opened from behind the check: the options window shows the preparation option toggles; a choice option gets two values. */
    @Test
    public void optionWithTwoValuesCreatedInItsWindow() throws Exception {
        Activity conf = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "menu_conf");
        // The options window is constructed and opened directly, since carteMenus has shown that
        // its menu entry is hidden.
        new ConfigHandleOptions(conf, carteMenus(conf), 2, R.string.article_edition_options, R.string.config_add).open();
        settle(500);
        assertNotNull(withText(conf.getWindow().getDecorView(), conf.getString(R.string.config_option_prepa_colonne)));
        withText(conf.findViewById(id("config_window_buttons")), conf.getString(R.string.config_add)).performClick();
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        ((Spinner) popup.findViewById(id("spinner_type_carac"))).setSelection(1);
        settle(100);
        ((EditText) popup.findViewById(id("option_libelle"))).setText("Punto");
        popup.findViewById(id("button")).performClick();
        settle(500);
        // The option's row is found as the parent of its label, where its own add button sits.
        View option = (View) withText(conf.findViewById(id("config_window_container")), "Punto").getParent();
        option.findViewById(id("categ_bouton_add")).performClick();
        input("Poco hecho");
        // The row is looked up again after each value, so the add button clicked is the one on the
        // row now shown.
        option = (View) withText(conf.findViewById(id("config_window_container")), "Punto").getParent();
        option.findViewById(id("categ_bouton_add")).performClick();
        input("Al punto");
        assertNotNull(withText(conf.findViewById(id("config_window_container")), "Al punto"));
        // group_concat joins the usage of every carac labelled "Punto"; a single value with no
        // comma means exactly one was created.
        assertEquals("option_personnalisation_vente", QueryExecutor.rawSelectValue("SELECT group_concat(usage) FROM caracs WHERE lib = 'Punto'"));
        // The first "Punto" option read back must carry both values, "Poco hecho" and "Al punto".
        assertEquals(2, AKCarac.selectOptionsPreparation().stream().filter(c -> "Punto".equals(c.getLib())).findFirst().get().getLibValues().size());
    }

    /** Licensed, opened from behind the check: a zone added shows in the list, is made favourite, another is deleted; closing stores the order and favourite. */
    @Test
    public void preparationZonesAddedStarredAndDeleted() throws Exception {
        Activity conf = DemoProfile.menu(DemoProfile.login("restaurante", "Carmen", "1234"), "menu_conf");
        ConfigurationWindowManager manager = carteMenus(conf);
        new ConfigHandlePreparationsZones(conf, manager, 2).open();
        settle(300);
        // Zones are added in this order; each list row shows its position before its name, as in
        // "2 Barra".
        for (String zone : new String[]{"Cocina", "Barra"}) {
            DemoProfile.tap(conf, conf.getString(R.string.add_zone_preparation));
            input(zone);
        }
        androidx.recyclerview.widget.RecyclerView list = conf.findViewById(id("element_list"));
        assertNotNull(withText(list, "2 Barra"));
        // Row 1 is Barra, which is starred; row 0, Cocina, is then deleted once the confirmation
        // dialog's button is pressed.
        list.getChildAt(1).findViewById(id("preparation_zone_line_star")).performClick();
        settle(300);
        list.getChildAt(0).findViewById(id("element_line_delete")).performClick();
        settle(300);
        ShadowDialog.getLatestDialog().findViewById(id("button")).performClick();
        settle(300);
        assertNull(withText(list, "1 Cocina"));
        // The order and favourite are written only when the window is left through back.
        manager.back();
        // Each row gives lib and favori joined by a space; a single "Barra 1" means Cocina is gone
        // and Barra is the favourite.
        assertEquals("Barra 1", QueryExecutor.rawSelectValue("SELECT group_concat(lib || ' ' || favori) FROM preparations_zones"));
    }

    /** A zone passed between screens comes back from its parcel as it was. */
    @Test
    public void preparationZoneParcelledAndReadBack() throws Exception {
        AKPreparationZone zone = new AKPreparationZone();
        zone.setLib("Cocina");
        zone.setOrdre(2);
        zone.setActif(1);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        zone.writeToParcel(parcel, 0);
        // The parcel is rewound to its start; otherwise reading would begin where writing ended.
        parcel.setDataPosition(0);
        AKPreparationZone read = AKPreparationZone.CREATOR.createFromParcel(parcel);
        assertEquals("Cocina", read.getLib());
        assertEquals(2, read.getOrdre());
        assertEquals(1, read.getActif());
    }

    /**
     * Depth-first in child order: a view is added if it is an EditText, and its children are
     * visited if it is a ViewGroup, so results keep screen order.
     */
    static void edits(View v, List<EditText> found) {
        if (v instanceof EditText) found.add((EditText) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) edits(((ViewGroup) v).getChildAt(i), found);
    }
}
