/*
 * Static helpers that the Robolectric screen tests share. They drive the app as a user would:
 * clicks, typed text, views found by id name or by shown text. settle advances the main looper
 * while real time passes, so background tasks can finish. next turns an intent that a screen has
 * started into the built activity. The higher-level steps (login, link, newSale, payInCash) chain
 * these helpers. forget clears static state that outlives a test's application, and each test's
 * tearDown calls it.
 */
package fr.zalritia.airkitchen;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test set-up shared by the screen tests: a demo profile opened as the demo screen does, a seller logged in. */
public final class DemoProfile {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private DemoProfile() {}

    /**
     * Resolves an id by its resource name. getIdentifier returns 0 for an unknown name, and no
     * view is then found.
     */
    public static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Idles the main looper for a while (the profile and the screens load on background tasks). */
    public static void settle(long ms) throws InterruptedException {
        // The loop runs at least once. Each round moves the looper clock 20 ms ahead and sleeps 20
        // ms of real time for background threads. settle(500) makes about 25 rounds, and a last
        // idle then runs whatever is due now.
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen the given one has just started, or null. */
    public static Activity next(Activity from) throws Exception {
        // The application's queue is read first, then the activity's own. getNextStartedActivity
        // consumes the intent, so each started screen is opened once.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) next = shadowOf(from).getNextStartedActivity();
        // Returns null when nothing was started, or when the intent names no component.
        if (next == null || next.getComponent() == null) return null;
        Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The activity is built with the started intent so that it receives the intent's extras.
        Activity a = Robolectric.buildActivity(c, next).setup().get();
        settle(500);
        return a;
    }

    /** Opens the demo from the launch screen as a user does and logs the seller in on the login screen; returns the home screen. */
    public static Activity login(String demo, String vendeur, String password) throws Exception {
        Activity cur = Robolectric.buildActivity(AirKitchenPremiereActivity.class).setup().get();
        settle(300);
        // The loading screen's init tasks may take a while: wait until it moves on.
        Activity first = null;
        // Waits up to 100 rounds of 50 ms, about 5 s, for the loading screen to start something.
        // next returns right away while nothing has started.
        for (int i = 0; i < 100 && (first = next(cur)) == null; i++) settle(50);
        if (first != null) cur = first;
        // Follows any chain of screens that open one another until none starts another.
        for (Activity n; (n = next(cur)) != null; ) cur = n;
        Activity login = cur;
        // An earlier test of the run left its profile active: the launcher then opens the login directly.
        if (cur.findViewById(id("launch_btn_demo")) != null) {
            cur.findViewById(id("launch_btn_demo")).performClick();
            cur = next(cur);
            settle(3000);
            // The demo tile is found by its displayed name, from the string resource demo_name_
            // plus the demo key, for example demo_name_restaurante.
            View start = withText(cur.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(
                    RuntimeEnvironment.getApplication().getResources().getIdentifier("demo_name_" + demo, "string", RuntimeEnvironment.getApplication().getPackageName())));
            View tile = (View) start.getParent();
            View go = tile.findViewById(id("vignette_demo_start"));
            (go.isShown() ? go : tile.findViewById(id("vignette_demo_download"))).performClick();
            login = null;
            for (int i = 0; i < 300 && login == null; i++) {
                settle(50);
                login = next(cur);
            }
        }
        for (Activity n; (n = next(login)) != null; ) login = n;
        GridView vendeurs = login.findViewById(id("login_grid_vendeurs"));
        // Clicks every seller whose text contains the name. If several match, the last click wins.
        for (int i = 0; i < vendeurs.getCount(); i++) {
            if (vendeurs.getItemAtPosition(i).toString().contains(vendeur)) {
                vendeurs.performItemClick(vendeurs.getChildAt(i), i, i);
            }
        }
        ((EditText) login.findViewById(id("login_password"))).setText(password);
        login.findViewById(id("login_connect")).performClick();
        // Returns null if no screen starts within about 100 rounds of 50 ms.
        Activity home = null;
        for (int i = 0; i < 100 && home == null; i++) {
            settle(50);
            home = next(login);
        }
        return home;
    }

    /** From the launcher, links the till to the back office at url with its code as a user does; returns the login screen. */
    public static Activity link(String url, String code) throws Exception {
        Activity cur = Robolectric.buildActivity(AirKitchenPremiereActivity.class).setup().get();
        settle(300);
        // Follows started screens until one shows the synchronisation button, settling 50 ms
        // whenever nothing new has opened.
        for (int i = 0; i < 100 && cur.findViewById(id("launch_btn_synchro")) == null; i++) {
            Activity n = next(cur);
            if (n != null) cur = n; else settle(50);
        }
        cur.findViewById(id("launch_btn_synchro")).performClick();
        // The latest dialog is the code popup that the synchronisation button has just opened.
        android.app.Dialog popup = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(id("popup_input"))).setText(code);
        popup.findViewById(id("button")).performClick();
        cur = next(cur);
        ((EditText) cur.findViewById(id("synchro_edt_url"))).setText(url);
        cur.findViewById(id("synchro_btn_valider")).performClick();
        Activity login = null;
        // Waits up to about 15 s for the link to reach the login. Returns null if it never does.
        for (int i = 0; i < 300 && login == null; i++) {
            settle(50);
            login = next(cur);
        }
        return login;
    }

