/*
 * Converts loosely typed values from maps, JSON objects and the model's getData into String,
 * BigDecimal, Long, Integer, Float, Boolean, Date, JSONObject and JSONArray. Every typed getter
 * has overloads for Map, JSONObject and LMBMetaModel that pass through a private get, and these
 * differ only in how a key is looked up. The conversion itself is done by the Object overload,
 * which returns its default for null, JSONObject.NULL or text it cannot parse. Several converters
 * reuse others: getLong and getFloat fall back on getBigDecimal, getInt on getLong, and
 * getBigInteger on getBigDecimal.
 */
package fr.zalritia.core.utils;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import fr.zalritia.core.model.LMBMetaModel;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions tolérantes des valeurs lues en base, dans les maps et les JSON.
 * Une valeur absente ou illisible donne la valeur par défaut (0, "", false, objet vide).
 */
public class GetterUtil {

    /**
     * Tried in this order with non-lenient parsing. SimpleDateFormat.parse(String) may stop before
     * the end of the text, so the longer patterns must come first; otherwise "yyyy-MM-dd" would
     * match a date-time and drop its time.
     */
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy HH:mm", "dd/MM/yyyy"};

    private static Object get(Map<?, ?> map, String key) {
        return map == null ? null : map.get(key);
    }

    private static Object get(JSONObject json, String key) {
        // JSONObject.isNull is true both for a missing key and for JSONObject.NULL, so both become
        // null.
        return json == null || key == null || json.isNull(key) ? null : json.opt(key);
    }

    public static <T> T defaultIfNull(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static Object getObject(Map<?, ?> map, String key) {
        return get(map, key);
    }

    public static Object getObject(JSONObject json, String key) {
        return get(json, key);
    }

    // ---------- String
    public static String getString(Object value) {
        return getString(value, "");
    }

    public static String getString(Object value, String defaultValue) {
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation: new BigDecimal("1E+3") gives "1000" and not
            // "1E+3".
            return ((BigDecimal) value).toPlainString();
        }
        return String.valueOf(value);
    }

    public static String getString(Map<?, ?> map, String key) {
        return getString(get(map, key));
    }

    public static String getString(Map<?, ?> map, String key, String defaultValue) {
        return getString(get(map, key), defaultValue);
    }

    public static String getString(JSONObject json, String key) {
        return getString(get(json, key));
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        return getString(get(json, key), defaultValue);
    }

    // ---------- BigDecimal
    public static BigDecimal getBigDecimal(Object value) {
        return getBigDecimal(value, BigDecimal.ZERO);
    }

