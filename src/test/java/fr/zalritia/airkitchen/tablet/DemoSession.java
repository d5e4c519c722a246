package fr.zalritia.airkitchen.tablet;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import fr.zalritia.airkitchen.AirKitchenPremiereActivity;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.core.demoManager.DemoApkLoader;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.config.MappingManager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test set-up for the admin screens: opens a default demo as the demo screen does, then logs a seller in on the login screen. */
final class DemoSession {
    private DemoSession() {}

    static void idle(int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Forgets the active profile and the profile list (static, it outlives the test's application), so a later test starts the app afresh. */
    static void close() throws Exception {
        java.lang.reflect.Field instance = ProfileHolder.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        java.lang.reflect.Field cache = fr.zalritia.core.config.manager.RoverCashProfiles.class.getDeclaredField("cache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    /** Opens demo {@code ref} ("restaurante"/"bar") and logs {@code seller} in with {@code password}. */
    static void login(String ref, String seller, String password) throws Exception {
        // The launcher first, as at the app's start (init tasks: document holder...).
        Activity host = Robolectric.buildActivity(AirKitchenPremiereActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        for (int i = 0; i < 100 && DocHolder.getInstance() == null; i++) idle(50);
        DemoSystem demo = null;
        for (DemoSystem d : RCCommons.getDefaultDemos(host)) if (d.getRef().equals(ref)) demo = d;
        final DemoSystem[] loaded = new DemoSystem[1];
        new DemoApkLoader(host, demo, DemoApkLoader.LOADING_MODE.ARTICLE_IMAGE_LOADING, new DemoApkLoader.OnApkDatasLoadedListener() {
            public void onProgress(int downloaded, int total) {}
            public void onSuccess(DemoSystem sys) { loaded[0] = sys; }
            public void onFailed() {}
        }).load(false);
        idle(50);
        assertTrue("demo data copied", loaded[0] != null);
        final boolean[] done = new boolean[1];
        final DemoSystem chosen = loaded[0];
        RoverCashProfile.launchDemoProfile(host, chosen, new ProfileHolder.ProfileLoaderListener() {
            public void onPreExecute() {}
            public void onUpdateStarting() {}
            public void onDatabaseOpeningFailed(int errorCode) {}
            public void achivementPercent(int percent) {}
            public void onFatalOpeningFail() {}
            public void onSucced() {
                MappingManager.getInstance().clearMap();
                MappingManager.setValues(chosen.getRCVariables());
                done[0] = true;
            }
        });
        for (int i = 0; i < 600 && !done[0]; i++) idle(50);
        assertTrue("demo profile opened", done[0]);
        Activity login = Robolectric.buildActivity(LoginActivity.class, new Intent(host, LoginActivity.class)).setup().get();
        idle(200);
        GridView grid = login.findViewById(id("login_grid_vendeurs"));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            LMBVendeur v = (LMBVendeur) grid.getAdapter().getItem(i);
            if (String.valueOf(v).contains(seller) || String.valueOf(v.getNomComplet()).contains(seller)) {
                grid.performItemClick(null, i, i);
            }
        }
        ((EditText) login.findViewById(id("login_password"))).setText(password);
        login.findViewById(id("login_connect")).performClick();
        idle(300);
    }
}