    /** Forgets the active profile and the profile list (static: they outlive a test's application), so a later test starts afresh. */
    public static void forget() throws Exception {
        // ProfileHolder's INSTANCE and RoverCashProfiles' cache are static fields, set to null by
        // reflection.
        java.lang.reflect.Field instance = fr.zalritia.core.profile.ProfileHolder.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field cache = fr.zalritia.core.config.manager.RoverCashProfiles.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(null, null);
        // Table locks are kept in a static map that outlives a test's application; the demo tables' uuids are the same in every test.
        java.lang.reflect.Field locks = fr.zalritia.core.clientServeur.LockedObject.class.getDeclaredField("LOCKS");
        locks.setAccessible(true);
        ((java.util.Map<?, ?>) locks.get(null)).clear();
        // So is the client last opened in the directory: the next directory would show its card.
        fr.zalritia.core.model.clients.ClientUtils.storeClient(null);
        // And the order board's last mode (take-away): a board opened without one would keep it.
        java.lang.reflect.Field mode = fr.zalritia.airkitchen.tablet.commandes.CommandeActivity.class.getDeclaredField("modeEmporter");
        mode.setAccessible(true);
        mode.set(null, false);
    }

    /** The first visible view under root whose text is the given one. */
    public static View withText(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree. The search goes depth first and
        // returns the first match in child order.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Taps the view showing the given text (or the nearest ancestor that takes taps), then idles. */
    public static void tap(Activity activity, String text) throws InterruptedException {
        View v = withText(activity.getWindow().getDecorView(), text);
        assertTrue("no view shows " + text, v != null);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        settle(1000);
    }

    /** Opens the drawer menu of a tablet screen, taps the entry with the given string resource name and returns the screen it opens. */
    public static Activity menu(Activity screen, String entry) throws Exception {
        screen.findViewById(id("button_menu")).performClick();
        settle(200);
        // entry is a string resource name. Its text is matched against each row that the adapter
        // builds.
        String lib = screen.getString(screen.getResources().getIdentifier(entry, "string", screen.getPackageName()));
        android.widget.ListView menu = screen.findViewById(id("tablet_menu"));
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (withText(row, lib) != null) {
                row.performClick();
                settle(500);
                return next(screen);
            }
        }
        // No row shows the label, so the test fails with the label in the message.
        throw new AssertionError("no menu entry " + lib);
    }

    /** A sale of one of each named demo article, paid in cash and validated, as checkout leaves it (the till screens read such sales). */
    public static fr.zalritia.airkitchencore.modele.vente.AKVente cashSale(String... articles) {
        fr.zalritia.airkitchencore.modele.vente.AKVente vente = new fr.zalritia.airkitchencore.modele.vente.AKVente();
        for (String lib : articles) {
            String idArticle = fr.zalritia.core.database.QueryExecutor.rawSelectValue("SELECT id_article FROM articles WHERE lib = '" + lib + "'");
            // Each named article is added with quantity one.
            vente.addDocLineStdImpl(fr.zalritia.core.database.UIFront.getById(fr.zalritia.airkitchencore.modele.article.AKArticle.class, Long.parseLong(idArticle)), java.math.BigDecimal.ONE, null);
        }
        // Prices are updated before the payment, so getMontantTTC is the full total. Cash of
        // exactly that amount then settles the sale before validate and the save.
        vente.updatePrices();
        long especes = fr.zalritia.core.model.payment.ReglementType.getEspeceEntrantID();
        vente.getReglements().addReglement(new fr.zalritia.core.model.payment.reglements.ReglementEspeces(
                fr.zalritia.core.model.payment.ReglementMode.getFirstOfType(especes), vente.getMontantTTC()));
        vente.validate();
        vente.doSaveOrUpdate();
        return vente;
    }

    /** Taps "Encaisser" on the sale screen, pays the balance in cash at checkout and hands the cash popup's result back; returns the checkout screen. */
    public static Activity payInCash(Activity vente) throws Exception {
        tap(vente, "Encaisser");
        Activity enc = next(vente);
        tap(enc, "Efectivo");
        Activity cash = next(enc);
        cash.findViewById(id("btn_encaisser")).performClick();
        settle(500);
        // Hands the cash popup's result back to the checkout screen, which has no other way to
        // learn the payment.
        shadowOf(enc).receiveResult(cash.getIntent(), shadowOf(cash).getResultCode(), shadowOf(cash).getResultIntent());
        return enc;
    }

    /** Carmen on demo "restaurante" taps the home screen's "new sale" tile; returns the sale screen. */
    public static Activity newSale() throws Exception {
        // Logs Carmen in with 1234, then taps the tile that shows the new_vente string.
        Activity home = login("restaurante", "Carmen", "1234");
        tap(home, RuntimeEnvironment.getApplication().getString(R.string.new_vente));
        return next(home);
    }
}
