/*
 * Static access to one stored Android context for string, color, bitmap and drawable resources,
 * shared preferences, the package version, network and free-space checks, and activity task
 * helpers. init must run first: the getters without a context argument, and those handed a null
 * context, use the stored context without checking it. Tablet mode and the application name are
 * plain static values the application sets; nothing here derives them.
 */
package fr.zalritia.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import fr.zalritia.core.config.manager.RoverCashProfiles;

import org.json.JSONArray;

/**
 * Process-wide access to the application context, resources, version and tablet/phone mode.
 * The application hands in its context at start (init).
 */
public class CommonsCore {

    private static final String PREFS_NAME = "rovercash_prefs";
    /** Below this free space (bytes) the disk counts as full. */
    private static final long DISK_FULL_LIMIT = 50L * 1024 * 1024;

    /**
     * Holds the application context rather than an activity, so no screen is kept alive through
     * it.
     */
    private static Context context;
    /**
     * One-way switch: setTabletMode only turns it on, and nothing turns it back off.
     */
    private static boolean tabMode = false;
    private static String applicationName;

    public static void init(Context applicationContext) {
        // Keeps the passed context itself only when getApplicationContext returns null.
        context = applicationContext.getApplicationContext() != null ? applicationContext.getApplicationContext() : applicationContext;
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static String getApplicationName() {
        return applicationName;
    }

    public static Context getContext() {
        return context;
    }

    public static String getPackageName() {
        return context.getPackageName();
    }

    public static boolean isTabMode() {
        return tabMode;
    }

    public static void setTabletMode() {
        tabMode = true;
    }

    public static String getResourceString(int resId) {
        return context.getResources().getString(resId);
    }

    public static String getResourceString(int resId, Object... formatArgs) {
        return context.getResources().getString(resId, formatArgs);
    }

    public static String getResourceString(String name) {
        return getResourceString(context, name);
    }

    /**
     * String resource of that name formatted with the arguments; empty when there is none.
     */
    public static String getResourceString(String name, Object... formatArgs) {
        return getResourceString(context, name, formatArgs);
    }

    public static String getResourceString(Context ctx, String name, Object... formatArgs) {
        String format = getResourceString(ctx, name);
        // Formats only when there is text and at least one argument. A resource holding "%d" asked
        // for with no arguments comes back raw, and a missing name yields "" rather than a format
        // error.
        return format.isEmpty() || formatArgs.length == 0 ? format : String.format(format, formatArgs);
    }

    public static String getResourceString(Context ctx, int resId) {
        return (ctx != null ? ctx : context).getResources().getString(resId);
    }

    public static String getResourceString(Context ctx, int resId, Object... formatArgs) {
        return (ctx != null ? ctx : context).getResources().getString(resId, formatArgs);
    }

    /**
     * String resource of that name (characters a resource name cannot hold become "_", so
     * "devises.lib.EUR" is looked up as "devises_lib_EUR"); empty when there is none, which
     * callers test to fall back on their own text.
     */
    public static String getResourceString(Context ctx, String name) {
        Context c = ctx != null ? ctx : context;
        // getIdentifier returns 0 for an unknown name, which maps to the empty result below.
        int id = c.getResources().getIdentifier(name.replaceAll("[^A-Za-z0-9_]", "_"), "string", c.getPackageName());
        return id == 0 ? "" : c.getResources().getString(id);
    }

    public static int getResourceColor(Context ctx, int colorRes) {
        return ContextCompat.getColor(ctx != null ? ctx : context, colorRes);
    }

    public static Bitmap getResourceBitmap(Context ctx, int drawableRes) {
        return BitmapFactory.decodeResource((ctx != null ? ctx : context).getResources(), drawableRes);
    }

    /**
     * Id of the drawable of that name in the app package, 0 when there is none.
     */
    public static int getResourceDrawable(Context ctx, String name) {
        Context c = ctx != null ? ctx : context;
        return c.getResources().getIdentifier(name, "drawable", c.getPackageName());
    }

    public static Drawable getDrawableColored(Context ctx, int drawableRes, int colorRes) {
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource. SRC_IN keeps the icon's shape and replaces its
        // colors. ctx is used as given here, without the stored-context fallback.
        Drawable drawable = ContextCompat.getDrawable(ctx, drawableRes).mutate();
        drawable.setColorFilter(getResourceColor(ctx, colorRes), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static SharedPreferences getSharedPreferences() {
        // Every call opens the same named file; MODE_PRIVATE keeps it to this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores profiles given as a JSON array (the old preference format) in the profiles list.
     */
    public static void saveProfiles(JSONArray profiles) {
        RoverCashProfiles.saveProfiles(profiles);
    }

    public static String getRoverCashVersionWithoutBuildNumber() {
        PackageInfo info = getPackageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static String getRoverCashVersion() {
        PackageInfo info = getPackageInfo();
        if (info == null) {
            return "";
        }
        // Example: version name 2.4 with version code 57 gives "2.4 (57)".
        return info.versionName + " (" + info.versionCode + ")";
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Any failure, such as the package not being found, gives null; both version getters
            // turn that into "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) (ctx != null ? ctx : context).getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean diskIsFull(Context ctx) {
        StatFs stat = new StatFs((ctx != null ? ctx : context).getFilesDir().getPath());
        // The limit is 50 MiB, that is 52,428,800 bytes, measured on the volume of the app's
        // internal files directory.
        return stat.getAvailableBytes() < DISK_FULL_LIMIT;
    }

    /**
     * Flags that open an activity on a new task and close every other screen.
     */
    public static int getFullClosingFlags() {
        // CLEAR_TASK only takes effect together with NEW_TASK; CLEAR_TOP also drops screens above
        // an existing instance of the target.
        return Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
    }

    /**
     * True when the launcher activity is started again over an already running task: the
     * activity is finished and the running screens stay.
     */
    public static boolean isLaunchedApp(Activity activity) {
        Intent intent = activity.getIntent();
        // Only a launcher MAIN intent on an activity that is not the task root qualifies; any
        // other start returns false and leaves the activity running.
        if (!activity.isTaskRoot() && intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && Intent.ACTION_MAIN.equals(intent.getAction())) {
            activity.finish();
            return true;
        }
        return false;
    }

    /**
     * Keeps the screen on while the activity is shown.
     */
    public static void keedAlive(Activity activity) {
        // The flag holds only while this activity's window is shown.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Starts the app again from its launcher activity on a cleared task.
     */
    public static void restartApp(Context ctx) {
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        // When the package has no launch intent, nothing is started and the caller's screen stays.
        if (intent == null) {
            return;
        }
        intent.addFlags(getFullClosingFlags());
        ctx.startActivity(intent);
        // Only an Activity can be finished; any other context just starts the cleared task.
        if (ctx instanceof Activity) {
            ((Activity) ctx).finish();
        }
    }

    public static void closeApp(Activity activity) {
        // Finishes this activity and every activity below it in the task that shares its affinity.
        activity.finishAffinity();
    }
}
