/*
 * Reports device memory and battery readings and formats byte counts for display. Memory figures
 * come from ActivityManager.MemoryInfo. Battery figures come from the sticky
 * ACTION_BATTERY_CHANGED broadcast. Every method needs a Context, and none of them keeps any state
 * between calls.
 */
package fr.zalritia.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.Locale;

/**
 * Informations sur l'appareil (mémoire, batterie) pour les rapports de performance.
 */
public class InfosDeviceUtils {

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** Mémoire vive totale, en octets. */
    public static long getTotalRAM(Context context) {
        return memoryInfo(context).totalMem;
    }

    public static int getPercentUsedRam(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        // Multiplying by 100 before dividing keeps precision in long arithmetic: 4 GiB total with
        // 1 GiB available gives 75.
        return info.totalMem == 0 ? 0 : (int) (100 * (info.totalMem - info.availMem) / info.totalMem);
    }

    private static Intent batteryStatus(Context context) {
        // A null receiver registers nothing and just returns the last sticky battery intent, or
        // null.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public static int getPercentBatterieLevel(Context context) {
        Intent status = batteryStatus(context);
        if (status == null) {
            return -1;
        }
        int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Scaled to a percentage: level 45 out of scale 50 gives 90. -1 means the reading is
        // unavailable.
        return level < 0 || scale <= 0 ? -1 : 100 * level / scale;
    }

    public static boolean isBatterieCharging(Context context) {
        Intent status = batteryStatus(context);
        int state = status == null ? -1 : status.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // A full battery is also reported as charging.
        return state == BatteryManager.BATTERY_STATUS_CHARGING || state == BatteryManager.BATTERY_STATUS_FULL;
    }

    /** Taille lisible : 1536 → "1.5 Ko". */
    public static String bytesToHuman(long bytes) {
        String[] units = {"o", "Ko", "Mo", "Go", "To"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Under 1024 the exact count is returned, e.g. "512 o". Locale.FRANCE uses a decimal
        // comma, so 1536 gives "1,5 Ko". Values of 1024 To or more stay in To.
        return unit == 0 ? bytes + " o" : String.format(Locale.FRANCE, "%.1f %s", value, units[unit]);
    }
}
