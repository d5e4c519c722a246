package fr.zalritia.airkitchen;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import fr.zalritia.airkitchen.activities.phone.AKPPaiementActivity;
import fr.zalritia.airkitchen.activities.phone.AKPRecuActivity;
import fr.zalritia.airkitchen.activities.phone.AKPhoneWaitingTickets;
import fr.zalritia.airkitchen.activities.phone.AKPhoneResearchActivity;
import fr.zalritia.airkitchen.activities.phone.PhoneTableActivity;
import fr.zalritia.airkitchen.activities.phone.login.AKLoginPortraitActivity;
import fr.zalritia.airkitchencore.AKDocHolder;
import fr.zalritia.airkitchencore.modele.article.AKArticle;
import fr.zalritia.commons.activities.MenuComponent;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.clientServeur.devices.TabletDeviceHolder;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.holder.VendeurHolder;

import static fr.zalritia.airkitchen.DemoProfile.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone home and the phone variants of login, sale and checkout (demo "restaurante", Carmen). The launcher forces tablet
 * mode (AirKitchenPremiereActivity), so after the demo login tablet mode is turned off as on a phone and the home
 * the app's bridge gives for a phone is opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES-w411dp-h891dp-port")
public class AKPhoneAccueilActivityTest {

    private static Boolean tablet;

    @After
    public void tearDown() throws Exception {
        DocHolder.getInstance().clearCurrentDoc();
        if (TabletDeviceHolder.getInstance().getDevice() != null) TabletDeviceHolder.getInstance().setDeviceType(TabletDevice.DeviceType.master);
        forget();
        if (tablet != null) tabMode().set(null, tablet);
    }

