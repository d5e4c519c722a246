/*
 * Static helpers used across the module: blank checks, debug and resource lookups through
 * CommonsCore's context, named threads, lookups of paired Bluetooth and attached USB devices,
 * string joining, and a JSON layer that does not throw. The JSON helpers log parse or put failures
 * through Log_Dev and fall back to empty objects, empty arrays, empty strings or zero. Callers can
 * therefore chain lookups on missing or malformed data without null checks.
 */
package fr.zalritia.tpe.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.tpe.utils.logging.Log_Dev;

/**
 * Outils communs du module TPE : JSON tolérant, threads nommés, Bluetooth / USB, chaînes.
 */
public class Utils {

    public static final SimpleDateFormat dateAndTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);
    public static final SimpleDateFormat dateAndTimeMillisFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.FRANCE);

    public static boolean isBlank(CharSequence s) {
        // Whitespace-only text counts as blank: "  " gives true.
        return s == null || s.toString().trim().isEmpty();
    }

    public static boolean isDebug() {
        Context context = CommonsCore.getContext();
        // Returns false when there is no context; otherwise it reads the application's debuggable
        // flag.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getString(int resId) {
        return getString(CommonsCore.getContext(), resId);
    }

    public static String getString(Context context, int resId) {
        // A null context yields an empty string instead of throwing.
        return context == null ? "" : context.getString(resId);
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static String logStackTrace() {
        StringBuilder sb = new StringBuilder();
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // Starts at index 3 to drop the innermost frames, which include getStackTrace and this
        // method. Each remaining frame goes on its own line, prefixed like a Java stack trace.
        for (int i = 3; i < trace.length; i++) {
            sb.append("\n\tat ").append(trace[i]);
        }
        return sb.toString();
    }

    public static boolean appInstalledOnDevice(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is the only path to false.
            CommonsCore.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static class StringUtils {
        public static String join(String separator, Object... values) {
            StringBuilder sb = new StringBuilder();
            // Null values are appended as "null": join(", ", 1, null) gives "1, null".
            for (int i = 0; i < values.length; i++) {
                if (i > 0) sb.append(separator);
                sb.append(values[i]);
            }
            return sb.toString();
        }

        public static String join(String separator, Iterable<?> values) {
            StringBuilder sb = new StringBuilder();
            for (Object o : values) {
                if (sb.length() > 0) sb.append(separator);
                sb.append(o);
            }
            return sb.toString();
        }
    }

    public static class ThreadUtils {
        public static Thread createAndStart(Class<?> owner, String name, Runnable runnable) {
            // The thread is named after the owner's simple name plus the given name, so
            // (Utils.class, "scan") gives "Utils.scan". It is started before it is returned.
            Thread thread = new Thread(runnable, owner.getSimpleName() + "." + name);
            thread.start();
            return thread;
        }
    }

    public static class BluetoothUtils {
        public static boolean isEnabled() {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            return adapter != null && adapter.isEnabled();
        }

        @SuppressWarnings("MissingPermission")
        public static List<BluetoothDevice> getPairedDevices() {
            List<BluetoothDevice> devices = new ArrayList<>();
            // When Bluetooth is off or absent, the result is an empty list, never null; otherwise
            // it is a new list holding the bonded set.
            if (isEnabled()) {
                devices.addAll(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
            }
            return devices;
        }

        @SuppressWarnings("MissingPermission")
        public static BluetoothDevice getPairedDeviceByName(String name) {
            for (BluetoothDevice device : getPairedDevices()) {
                // Exact, case-sensitive match on the device name. The first match wins, and a null
                // name finds nothing.
                if (name != null && name.equals(device.getName())) {
                    return device;
                }
            }
            return null;
        }
    }

    public static class USBUtils {
        public static List<UsbDevice> getPairedDevices() {
            UsbManager manager = (UsbManager) CommonsCore.getContext().getSystemService(Context.USB_SERVICE);
            return manager == null ? new ArrayList<UsbDevice>() : new ArrayList<>(manager.getDeviceList().values());
        }

        public static UsbDevice getPairedDeviceByAddress(String address) {
            for (UsbDevice device : getPairedDevices()) {
                // The address is compared with the system device name exactly, and the first
                // attached device that matches is returned.
                if (device.getDeviceName().equals(address)) {
                    return device;
                }
            }
            return null;
        }
    }

    /** Accès JSON sans exception : les erreurs sont journalisées et une valeur par défaut est rendue. */
    public static class JSONUtils {

        public static JSONObject getJSONObject(String json) {
            // Blank text gives an empty object without logging; only malformed non-blank text is
            // logged.
            if (isBlank(json)) return new JSONObject();
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                Log_Dev.e(JSONUtils.class, "getJSONObject", e.getMessage());
                return new JSONObject();
            }
        }

        public static JSONObject getJSONObject(JSONObject json, String key) {
            JSONObject o = json == null ? null : json.optJSONObject(key);
            // Also accepts an object stored as JSON text: for {"a":"{\"b\":1}"} with key a, the
            // string is parsed and {"b":1} is returned. Missing, null or non-object values end as
            // an empty object, never null.
            if (o == null && json != null && json.opt(key) instanceof String) {
                return getJSONObject(json.optString(key));
            }
            return o == null ? new JSONObject() : o;
        }

        public static JSONObject getJSONObject(JSONArray array, int index) {
            JSONObject o = array == null ? null : array.optJSONObject(index);
            return o == null ? new JSONObject() : o;
        }

        public static JSONArray getJSONArray(String json) {
            if (isBlank(json)) return new JSONArray();
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                Log_Dev.e(JSONUtils.class, "getJSONArray", e.getMessage());
                return new JSONArray();
            }
        }

        public static JSONArray getJSONArray(JSONObject json, String key) {
            JSONArray a = json == null ? null : json.optJSONArray(key);
            // Same fallback for arrays: a value holding JSON array text is parsed, and anything
            // else that is not an array becomes an empty array.
            if (a == null && json != null && json.opt(key) instanceof String) {
                return getJSONArray(json.optString(key));
            }
            return a == null ? new JSONArray() : a;
        }

        public static JSONArray getJSONArray(JSONArray array, int index) {
            JSONArray a = array == null ? null : array.optJSONArray(index);
            return a == null ? new JSONArray() : a;
        }

        public static String getString(JSONObject json, String key) {
            return getString(json, key, "");
        }

        public static String getString(JSONObject json, String key, String defaultValue) {
            // A key holding JSON null returns the default instead of a "null" string. Other values
            // are converted to text, so 12 becomes "12".
            if (json == null || !json.has(key) || json.isNull(key)) return defaultValue;
            return json.optString(key, defaultValue);
        }

        public static String getString(JSONArray array, int index) {
            return array == null || array.isNull(index) ? "" : array.optString(index, "");
        }

        public static int getInt(JSONObject json, String key) {
            return getInt(json, key, 0);
        }

        public static int getInt(JSONObject json, String key, int defaultValue) {
            // A missing or non-numeric value gives the default; numeric strings such as "42" are
            // coerced by optInt.
            return json == null ? defaultValue : json.optInt(key, defaultValue);
        }

        public static long getLong(JSONObject json, String key) {
            return json == null ? 0 : json.optLong(key, 0);
        }

        public static long getLong(JSONArray array, int index) {
            return array == null ? 0 : array.optLong(index, 0);
        }

        public static Object get(JSONObject json, String key) {
            return json == null ? null : json.opt(key);
        }

        /** Cherche une clé à toute profondeur (objets et tableaux imbriqués). */
        public static Object search(Object json, String key) {
            if (json instanceof JSONObject) {
                JSONObject o = (JSONObject) json;
                if (o.has(key)) return o.opt(key);
                Iterator<String> keys = o.keys();
                while (keys.hasNext()) {
                    Object found = search(o.opt(keys.next()), key);
                    if (found != null) return found;
                }
            } else if (json instanceof JSONArray) {
                JSONArray a = (JSONArray) json;
                for (int i = 0; i < a.length(); i++) {
                    Object found = search(a.opt(i), key);
                    if (found != null) return found;
                }
            } else if (json instanceof String && ((String) json).trim().startsWith("{")) {
                return search(getJSONObject((String) json), key);
            }
            return null;
        }

        public static JSONArray copy(JSONArray array) {
            // Deep copy by serialising and reparsing, so later edits to either side do not affect
            // the other; null gives an empty container.
            return array == null ? new JSONArray() : getJSONArray(array.toString());
        }

        public static JSONObject copy(JSONObject json) {
            return json == null ? new JSONObject() : getJSONObject(json.toString());
        }

        public static void put(JSONObject json, String key, Object value) {
            try {
                // Null is stored as JSONObject.NULL so the key stays present. A rejected value,
                // such as a NaN number, is logged instead of thrown.
                json.put(key, value == null ? JSONObject.NULL : value);
            } catch (JSONException e) {
                Log_Dev.e(JSONUtils.class, "put", e.getMessage());
            }
        }

        public static void put(JSONArray array, Object value) {
            array.put(value);
        }

        public static void put(JSONArray array, int index, Object value) {
            try {
                // A negative index fails and is logged; an index past the end pads the array with
                // nulls.
                array.put(index, value);
            } catch (JSONException e) {
                Log_Dev.e(JSONUtils.class, "put", e.getMessage());
            }
        }
    }
}
