/*
 * Reads and writes typed values in a private preference file, picking the typed accessor from the
 * runtime class of the default or the value. Integer, Long, Boolean and Float map to their typed
 * entries; anything else is stored as its toString. Writes commit synchronously.
 */
package fr.zalritia.tpe.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Préférences propres au module TPE (fichier "rc_tpe"). */
public class SharedPrefs {

    private static final String FILE = "rc_tpe";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static Object getPref(Context context, String key, Object defaultValue) {
        SharedPreferences p = prefs(context);
        // A missing key returns the default unchanged, even null. A stored entry must have the
        // same type as the default, since Android's typed getters throw ClassCastException on a
        // mismatch, for example a Long read with an Integer default.
        if (!p.contains(key)) return defaultValue;
        if (defaultValue instanceof Integer) return p.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Long) return p.getLong(key, (Long) defaultValue);
        if (defaultValue instanceof Boolean) return p.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Float) return p.getFloat(key, (Float) defaultValue);
        return p.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void savePref(Context context, String key, Object value) {
        SharedPreferences.Editor e = prefs(context).edit();
        // A null value removes the key, so a later getPref returns the caller's default.
        if (value == null) e.remove(key);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else e.putString(key, value.toString());
        e.commit();
    }
}
