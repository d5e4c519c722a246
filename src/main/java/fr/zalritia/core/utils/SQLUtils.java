/*
 * Writes values into SQL text as quoted literals. format builds the parenthesised list for an IN
 * clause from a collection or a JSON array.
 */
package fr.zalritia.core.utils;

import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;

/**
 * Écriture de valeurs dans du SQL.
 */
public class SQLUtils {

    public static String sqlEscapeString(String value) {
        // A null value becomes the quoted empty string ''.
        return DatabaseUtils.sqlEscapeString(value == null ? "" : value);
    }

    /** Liste pour un IN : (1, 2) pour des nombres, ('a', 'b') pour des textes ; () si vide. */
    public static String format(Collection<?> values) {
        StringBuilder sb = new StringBuilder("(");
        int i = 0;
        for (Object value : values) {
            if (i++ > 0) {
                sb.append(", ");
            }
            // Numbers are written bare; anything else is quoted, so a null element becomes 'null'.
            sb.append(value instanceof Number ? value.toString() : sqlEscapeString(String.valueOf(value)));
        }
        return sb.append(")").toString();
    }

    public static String format(JSONArray values) {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < values.length(); i++) {
            // opt returns JSONObject.NULL for JSON nulls, which then ends up quoted as 'null'.
            list.add(values.opt(i));
        }
        return format(list);
    }
}
