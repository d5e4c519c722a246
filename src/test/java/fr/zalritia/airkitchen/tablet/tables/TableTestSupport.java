package fr.zalritia.airkitchen.tablet.tables;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fr.zalritia.airkitchen.AirKitchenPremiereActivity;
import fr.zalritia.commons.activities.login.LoginActivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Opens the "restaurante" demo as the demo screen does, then logs Carmen in through the login screen. */
final class TableTestSupport {

    /** Launcher -> "Essayer une démo" -> first demo -> login screen -> Carmen/1234; returns the screen after login. */
    static Activity openDemoAndLogin() throws Exception {
        reset();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity cur = follow(Robolectric.buildActivity(AirKitchenPremiereActivity.class, main).setup().get(), 20);
        cur.findViewById(id("launch_btn_demo")).performClick();
        cur = follow(cur, 20);
        View start = null;
        for (int i = 0; i < 300 && start == null; i++) {
            settle(50);
            start = find(cur.getWindow().getDecorView(), id("vignette_demo_start"));
            if (start == null) start = find(cur.getWindow().getDecorView(), id("vignette_demo_download"));
        }
        for (int i = 0; i < 100; i++) settle(50);
        start.performClick();
        for (int i = 0; i < 600 && !(cur instanceof LoginActivity); i++) cur = follow(cur, 1);
        assertTrue("login screen opened, got " + cur, cur instanceof LoginActivity);
        GridView grid = cur.findViewById(id("login_grid_vendeurs"));
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ((EditText) cur.findViewById(id("login_password"))).setText("1234");
        cur.findViewById(id("login_connect")).performClick();
        return follow(cur, 20);
    }

    /** Forgets the active profile and the profile list (static: they outlive a test's application). */
    static void reset() throws Exception {
        java.lang.reflect.Field instance = fr.zalritia.core.profile.ProfileHolder.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field cache = fr.zalritia.core.config.manager.RoverCashProfiles.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /** Opens each activity the current one starts, in turn. */
    static Activity follow(Activity cur, int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            settle(50);
            Intent next = nextStarted();
            if (next == null) next = shadowOf(cur).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            cur = Robolectric.buildActivity(c, next).setup().get();
        }
        return cur;
    }

    static View find(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    static void settle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        if (ms > 0) Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
