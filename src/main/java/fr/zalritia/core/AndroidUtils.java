/*
 * Groups platform helpers: finding which permissions are still missing and then either reporting
 * them or asking for them, reading the app version from CommonsCore, guessing an emulator from
 * build strings, and sleeping without losing an interrupt. Both requestPermissions variants rely
 * on missingPermissions.
 */
package fr.zalritia.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import fr.zalritia.core.utils.activity.ActivityRequestPermissions;

import java.util.ArrayList;
import java.util.List;

/**
 * Small platform helpers: permissions, version, device kind.
 */
public class AndroidUtils {

    /**
     * Permissions still to ask for: the external storage permissions have no effect from
     * Android 11 on (the app writes in its own folders), so they are not asked there.
     */
    private static List<String> missingPermissions(Context context, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            boolean storage = Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission);
            // VERSION_CODES.R is Android 11; below it, the storage permissions are checked like
            // any other.
            if (storage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                continue;
            }
            // Each permission is checked on its own, and the result keeps the order of the input.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }

    /**
     * True when all the permissions are granted; otherwise the calling screen explains and asks
     * for them (RCFirstActivity opens its permission screen).
     */
    public static boolean requestPermissions(String[] permissions, Activity activity) {
        // This only reports; nothing is requested here.
        return missingPermissions(activity, permissions).isEmpty();
    }

    /**
     * Runs the listener once the permissions are granted (at once when they already are).
     */
    public static void requestPermissions(Context context, ActivityRequestPermissions.OnPermissionsResult listener, String... permissions) {
        List<String> missing = missingPermissions(context, permissions);
        if (missing.isEmpty()) {
            // When everything is already granted, the listener runs synchronously, before this
            // method returns.
            listener.onPermissionsGranted();
        } else {
            // Only the missing permissions are asked for, not the full list given.
            ActivityRequestPermissions.request(context, listener, missing.toArray(new String[0]));
        }
    }

    public static String getAppVersionName() {
        return CommonsCore.getRoverCashVersionWithoutBuildNumber();
    }

    public static boolean isEmulator() {
        // This is a heuristic on build strings: any one match counts as an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for") || Build.PRODUCT.contains("sdk");
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