    public static BigDecimal getBigDecimal(Object value, BigDecimal defaultValue) {
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        // Integral types go through valueOf and are exact. Other numbers go through toString, so
        // the Double 0.1 gives 0.1 and not its binary expansion.
        if (value instanceof Long || value instanceof Integer || value instanceof Short) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        // A comma becomes the decimal point and spaces are removed, so "1 234,5" gives 1234.5.
        String s = StringUtils.trimToEmpty(value.toString()).replace(',', '.').replace(" ", "");
        try {
            return new BigDecimal(s);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static BigDecimal getBigDecimal(Map<?, ?> map, String key) {
        return getBigDecimal(get(map, key));
    }

    public static BigDecimal getBigDecimal(Map<?, ?> map, String key, BigDecimal defaultValue) {
        return getBigDecimal(get(map, key), defaultValue);
    }

    public static BigDecimal getBigDecimal(JSONObject json, String key) {
        return getBigDecimal(get(json, key));
    }

    public static BigDecimal getBigDecimal(JSONObject json, String key, BigDecimal defaultValue) {
        return getBigDecimal(get(json, key), defaultValue);
    }

    public static BigInteger getBigInteger(Object value) {
        return getBigDecimal(value).toBigInteger();
    }

    // ---------- Long
    public static Long getLong(Object value) {
        return getLong(value, 0L);
    }

    public static Long getLong(Object value, Long defaultValue) {
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        if (value instanceof Number) {
            // longValue truncates toward zero: 12.9 gives 12.
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1L : 0L;
        }
        String s = value.toString().trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            // Text that Long.parseLong rejects, such as "12,7" or "1e3", is read as a BigDecimal
            // and truncated: 12 and 1000.
            BigDecimal bd = getBigDecimal(s, null);
            return bd == null ? defaultValue : Long.valueOf(bd.longValue());
        }
    }

    public static Long getLong(Map<?, ?> map, String key) {
        return getLong(get(map, key));
    }

    public static Long getLong(Map<?, ?> map, String key, Long defaultValue) {
        return getLong(get(map, key), defaultValue);
    }

    public static Long getLong(JSONObject json, String key) {
        return getLong(get(json, key));
    }

    public static Long getLong(JSONObject json, String key, Long defaultValue) {
        return getLong(get(json, key), defaultValue);
    }

    // ---------- Integer
    public static Integer getInt(Object value) {
        return getInt(value, 0);
    }

    public static Integer getInt(Object value, Integer defaultValue) {
        // Passing a null default lets "unreadable" be told apart from 0. The Long is then narrowed
        // with intValue.
        Long l = getLong(value, null);
        return l == null ? defaultValue : Integer.valueOf(l.intValue());
    }

    public static Integer getInt(Map<?, ?> map, String key) {
        return getInt(get(map, key));
    }

    public static Integer getInt(Map<?, ?> map, String key, Integer defaultValue) {
        return getInt(get(map, key), defaultValue);
    }

    public static Integer getInt(JSONObject json, String key) {
        return getInt(get(json, key));
    }

    public static Integer getInt(JSONObject json, String key, Integer defaultValue) {
        return getInt(get(json, key), defaultValue);
    }

    // ---------- Float
    public static Float getFloat(Object value) {
        return getFloat(value, 0f);
    }

    public static Float getFloat(Object value, Float defaultValue) {
        // Numbers are handled before the null test; null, JSONObject.NULL and text go through
        // getBigDecimal, whose null default maps back to defaultValue.
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        BigDecimal bd = getBigDecimal(value, null);
        return bd == null ? defaultValue : Float.valueOf(bd.floatValue());
    }

    public static Float getFloat(Map<?, ?> map, String key) {
        return getFloat(get(map, key));
    }

    public static Float getFloat(Map<?, ?> map, String key, float defaultValue) {
        return getFloat(get(map, key), defaultValue);
    }

    public static Float getFloat(JSONObject json, String key) {
        return getFloat(get(json, key));
    }

    public static Float getFloat(JSONObject json, String key, float defaultValue) {
        return getFloat(get(json, key), defaultValue);
    }

    // ---------- Boolean
    public static Boolean getBoolean(Object value) {
        return getBoolean(value, false);
    }

    public static Boolean getBoolean(Object value, Boolean defaultValue) {
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // intValue truncates first, so 0.5 counts as false.
            return ((Number) value).intValue() != 0;
        }
        String s = value.toString().trim();
        // Case-insensitive words, including the French "oui" and "non". A blank string is false,
        // and any other text returns defaultValue.
        if (s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("on") || s.equalsIgnoreCase("oui")) {
            return true;
        }
        if (s.equalsIgnoreCase("false") || s.equals("0") || s.equalsIgnoreCase("off") || s.equalsIgnoreCase("non") || s.isEmpty()) {
            return false;
        }
        return defaultValue;
    }

    public static Boolean getBoolean(Map<?, ?> map, String key) {
        return getBoolean(get(map, key));
    }

    public static Boolean getBoolean(Map<?, ?> map, String key, boolean defaultValue) {
        return getBoolean(get(map, key), defaultValue);
    }

    public static Boolean getBoolean(JSONObject json, String key) {
        return getBoolean(get(json, key));
    }

