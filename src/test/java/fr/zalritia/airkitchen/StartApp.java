/*
 * Boots the app the way a device launcher does and saves a picture of the screen it lands on. It
 * resolves the manifest's launcher activity, then follows every activity that each new screen
 * starts. It can then open a second activity named by a system property. Finally it prints the
 * class of the last screen and draws its root view into a PNG file, at the path given by
 * start.png.
 */
package fr.zalritia.airkitchen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (scripts/start.sh): boots the app under Robolectric as a device does — the
 * Application from the manifest, then the launcher's intent — follows the screens it opens until it
 * settles, prints that activity's name and writes a PNG of the screen. With -Dstart.activity=NAME,
 * that activity is opened the same way after the start. Not a test: surefire runs it only by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A Spanish-locale tablet in landscape: the default demos are declared for the es_ES locale.
@Config(qualifiers = "es-rES-w1280dp-h800dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The launcher query is limited to the app's own package.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) fail("no launcher activity in the manifest");
        // When several activities match, the first one is used.
        String launcher = launchers.get(0).activityInfo.name;
        Activity current = open(launcher, main);
        String other = System.getProperty("start.activity", "");
        if (!other.isEmpty()) {
            // A name that contains a dot is taken as a full class name. Otherwise it is looked up
            // among the manifest's activities.
            String name = other.contains(".") ? other : findActivity(other);
            current = open(name, new Intent());
        }
        System.out.println("SCREEN: " + current.getClass().getName());
        File png = new File(System.getProperty("start.png", "target/screen.png")).getAbsoluteFile();
        View root = current.getWindow().getDecorView().getRootView();
        // Falls back to 1280×800, the size in the config qualifiers, when the root view has not
        // been laid out.
        int w = root.getWidth() > 0 ? root.getWidth() : 1280, h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG: " + png);
    }

    /** Opens the named activity, then each one it starts in turn, until none is started. */
    private Activity open(String name, Intent intent) throws Exception {
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            // fail throws, so the return is never reached. It only satisfies the compiler.
            fail(name + " is not compiled yet (see the excludes in pom.xml)");
            return null;
        }
        Activity activity = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        // Follows at most 20 started screens, so screens that keep starting each other still end
        // the loop.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            System.out.println("opened: " + activity.getClass().getName() + " -> " + next.getComponent().getClassName());
            Class<? extends Activity> nextCls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(nextCls, next).setup().get();
        }
        return activity;
    }

    private static String findActivity(String simpleName) throws Exception {
        for (android.content.pm.ActivityInfo info : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
            // Matching on "." finds a top-level class, and "$" a nested one. The first manifest
            // entry that matches wins.
            if (info.name.endsWith("." + simpleName) || info.name.endsWith("$" + simpleName)) return info.name;
        }
        fail("no activity named " + simpleName + " in the manifest");
        return null;
    }
}