    private static Field tabMode() throws Exception {
        Field tabMode = CommonsCore.class.getDeclaredField("tabMode");
        tabMode.setAccessible(true);
        return tabMode;
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void phoneMode() throws Exception {
        phoneMode("restaurante", "Carmen");
    }

    private static void phoneMode(String demo, String vendeur) throws Exception {
        login(demo, vendeur, "1234");
        tablet = CommonsCore.isTabMode();
        tabMode().set(null, false);
    }

    /** Carmen logged in on the demo, tablet mode off: the phone home of the bridge. */
    private static Activity phoneHome() throws Exception {
        phoneMode();
        Class<? extends Activity> home = ActivityBridge.getInstance().getAccueilActivityClass().asSubclass(Activity.class);
        assertEquals(AKPhoneAccueilActivity.class, home);
        Activity phone = Robolectric.buildActivity(home).setup().get();
        settle(500);
        return phone;
    }

    private static String text(Activity a, String id) {
        return ((TextView) a.findViewById(id(id))).getText().toString();
    }

    /** Three pages; an article found by the search goes to the basket, the footer counts it; paid in cash, the receipt validates the sale. */
    @Test
    public void searchAddToBasketThenPayInCash() throws Exception {
        Activity phone = phoneHome();
        ViewPager pager = phone.findViewById(id("p_accueil_pager"));
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(phone.getString(R.string.panier_en_cours), text(phone, "p_header_title"));
        assertTrue(text(phone, "p_footer_text").endsWith(" 0"));
        pager.setCurrentItem(1);
        settle(200);
        assertEquals(phone.getString(R.string.catalog), text(phone, "p_header_title"));
        pager.setCurrentItem(2);

        EditText search = phone.findViewById(id("p_panier_search"));
        search.setText("Croquetas");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity research = next(phone);
        assertTrue(research instanceof AKPhoneResearchActivity);
        settle(1000);
        RecyclerView list = research.findViewById(id("p_research_list"));
        list.measure(0, 0);
        list.layout(0, 0, 400, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        settle(500);
        research.findViewById(id("p_footer")).performClick();
        shadowOf(phone).receiveResult(research.getIntent(), 2, null);
        settle(300);
        assertTrue(text(phone, "p_footer_text").endsWith(" 1"));

        phone.findViewById(id("p_panier_encaisser")).performClick();
        Activity pay = next(phone);
        assertTrue(pay instanceof AKPPaiementActivity);
        assertEquals("8,00 €", text(pay, "p_paiement_reste"));
        tap(pay, "Efectivo");
        Activity cash = next(pay);
        cash.findViewById(id("btn_encaisser")).performClick();
        settle(300);
        ShadowActivity popup = shadowOf(cash);
        shadowOf(pay).receiveResult(cash.getIntent(), popup.getResultCode(), popup.getResultIntent());
        settle(500);
        assertEquals("0,00 €", text(pay, "p_paiement_reste"));
        pay.findViewById(id("p_footer")).performClick();
        Activity recu = next(pay);
        assertTrue(recu instanceof AKPRecuActivity);
        assertEquals("8,00 €", text(recu, "p_recu_total"));
        recu.findViewById(id("p_footer")).performClick();
        settle(2500);
        assertTrue(recu.isFinishing());
        List<HashMap<String, Object>> ventes = QueryExecutor.rawSelect("SELECT vente_statut, montant_ttc FROM ventes");
        assertEquals(1, ventes.size());
        assertEquals("validee", ventes.get(0).get("vente_statut"));
    }

    /** The side menu of the phone shell, and "Carte et menus" turning the home to its catalogue page, which lists the demo's articles. */
    @Test
    public void drawerOfThePhoneShell() throws Exception {
        Activity phone = phoneHome();
        phone.findViewById(id("p_header_menu")).performClick();
        ListView menu = phone.findViewById(id("p_drawer_menu"));
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) labels.add(((MenuComponent) menu.getAdapter().getItem(i)).getLabel());
        assertEquals(phone.getString(R.string.leave_demo_mode), labels.get(labels.size() - 1));
        assertTrue(labels.contains(phone.getString(R.string.menu_conf)));
        int carte = labels.indexOf(phone.getString(R.string.carte_menus));
        menu.getAdapter().getView(carte, null, menu).performClick();
        settle(300);
        assertEquals(1, ((ViewPager) phone.findViewById(id("p_accueil_pager"))).getCurrentItem());
        assertEquals(phone.getString(R.string.catalog), text(phone, "p_header_title"));
        // The page lists the demo's articles (read on a loader thread, shown on the UI thread).
        settle(1500);
        RecyclerView articles = phone.findViewById(id("p_catalogue_liste_article"));
        assertTrue(articles.isShown());
        assertTrue("rows drawn", articles.getChildCount() > 0);
        assertEquals(QueryExecutor.rawSelectValue("SELECT count(*) FROM articles WHERE systeme = 0 AND statut_dispo != 0 AND statut_declinaison != 1"),
                String.valueOf(articles.getAdapter().getItemCount()));
    }

    /** On a phone: the bridge's login is the portrait one, a seller spinner and a password; a wrong one is refused, the right one opens the phone home. */
    @Test
    public void portraitLoginWithTheSellerSpinner() throws Exception {
        phoneMode();
        Class<? extends Activity> loginClass = ActivityBridge.getInstance().getLoginActivity().asSubclass(Activity.class);
        Activity login = Robolectric.buildActivity(loginClass).setup().get();
        settle(500);
        assertEquals(AKLoginPortraitActivity.class, login.getClass());
        Spinner sellers = login.findViewById(id("portable_vendeur_login"));
        assertEquals(2, sellers.getCount());
        for (int i = 0; i < sellers.getCount(); i++) if (sellers.getItemAtPosition(i).toString().contains("Javier")) sellers.setSelection(i);
        settle(200);
        EditText password = login.findViewById(id("portable_vendeur_password"));
        password.setText("1234");
        login.findViewById(id("portable_vendeur_connect")).performClick();
        settle(300);
        assertEquals(login.getString(R.string.invalid_pwd), String.valueOf(password.getError()));
        assertNull(shadowOf(login).peekNextStartedActivity());
        password.setText("5678");
        login.findViewById(id("portable_vendeur_connect")).performClick();
        settle(300);
        assertTrue(next(login) instanceof AKPhoneAccueilActivity);
        assertEquals("Javier", VendeurHolder.getInstance().getCurrent().getPseudo());
    }

    /** Pad: a tablet a master accepted as a pad (the role PadCommunicationDaemon.register keeps, see PadLinkTest) has the table plan as its home, with no way back; it seats table "1" and opens the phone home on its new order. */
    @Test
    public void padTablePlanOpensATable() throws Exception {
        phoneMode();
        TabletDeviceHolder.getInstance().setDeviceType(TabletDevice.DeviceType.pad);
        Class<?> home = ActivityBridge.getInstance().getAccueilActivityClass();
        assertEquals(PhoneTableActivity.class, home);
        Activity plan = Robolectric.buildActivity(home.asSubclass(Activity.class)).setup().get();
        settle(500);
        assertTrue(plan.findViewById(id("p_table_btn_menu")).isShown());
        assertFalse(plan.findViewById(id("layout_retour")).isShown());
        ViewGroup container = plan.findViewById(id("container_salle_view"));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            container.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 70, 70, 0)); // cell (3, 3): table "1" (zoom 4: 20 px a cell)
        }
        settle(500);
        Dialog covers = ShadowDialog.getLatestDialog();
        assertEquals("1", ((TextView) covers.findViewById(id("tables_popup_num_table"))).getText().toString());
        covers.findViewById(id("tables_popup_btn_valider")).performClick();
        settle(300);
        assertTrue(next(plan) instanceof AKPhoneAccueilActivity);
        assertEquals(String.valueOf(DocHolder.getInstance().getCurrentId()), QueryExecutor.rawSelectValue("SELECT id_commande FROM commandes WHERE id_table = 1"));
    }

    /** On demo "bar": the pad's plan shows the bar's tables, stool "B1" opens an order; the search finds "Jamón" typed without its accent. */
    @Test
    public void barPadOpensAStoolAndFindsJamonWithoutItsAccent() throws Exception {
        phoneMode("bar", "Lucía");
        TabletDeviceHolder.getInstance().setDeviceType(TabletDevice.DeviceType.pad);
        Class<? extends Activity> home = ActivityBridge.getInstance().getAccueilActivityClass().asSubclass(Activity.class);
        Activity plan = Robolectric.buildActivity(home).setup().get();
        settle(500);
        ViewGroup container = plan.findViewById(id("container_salle_view"));
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            container.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 70, 70, 0)); // cell (3, 3) of the "Barra" room
        }
        settle(500);
        Dialog covers = ShadowDialog.getLatestDialog();
        assertEquals("B1", ((TextView) covers.findViewById(id("tables_popup_num_table"))).getText().toString());
        covers.findViewById(id("tables_popup_btn_valider")).performClick();
        settle(300);
        Activity phone = next(plan);
        assertEquals(String.valueOf(DocHolder.getInstance().getCurrentId()), QueryExecutor.rawSelectValue("SELECT id_commande FROM commandes WHERE id_table = 1"));

        EditText search = phone.findViewById(id("p_panier_search"));
        search.setText("jamon");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Activity research = next(phone);
        settle(1000);
        RecyclerView list = research.findViewById(id("p_research_list"));
        assertEquals(2, list.getAdapter().getItemCount()); // "Jamón ibérico" and "Bocadillo de jamón"
    }

    /** Waiting tickets: an order put on hold (DocHolder.setWaiting, as the order board does when it starts another) lights the basket's waiting-ticket button; taken from the list, it is the basket's sale again and keeps its status. */
    @Test
    public void heldOrderIsTakenBackFromTheWaitingTickets() throws Exception {
        phoneMode();
        AKDocHolder.getInstance().setCurrentDocType(AKDocHolder.AKDocType.commande_emporter);
        DocHolder.getInstance().getNonNullCurrentDoc().addDocLineStdImpl(UIFront.getById(AKArticle.class,
                Long.parseLong(QueryExecutor.rawSelectValue("SELECT id_article FROM articles WHERE lib = 'Croquetas caseras'"))), null);
        DocHolder.getInstance().setWaiting();
        long held = DocHolder.getInstance().getCurrentId();
        DocHolder.getInstance().clearCurrentDoc();
        AKDocHolder.getInstance().setCurrentDocType(AKDocHolder.AKDocType.vente);

        Activity phone = Robolectric.buildActivity(AKPhoneAccueilActivity.class).setup().get();
        settle(500);
        assertTrue(text(phone, "p_footer_text").endsWith(" 0"));
        assertTrue(phone.findViewById(id("p_header_img_right")).isEnabled());
        phone.findViewById(id("p_header_img_right")).performClick();
        Activity tickets = next(phone);
        assertTrue(tickets instanceof AKPhoneWaitingTickets);
        ((android.view.View) tickets.findViewById(id("p_ticket_attente_lib")).getParent()).performClick();
        assertTrue(tickets.isFinishing());
        shadowOf(phone).receiveResult(tickets.getIntent(), Activity.RESULT_OK, null);
        settle(300);
        assertEquals(held, DocHolder.getInstance().getCurrentId());
        assertTrue(text(phone, "p_footer_text").endsWith(" 1"));
        assertEquals("enattente", QueryExecutor.rawSelectValue("SELECT commande_statut FROM commandes WHERE id_commande = " + held));
    }

    /** The phone article editor opened on an article taxed at the second tax (wine, IVA 21%) shows that tax and saves it again. */
    @Test
    public void articleEditionKeepsItsTax() throws Exception {
        phoneMode();
        AKArticle vin = UIFront.getById(AKArticle.class, 11L);
        android.content.Intent intent = new android.content.Intent().putExtra("article", vin);
        Activity edition = Robolectric.buildActivity(fr.zalritia.airkitchen.activities.phone.AKPEditOrCreateArticle.class, intent).setup().get();
        settle(300);
        tap(edition, edition.getString(R.string.enregistrer));
        assertTrue(edition.isFinishing());
        assertEquals("2", QueryExecutor.rawSelectValue("SELECT id_taxe FROM taxes_articles WHERE id_article = 11"));
    }
}