    public static Boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        return getBoolean(get(json, key), defaultValue);
    }

    // ---------- Date
    public static Date getDate(Object value) {
        return getDate(value, null);
    }

    public static Date getDate(Object value, Date defaultValue) {
        if (value == null || value == JSONObject.NULL) {
            return defaultValue;
        }
        if (value instanceof Date) {
            return (Date) value;
        }
        // A Long is taken as milliseconds since the epoch. An Integer is not, and falls through to
        // the text patterns.
        if (value instanceof Long) {
            return new Date((Long) value);
        }
        String s = value.toString().trim();
        for (String format : DATE_FORMATS) {
            try {
                // A new SimpleDateFormat on each try, since instances of that class keep state
                // while parsing.
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.FRANCE);
                sdf.setLenient(false);
                return sdf.parse(s);
            } catch (ParseException ignored) {
            }
        }
        return defaultValue;
    }

    public static Date getDate(Map<?, ?> map, String key) {
        return getDate(get(map, key));
    }

    public static Date getDate(JSONObject json, String key) {
        return getDate(get(json, key));
    }

    // ---------- JSON
    public static JSONObject getJson(Object value) {
        // A fresh empty JSONObject for each call, so callers can fill the result without sharing
        // it.
        return getJson(value, new JSONObject());
    }

    /**
     * Maps are copied into a new JSONObject. Text is parsed; blank or invalid JSON gives
     * defaultValue.
     */
    public static JSONObject getJson(Object value, JSONObject defaultValue) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        if (value == null || value == JSONObject.NULL || StringUtils.isBlank(value.toString())) {
            return defaultValue;
        }
        try {
            return new JSONObject(value.toString());
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONObject getJson(Map<?, ?> map, String key) {
        return getJson(get(map, key));
    }

    public static JSONObject getJson(JSONObject json, String key) {
        return getJson(get(json, key));
    }

    public static JSONObject getJson(JSONObject json, String key, JSONObject defaultValue) {
        return getJson(get(json, key), defaultValue);
    }

    public static JSONArray getJsonArray(Object value) {
        return getJsonArray(value, new JSONArray());
    }

    /**
     * The same rules as getJson, with Collection in place of Map and JSONArray text in place of
     * object text.
     */
    public static JSONArray getJsonArray(Object value, JSONArray defaultValue) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        if (value instanceof java.util.Collection) {
            return new JSONArray((java.util.Collection<?>) value);
        }
        if (value == null || value == JSONObject.NULL || StringUtils.isBlank(value.toString())) {
            return defaultValue;
        }
        try {
            return new JSONArray(value.toString());
        } catch (JSONException e) {
            return defaultValue;
        }
    }

    public static JSONArray getJsonArray(Map<?, ?> map, String key) {
        return getJsonArray(get(map, key));
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        return getJsonArray(get(json, key));
    }

    public static JSONArray getJsonArray(JSONObject json, String key, JSONArray defaultValue) {
        return getJsonArray(get(json, key), defaultValue);
    }

    // ---------- valeurs d'un modèle (colonne key)
    private static Object get(LMBMetaModel model, String key) {
        // Reads the value stored under key through getData; the typed overloads below apply the
        // usual defaults to it.
        return model == null ? null : model.getData(key);
    }

    public static String getString(LMBMetaModel model, String key) {
        return getString(get(model, key));
    }

    public static Long getLong(LMBMetaModel model, String key) {
        return getLong(get(model, key));
    }

    public static Integer getInt(LMBMetaModel model, String key) {
        return getInt(get(model, key));
    }

    public static BigDecimal getBigDecimal(LMBMetaModel model, String key) {
        return getBigDecimal(get(model, key));
    }

    public static Boolean getBoolean(LMBMetaModel model, String key) {
        return getBoolean(get(model, key));
    }

    public static JSONObject getJson(LMBMetaModel model, String key) {
        return getJson(get(model, key));
    }

    public static JSONArray getJsonArray(LMBMetaModel model, String key) {
        return getJsonArray(get(model, key));
    }
}
