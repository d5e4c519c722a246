package fr.zalritia.airkitchen.tablet.vente;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.math.BigDecimal;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.zalritia.airkitchen.DemoProfile;
import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.panier.AKPanierOptionsManager;
import fr.zalritia.airkitchen.tablet.accueil.AccueilActivity;
import fr.zalritia.airkitchencore.AKVariablesConstantes;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.commons.activities.panier.OptionLine;
import fr.zalritia.commons.composantView.AnimationMarketingView;
import fr.zalritia.commons.graphics.componants.InputDeviseLockable;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;

import static fr.zalritia.airkitchen.DemoProfile.id;
import static fr.zalritia.airkitchen.DemoProfile.settle;
import static fr.zalritia.airkitchen.DemoProfile.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** From the home screen's "new sale" tile, two articles of the catalogue go into the basket and are stored; composing, editing lines, discounts, options, client and abandon (hidden without the licence, run from behind it) on the same screen; promotions and article effects stored in the database run as articles are added and removed. */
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
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT count(*) FROM ventes_contenu WHERE id_vente = " + DocHolder.getInstance().getCurrentDoc().getKeyValue()));
    }

    @After
    public void tearDown() throws Exception {
        DemoProfile.forget();
    }

    private static long insert(String table, String... colsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < colsAndValues.length; i += 2) values.put(colsAndValues[i], colsAndValues[i + 1]);
        return QueryExecutor.rawInsert(table, values);
    }

    private static String total(Activity vente) {
        return ((TextView) vente.findViewById(DemoProfile.id("vente_txt_montant_a_regler"))).getText().toString();
    }

    /** 10 % off a basket of 30 or more, given when the second article reaches it; an article added under it is stored and listed;
     *  the promotion is taken back when a removal breaks it, and the paid sale's stored lines make its total. */
    @Test
    public void promotionFollowsTheBasketAmount() throws Exception {
        Activity vente = DemoProfile.newSale();
        long am = insert("animations_marketing", "lib", "10 % desde 30", "actif", "1", "date_debut", "2000-01-01 00:00:00", "date_fin", "2100-01-01 00:00:00",
                "activation_mode", "auto", "activation_trigger", "article", "priorite", "1", "cumulable", "1");
        long groupe = insert("am_conditions_groupes", "id_am", String.valueOf(am));
        insert("am_conditions", "id_am_condition_groupe", String.valueOf(groupe), "params", "{\"amt_min\":\"30\",\"amt_max\":\"0\"}",
                "id_am_condition_type", String.valueOf(insert("am_conditions_types", "ref_am_condition_type", "MONTANT_PANIER_TTC")));
        long effets = insert("am_effets_groupes", "id_am", String.valueOf(am), "ordre", "1");
        insert("am_effets", "id_am_effet_groupe", String.valueOf(effets), "ordre", "1", "params", "{\"type\":\"pourcent\",\"valeur\":\"10\"}",
                "id_am_effet_type", String.valueOf(insert("am_effets_types", "ref_am_effet_type", "REMISE_GLOBALE", "actif", "1")));

        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Entrecot a la brasa");
        assertEquals("19,50 €", total(vente));
        DemoProfile.tap(vente, "Merluza a la romana");
        DemoProfile.settle(1000);
        assertEquals("31,05 €", total(vente));
        DemoProfile.tap(vente, "Entrantes");
        DemoProfile.tap(vente, "Ensalada mixta");
        assertEquals("37,80 €", total(vente));
        View panier = vente.findViewById(DemoProfile.id("vente_panier_list"));
        assertTrue(DemoProfile.withText(panier, "Ensalada mixta") != null);
        long idVente = DocHolder.getInstance().getCurrentDoc().getKeyValue();
        assertEquals("3", QueryExecutor.rawSelectValue("SELECT count(*) FROM ventes_contenu WHERE id_vente = " + idVente));

        // The basket line opens its actions when tapped; its bin removes it.
        View line = DemoProfile.withText(panier, "Merluza a la romana");
        while (!line.hasOnClickListeners()) line = (View) line.getParent();
        line.performClick();
        DemoProfile.settle(500);
        line = DemoProfile.withText(panier, "Merluza a la romana");
        while (line.getParent() != panier) line = (View) line.getParent();
        line.findViewById(DemoProfile.id("liste_option_objet_img_poubelle")).performClick();
        DemoProfile.settle(1500);
        assertEquals("27,00 €", total(vente));

        // Paid in cash, the sale's total is that of its stored lines.
        Activity enc = DemoProfile.payInCash(vente);
        settle(2500);
        assertEquals("validee 27 0.0", QueryExecutor.rawSelectValue("SELECT vente_statut || ' ' || montant_ttc || ' ' || (montant_ttc - (SELECT sum(montant_ttc)"
                + " FROM ventes_contenu c WHERE c.id_vente = v.id_vente)) FROM ventes v WHERE id_vente = " + idVente));
    }

    /** A coupon typed on the promotions' coupon view and validated gives the coupon's promotion: 10 % off the basket. */
    @Test
    public void typedCouponGivesItsPromotion() throws Exception {
        Activity vente = DemoProfile.newSale();
        insert("caracs", "lib", "Cupones", "ref_carac", "coupons_am", "usage", "vente", "actif", "1");
        long am = insert("animations_marketing", "lib", "Cupón 10 %", "actif", "1", "date_debut", "2000-01-01 00:00:00", "date_fin", "2100-01-01 00:00:00",
                "activation_mode", "auto", "activation_trigger", "saisie_coupon", "priorite", "1", "cumulable", "1");
        long groupe = insert("am_conditions_groupes", "id_am", String.valueOf(am));
        long condition = insert("am_conditions", "id_am_condition_groupe", String.valueOf(groupe), "params", "{}",
                "id_am_condition_type", String.valueOf(insert("am_conditions_types", "ref_am_condition_type", "COUPON")));
        insert("am_conditions_types_coupons", "id_am_condition", String.valueOf(condition), "code", "BIENVENIDA");
        long effets = insert("am_effets_groupes", "id_am", String.valueOf(am), "ordre", "1");
        insert("am_effets", "id_am_effet_groupe", String.valueOf(effets), "ordre", "1", "params", "{\"type\":\"pourcent\",\"valeur\":\"10\"}",
                "id_am_effet_type", String.valueOf(insert("am_effets_types", "ref_am_effet_type", "REMISE_GLOBALE", "actif", "1")));
        tap(vente, "Principales");
        tap(vente, "Entrecot a la brasa");
        tap(vente, "Merluza a la romana");

        View coupon = new AnimationMarketingView(vente, () -> { }).getScanTicketView();
        firstEditText(coupon).setText("BIENVENIDA");
        DemoProfile.withText(coupon, vente.getString(R.string.valider)).performClick();
        settle(1000);
        assertEquals(0, new BigDecimal("31.05").compareTo(DocHolder.getInstance().getCurrentDoc().getMontantTTC()));
    }

    /** An article whose effect sets a default quantity of 3 goes into the basket three times over, and the effect is recorded on the sale. */
    @Test
    public void defaultQuantityEffectSetsTheQuantity() throws Exception {
        Activity vente = DemoProfile.newSale();
        long effet = insert("articles_effets", "lib", "Por tres", "effet_type", "default_quantity", "params", "{\"default_quantity\":\"3\"}", "actif", "1", "apply_for_all", "0");
        insert("articles_effets_associes", "id_article", QueryExecutor.rawSelectValue("SELECT id_article FROM articles WHERE lib = 'Merluza a la romana'"),
                "id_article_effet", String.valueOf(effet), "ordre", "1");
        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Entrecot a la brasa");
        DemoProfile.tap(vente, "Merluza a la romana");
        DemoProfile.settle(500);
        assertEquals("64,50 €", total(vente));
        assertEquals("applied", QueryExecutor.rawSelectValue("SELECT statut FROM vente_effets WHERE id_article_effet = " + effet));
    }

    /** An effect set for every article (not linked to one) also sets the quantity, and is recorded on the sale. */
    @Test
    public void effectForEveryArticleIsRecorded() throws Exception {
        Activity vente = DemoProfile.newSale();
        long effet = insert("articles_effets", "lib", "Por tres", "effet_type", "default_quantity", "params", "{\"default_quantity\":\"3\"}", "actif", "1", "apply_for_all", "1");
        DemoProfile.tap(vente, "Principales");
        DemoProfile.tap(vente, "Entrecot a la brasa");
        DemoProfile.tap(vente, "Merluza a la romana");
        DemoProfile.settle(500);
        assertEquals("103,50 €", total(vente));
        assertEquals("applied", QueryExecutor.rawSelectValue("SELECT statut FROM vente_effets WHERE id_article_effet = " + effet));
    }

    /** Sale screen with Entrecot (19,50) and Merluza (15,00) in the basket. */
    static Activity twoArticles() throws Exception {
        Activity vente = DemoProfile.newSale();
        tap(vente, "Principales");
        tap(vente, "Entrecot a la brasa");
        tap(vente, "Merluza a la romana");
        return vente;
    }

    /** An article with variants asks for its variant; the chosen one goes into the basket at its own price, "+" counting by the piece. */
    @Test
    public void variantArticleAsksForItsVariant() throws Exception {
        Activity vente = DemoProfile.newSale();
        tap(vente, "Bebidas");
        tap(vente, "Zumo natural");
        Dialog popup = ShadowDialog.getLatestDialog();
        ViewGroup caracs = popup.findViewById(id("popup_carac_personnalisation_container"));
        ((Spinner) ((ViewGroup) caracs.getChildAt(0)).getChildAt(1)).setSelection(2);
        settle(300);
        assertEquals("Zumo de piña", ((TextView) popup.findViewById(id("popup_add_declinaison_libelle"))).getText().toString());
        ViewGroup qte = popup.findViewById(id("popup_add_declinaison_less_or_more"));
        qte.getChildAt(2).performClick();
        assertEquals("2", ((TextView) qte.getChildAt(1)).getText().toString());
        popup.findViewById(id("popup_add_declinaison_validate")).performClick();
        settle(800);
        assertEquals("8,00 €", total(vente));
        assertEquals("Zumo de piña 2", QueryExecutor.rawSelectValue("SELECT lib || ' ' || qte FROM ventes_contenu WHERE id_vente = " + DocHolder.getInstance().getCurrentDoc().getKeyValue()));
    }

    /** The catalogue's free-amount tile asks for the amount first (none is refused), then adds the priced line. */
    @Test
    public void freeAmountTileAsksForTheAmount() throws Exception {
        Activity vente = DemoProfile.newSale();
        tap(vente, "Favoris");
        tap(vente, vente.getString(R.string.encaissement_libre_vente));
        Activity popup = DemoProfile.next(vente);
        popup.findViewById(id("modif_line_btn_valider")).performClick();
        settle(300);
        assertEquals(popup.getString(R.string.montant_invalide), ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(id("modif_line_edt_pu"))).setText("12,40");
        ((EditText) popup.findViewById(id("modif_line_edt_qte"))).setText("2");
        popup.findViewById(id("modif_line_btn_valider")).performClick();
        settle(800);
        assertTrue(popup.isFinishing());
        String montant = QueryExecutor.rawSelectValue("SELECT montant_ttc FROM ventes WHERE id_vente = " + DocHolder.getInstance().getCurrentDoc().getKeyValue());
        assertEquals(0, new java.math.BigDecimal("24.80").compareTo(new java.math.BigDecimal(montant)));
    }

    /** A simple menu goes into the basket at its price with its default components under it. */
    @Test
    public void simpleMenuAddedWithItsComponents() throws Exception {
        Activity vente = DemoProfile.newSale();
        tap(vente, "Menús");
        tap(vente, "Menú del día");
        assertEquals("14,00 €", total(vente));
        long idVente = DocHolder.getInstance().getCurrentDoc().getKeyValue();
        assertEquals("Gazpacho,Tarta de queso", QueryExecutor.rawSelectValue("SELECT group_concat(c.lib) FROM ventes_contenu c JOIN ventes_contenu m"
                + " ON c.parent_id_vente_contenu = m.id_vente_contenu WHERE m.lib = 'Menú del día' AND c.id_vente = " + idVente));
    }

    /** An article with sale options opens their popup first; the line is added with the option typed. */
    @Test
    public void articleWithOptionsAsksForThem() throws Exception {
        Activity vente = DemoProfile.newSale();
        tap(vente, "Bebidas");
        tap(vente, "Caña de cerveza");
        Activity options = DemoProfile.next(vente);
        firstEditText(options.getWindow().getDecorView()).setText("Con limón");
        tap(options, options.getString(R.string.valider));
        assertTrue(options.isFinishing());
        String caracs = QueryExecutor.rawSelectValue("SELECT caracs FROM ventes_contenu WHERE lib = 'Caña de cerveza' AND id_vente = " + DocHolder.getInstance().getCurrentDoc().getKeyValue());
        assertTrue(caracs, caracs.contains("Con limón"));
    }

    private static EditText firstEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText found = firstEditText(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** With menu identification on (basket preferences), checkout finds the menu made by two basket articles and creates it on validation. */
    @Test
    public void menuFoundInTheBasketAtCheckout() throws Exception {
        Activity vente = DemoProfile.newSale();
        MappingManager.getInstance().setVariableValue(AKVariablesInstances.IDENTIFICATION_MENUS, AKVariablesConstantes.MENU_IDENTIFICATION_VALUES.manuelle.name());
        menuOfGazpachoAndTartaCreatedAtCheckout(vente);
    }

    /** A menu whose second bloc also takes the first bloc's article: each bloc takes its own basket line at checkout. */
    @Test
    public void menuWithAnArticleInTwoBlocsFoundAtCheckout() throws Exception {
        Activity vente = DemoProfile.newSale();
        MappingManager.getInstance().setVariableValue(AKVariablesInstances.IDENTIFICATION_MENUS, AKVariablesConstantes.MENU_IDENTIFICATION_VALUES.manuelle.name());
        insert("articles_compositions_listes_articles", "id_article", "3", "id_article_composition_bloc", "2", "id_article_composition_regle", "1");
        menuOfGazpachoAndTartaCreatedAtCheckout(vente);
    }

    private static void menuOfGazpachoAndTartaCreatedAtCheckout(Activity vente) throws Exception {
        tap(vente, "Entrantes");
        tap(vente, "Gazpacho");
        tap(vente, "Postres");
        tap(vente, "Tarta de queso");
        vente.findViewById(id("activity_vente_encaisser")).performClick();
        settle(1000);
        ShadowDialog.getLatestDialog().findViewById(id("identification_menu_validate")).performClick();
        settle(1000);
        long idVente = DocHolder.getInstance().getCurrentDoc().getKeyValue();
        assertEquals("Gazpacho,Tarta de queso", QueryExecutor.rawSelectValue("SELECT group_concat(c.lib) FROM ventes_contenu c JOIN ventes_contenu m"
                + " ON c.parent_id_vente_contenu = m.id_vente_contenu WHERE m.lib = 'Menú del día' AND c.id_vente = " + idVente));
    }

    /** A basket line's quantity is changed from its spinner, the total and the stored line follow (deleting runs in promotionFollowsTheBasketAmount); an info line is added. */
    @Test
    public void quantityChangeUpdatesTheTotal() throws Exception {
        Activity vente = twoArticles();
        RecyclerView lignes = vente.findViewById(id("vente_panier_list"));
        lignes.getChildAt(0).findViewById(id("line_content")).performClick();
        settle(500);
        ((Spinner) lignes.getChildAt(0).findViewById(id("liste_option_objet_spinner_qte"))).setSelection(2);
        settle(800);
        assertEquals("73,50 €", total(vente));
        assertEquals("3", QueryExecutor.rawSelectValue("SELECT qte FROM ventes_contenu WHERE lib = 'Entrecot a la brasa' AND id_vente = " + DocHolder.getInstance().getCurrentDoc().getKeyValue()));
        // Options: an information line joins the basket, the total stays.
        vente.findViewById(id("panier_options_layout")).performClick();
        settle(500);
        tap(vente, vente.getString(R.string.add_info_line));
        Dialog saisie = ShadowDialog.getLatestDialog();
        ((EditText) saisie.findViewById(id("popup_input"))).setText("Sin sal");
        saisie.findViewById(id("button")).performClick();
        settle(800);
        assertTrue(DemoProfile.withText(lignes, "Sin sal") != null);
        assertEquals("73,50 €", total(vente));
    }

    /** A line discount lowers the total; a global discount outside the code's bounds (5-20 %) is refused, 10 % adds a discount row and lowers the total. */
    @Test
    public void globalDiscountWithinTheCodeBounds() throws Exception {
        Activity vente = twoArticles();
        // The line's discount action: 20 % off the Entrecot.
        RecyclerView lignes = vente.findViewById(id("vente_panier_list"));
        lignes.getChildAt(0).findViewById(id("line_content")).performClick();
        settle(500);
        lignes.getChildAt(0).findViewById(id("liste_option_objet_add_remise")).performClick();
        settle(500);
        ((InputDeviseLockable) vente.findViewById(id("add_remise_code_value"))).setValue("20");
        vente.findViewById(id("add_remise_code_appliquer")).performClick();
        settle(800);
        assertEquals("30,60 €", total(vente));
        vente.findViewById(id("panier_options_layout")).performClick();
        settle(500);
        tap(vente, vente.getString(R.string.remise_globale));
        InputDeviseLockable valeur = vente.findViewById(id("add_remise_code_value"));
        valeur.setValue("30");
        vente.findViewById(id("add_remise_code_appliquer")).performClick();
        settle(300);
        assertEquals(vente.getString(R.string.remise_valeur_invalide), ShadowToast.getTextOfLatestToast());
        valeur.setValue("10");
        vente.findViewById(id("add_remise_code_appliquer")).performClick();
        settle(800);
        assertEquals("-3,06 €", ((TextView) vente.findViewById(id("remise_total"))).getText().toString());
        assertEquals("27,54 €", total(vente));
    }

    /** Switching to take-away re-prices the basket with the take-away price list, and back; the prices of the lines are shown on demand; the licensed price-list option stays hidden. */
    @Test
    public void takeAwayReprices() throws Exception {
        Activity vente = DemoProfile.newSale();
        tap(vente, "Bebidas");
        tap(vente, "Refresco");
        assertEquals("2,50 €", total(vente));
        vente.findViewById(id("vente_emporter")).performClick();
        settle(500);
        assertEquals("2,00 €", total(vente));
        vente.findViewById(id("vente_sur_place")).performClick();
        settle(500);
        assertEquals("2,50 €", total(vente));
        // Options: the basket lines' prices are hidden; "show prices" flips the flag and the line shows its price.
        vente.findViewById(id("panier_options_layout")).performClick();
        settle(500);
        tap(vente, vente.getString(R.string.afficher_les_tarifs));
        assertTrue(vente.findViewById(id("line_price")).isShown());
        assertEquals("2,50", ((TextView) vente.findViewById(id("line_price"))).getText().toString());
        // The price list option is licensed ("tarif.multi_tarifs"), refused here: the Options list has no price-list spinner.
        vente.findViewById(id("panier_options_layout")).performClick();
        settle(500);
        assertNull(vente.findViewById(id("layout_liste_options")).findViewById(id("spinner")));
    }

    /** The line edit popup's price list: the take-away list picked there and validated re-prices the line at that list's price. */
    @Test
    public void priceListPickedInTheLineEditReprices() throws Exception {
        Activity vente = DemoProfile.newSale();
        tap(vente, "Bebidas");
        tap(vente, "Refresco");
        RecyclerView lignes = vente.findViewById(id("vente_panier_list"));
        lignes.getChildAt(0).findViewById(id("line_content")).performClick();
        settle(500);
        lignes.getChildAt(0).findViewById(id("liste_option_objet_img_edit")).performClick();
        Activity popup = DemoProfile.next(vente);
        ((Spinner) popup.findViewById(id("modif_line_spinner_tarif"))).setSelection(1);
        popup.findViewById(id("modif_line_btn_valider")).performClick();
        settle(800);
        String montant = QueryExecutor.rawSelectValue("SELECT montant_ttc FROM ventes WHERE id_vente = " + DocHolder.getInstance().getCurrentDoc().getKeyValue());
        assertEquals(0, new java.math.BigDecimal("2.00").compareTo(new java.math.BigDecimal(montant)));
    }

    /** The same menu twice in the basket, a drink between them: editing the second one replaces that one only, the first keeps its components. */
    @Test
    public void editingTheSecondOfTwoSameMenusKeepsTheFirst() throws Exception {
        Activity vente = DemoProfile.newSale();
        tap(vente, "Menús");
        tap(vente, "Menú del día");
        String premier = QueryExecutor.rawSelectValue("SELECT id_vente_contenu FROM ventes_contenu WHERE lib = 'Menú del día'");
        tap(vente, "Bebidas");
        tap(vente, "Refresco");
        tap(vente, "Menús");
        tap(vente, "Menú del día");
        // The first section now also offers the salad.
        insert("articles_compositions_listes_articles", "id_article", "1", "id_article_composition_bloc", "1", "id_article_composition_regle", "1");
        RecyclerView lignes = vente.findViewById(id("vente_panier_list"));
        View second = null;
        for (int i = 0, n = 0; i < lignes.getChildCount() && second == null; i++) {
            if (DemoProfile.withText(lignes.getChildAt(i), "1 x Menú del día") != null && ++n == 2) second = lignes.getChildAt(i);
        }
        second.findViewById(id("line_content")).performClick();
        settle(500);
        second.findViewById(id("liste_option_objet_img_chef")).performClick();
        Activity edition = DemoProfile.next(vente);
        tap(edition, "Ensalada mixta");
        tap(edition, "Tarta de queso");
        edition.findViewById(id("menu_edition_btn_valider")).performClick();
        settle(800);
        assertEquals("Gazpacho,Tarta de queso", QueryExecutor.rawSelectValue("SELECT group_concat(lib) FROM ventes_contenu WHERE parent_id_vente_contenu = " + premier));
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT count(*) FROM ventes_contenu WHERE lib = 'Menú del día'"));
    }

    /** The client selection panel may be refreshed before it is first shown; that does nothing. */
    @Test
    public void clientPanelRefreshedBeforeItIsShown() throws Exception {
        Activity vente = DemoProfile.newSale();
        new SelectionClientRefreshFragment(vente, (ViewGroup) vente.findViewById(android.R.id.content), data -> {}).refresh();
    }

    /** A client picked in the directory drawer names the ticket and is stored on the sale; it can be taken off again. */
    @Test
    public void clientFromTheDirectoryNamesTheTicket() throws Exception {
        Activity vente = twoArticles();
        vente.findViewById(id("txt_nom_client")).performClick();
        settle(1500);
        // The drawer stays closed under Robolectric (no animation frames), so its row is clicked where it is.
        View ligne = (View) vente.findViewById(id("selection_client_txt_nom")).getParent();
        ligne.performClick();
        settle(800);
        assertEquals("Ana Martínez", ((TextView) vente.findViewById(id("txt_nom_client"))).getText().toString());
        tap(vente, "Paella valenciana"); // the sale is saved with its next line
        assertEquals("1", QueryExecutor.rawSelectValue("SELECT id_client FROM ventes WHERE id_vente = " + DocHolder.getInstance().getCurrentDoc().getKeyValue()));
        // The client is taken off the sale from the same drawer.
        vente.findViewById(id("txt_nom_client")).performClick();
        settle(1000);
        vente.findViewById(id("vente_detail_retirer_client")).performClick();
        settle(800);
        assertEquals(vente.getString(R.string.select_client), ((TextView) vente.findViewById(id("txt_nom_client"))).getText().toString());
        assertEquals(null, DocHolder.getInstance().getCurrentDoc().getClient());
    }

    /** A client created in the drawer (Pablo Ruiz) is stored under his full name, names the ticket and the sale, and is found by part of it. */
    @Test
    public void clientCreatedInTheDrawerNamesTheTicket() throws Exception {
        Activity vente = twoArticles();
        vente.findViewById(id("txt_nom_client")).performClick();
        settle(1000);
        vente.findViewById(id("selection_client_fragment_ajouter_contact")).performClick();
        settle(800);
        ((EditText) vente.findViewById(id("creation_client_fragment_edt_prenom"))).setText("Pablo");
        ((EditText) vente.findViewById(id("creation_client_fragment_edt_nom"))).setText("Ruiz");
        ((EditText) vente.findViewById(id("creation_client_fragment_edt_telephone"))).setText("600123456");
        vente.findViewById(id("creation_client_fragment_layout_btn_creer")).performClick();
        settle(1000);
        assertEquals("Ruiz Pablo", QueryExecutor.rawSelectValue("SELECT nom_complet FROM clients WHERE tel1 = '600123456'"));
        assertEquals("Ruiz Pablo", ((TextView) vente.findViewById(id("txt_nom_client"))).getText().toString());
        tap(vente, "Paella valenciana"); // the sale is saved with its next line
        assertEquals("Ruiz Pablo", QueryExecutor.rawSelectValue("SELECT nom_client FROM ventes WHERE id_vente = " + DocHolder.getInstance().getCurrentDoc().getKeyValue()));
        vente.findViewById(id("txt_nom_client")).performClick();
        settle(1000);
        ((EditText) vente.findViewById(id("selection_client_fragment_edt_nom"))).setText("ruiz");
        settle(1500);
        ViewGroup clients = vente.findViewById(id("selection_client_fragment_listView"));
        assertEquals(1, clients.getChildCount());
        assertEquals("Ruiz Pablo", ((TextView) clients.getChildAt(0).findViewById(id("selection_client_txt_nom"))).getText().toString());
    }

    /** Abandoning is licensed ("cdc.gestion_cdc_enregistrement"), refused here: the Options list of a sale has no abandon entry;
     *  the entry's own action asks for confirmation, then for a reason (two are active), cancels the sale and goes back home. */
    @Test
    public void abandonHiddenWithoutTheLicence() throws Exception {
        Activity vente = twoArticles();
        long idVente = DocHolder.getInstance().getCurrentDoc().getKeyValue();
        insert("ventes_motifs_abandon", "lib", "Cliente se va", "actif", "1");
        long erreur = insert("ventes_motifs_abandon", "lib", "Error de pedido", "actif", "1");
        vente.findViewById(id("panier_options_layout")).performClick();
        settle(500);
        View options = vente.findViewById(id("layout_liste_options"));
        assertTrue(DemoProfile.withText(options, vente.getString(R.string.remise_globale)) != null);
        assertNull(DemoProfile.withText(options, vente.getString(R.string.abandon_vente)));
        // The test begins behind the licence check (the licence is refused here): the hidden entry's own action runs as its row's click would.
        clickOption(vente, AKPanierOptionsManager.AKOptionAbandonVente.class);
        Dialog confirmation = ShadowDialog.getLatestDialog();
        confirmation.findViewById(id("button")).performClick();
        settle(800);
        Dialog motifs = ShadowDialog.getLatestDialog();
        ((Spinner) motifs.findViewById(id("spinner"))).setSelection(1);
        motifs.findViewById(id("button")).performClick();
        settle(800);
        assertTrue(DemoProfile.next(vente) instanceof AccueilActivity);
        assertEquals("annule", QueryExecutor.rawSelectValue("SELECT vente_statut FROM ventes WHERE id_vente = " + idVente));
        assertEquals(String.valueOf(erreur), QueryExecutor.rawSelectValue("SELECT id_vente_motif_abandon FROM ventes WHERE id_vente = " + idVente));
    }

    /** An article code typed in the catalogue's search bar, then enter (as a barcode reader ends it), adds that article once; an unknown code adds nothing. */
    @Test
    public void typedCodeAndEnterAddsThatArticleOnce() throws Exception {
        Activity vente = DemoProfile.newSale();
        EditText search = (EditText) ((ViewGroup) vente.findViewById(id("vente_elements_fragment_search_bar"))).getChildAt(0);
        for (String code : new String[]{"RES011", "RES999"}) {
            search.setText(code);
            search.onEditorAction(EditorInfo.IME_ACTION_DONE);
            settle(1500);
        }
        assertEquals("11|1", QueryExecutor.rawSelectValue("SELECT group_concat(id_article) || '|' || sum(qte) FROM ventes_contenu WHERE id_vente = " + DocHolder.getInstance().getCurrentDoc().getKeyValue()));
    }

    /** After a code and enter added its article, a search typed next only lists what it finds: "Gazpacho", its one match, is not added. */
    @Test
    public void searchTypedAfterACodeAddsNothing() throws Exception {
        Activity vente = DemoProfile.newSale();
        EditText search = (EditText) ((ViewGroup) vente.findViewById(id("vente_elements_fragment_search_bar"))).getChildAt(0);
        search.setText("RES011");
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);
        settle(1500);
        search.setText("Gazpacho");
        settle(1500);
        assertEquals("11|1", QueryExecutor.rawSelectValue("SELECT group_concat(id_article) || '|' || sum(qte) FROM ventes_contenu WHERE id_vente = " + DocHolder.getInstance().getCurrentDoc().getKeyValue()));
    }

    /** Clicks the row of the sale Options list's own entry of the given kind (built as the list builds it, even where the list hides it); returns the row. */
    public static View clickOption(Activity vente, Class<?> kind) throws Exception {
        java.lang.reflect.Field field = VenteActivity.class.getDeclaredField("fragmentOptions");
        field.setAccessible(true);
        Class<?> c = null;
        for (int i = 1; c == null || c.getSuperclass() != kind; i++) c = Class.forName(VenteOptionsFragment.class.getName() + "$" + i);
        java.lang.reflect.Constructor<?> make = c.getDeclaredConstructor(VenteOptionsFragment.class);
        make.setAccessible(true);
        View row = ((OptionLine) make.newInstance(field.get(vente))).getView(vente, (ViewGroup) vente.findViewById(id("layout_liste_options")));
        View label = row.findViewById(id("txt_label"));
        while (!label.hasOnClickListeners()) label = (View) label.getParent();
        label.performClick();
        settle(800);
        return row;
    }
}
