/*
 * Wraps the active database held by DatabaseMaster in static helpers. Reads run raw SQL and turn
 * each cursor row into a column-name map through readRow and readCell, or take the first column as
 * text, which the typed getters convert with GetterUtil. Errors met while reading rows are logged,
 * and the rows gathered so far are returned. Writes take an LMBCrud, which supplies its table,
 * key, content values and extra rows, then call its onSaved, onUpdated or onDeleted hook with the
 * outcome.
 */
package fr.zalritia.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBCrud;
import fr.zalritia.core.model.LMBEvent;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.extras.LMBExtraDelete;
import fr.zalritia.core.model.extras.LMBExtraInsert;
import fr.zalritia.core.model.extras.LMBExtraUpdate;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Accès SQL de bas niveau sur la base active (DatabaseMaster) : lectures brutes en maps ou en
 * valeurs, et écriture des objets LMBCrud (insertion, mise à jour, suppression avec leurs extras).
 */
public class QueryExecutor {

    // ------------------------------------------------------------------ lectures

    /** Valeur d'une cellule : Long, String (texte et réels), byte[] ou null selon son type SQLite. */
    static Object readCell(Cursor c, int i) {
        switch (c.getType(i)) {
            case Cursor.FIELD_TYPE_INTEGER:
                // Integers come back as Long, so ids read from a row must be compared as longs.
                return c.getLong(i);
            case Cursor.FIELD_TYPE_FLOAT:
                // amounts are read as text by the callers ((String) raw.get("montant_ttc"))
                return c.getString(i);
            case Cursor.FIELD_TYPE_BLOB:
                return c.getBlob(i);
            case Cursor.FIELD_TYPE_NULL:
                return null;
            default:
                return c.getString(i);
        }
    }

    /**
     * When two result columns share a name, as in some joins, the later one overwrites the earlier
     * in the map.
     */
    static HashMap<String, Object> readRow(Cursor c) {
        HashMap<String, Object> row = new HashMap<>();
        for (int i = 0; i < c.getColumnCount(); i++) {
            row.put(c.getColumnName(i), readCell(c, i));
        }
        return row;
    }

    private static Cursor query(SQLiteDatabase database, String sql) {
        // A null query gives no cursor, and the callers then return an empty list.
        if (sql == null) {
            return null;
        }
        Log_Dev.sql.d(QueryExecutor.class, "query", sql);
        return DatabaseMaster.getInstance().rawQuery(database, sql);
    }

    public static List<HashMap<String, Object>> rawSelect(String sql) {
        return rawSelect(null, sql);
    }

    public static List<HashMap<String, Object>> rawSelect(SQLiteDatabase database, String sql) {
        List<HashMap<String, Object>> rows = new ArrayList<>();
        Cursor c = query(database, sql);
        if (c != null) {
            try {
                // An error part way through keeps the rows already read. The finally block closes
                // the cursor either way.
                while (c.moveToNext()) {
                    rows.add(readRow(c));
                }
            } catch (Exception e) {
                Log_Dev.sql.e(QueryExecutor.class, "rawSelect", e.getMessage() + "\n" + sql);
            } finally {
                c.close();
            }
        }
        return rows;
    }

    /** Lignes du résultat ; les ? de sql prennent les valeurs args. */
    public static List<HashMap<String, Object>> rawSelect(String sql, String... args) {
        List<HashMap<String, Object>> rows = new ArrayList<>();
        Log_Dev.sql.d(QueryExecutor.class, "query", sql);
        // A call with sql alone resolves to rawSelect(String), so this overload is reached only
        // with at least one bound argument or an explicit array. It queries getDatabase directly,
        // and try-with-resources closes the cursor.
        try (Cursor c = DatabaseMaster.getInstance().getDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                rows.add(readRow(c));
            }
        } catch (Exception e) {
            Log_Dev.sql.e(QueryExecutor.class, "rawSelect", e.getMessage() + "\n" + sql);
        }
        return rows;
    }

    /** Lignes indexées par la valeur (en texte) de la colonne key. */
    public static HashMap<String, HashMap<String, Object>> rawSelectWithKey(String sql, String key) {
        HashMap<String, HashMap<String, Object>> result = new HashMap<>();
        for (HashMap<String, Object> row : rawSelect(sql)) {
            // Rows sharing a key value overwrite each other, so the last row returned for that key
            // is the one kept.
            result.put(GetterUtil.getString(row.get(key)), row);
        }
        return result;
    }

    /** Première ligne du résultat, ou null. */
    public static HashMap<String, Object> rawSelectOne(String sql) {
        List<HashMap<String, Object>> rows = rawSelect(sql);
        // All rows are read even though only the first is returned.
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static HashMap<String, Object> rawSelectById(String sql) {
        return rawSelectOne(sql);
    }

    /** Première colonne de la première ligne, en texte, ou null. */
    public static String rawSelectValue(String sql) {
        return rawSelectValue(null, sql);
    }

    public static String rawSelectValue(SQLiteDatabase database, String sql) {
        List<String> values = rawSelectValues(database, sql);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Première colonne de chaque ligne, en texte. */
    public static List<String> rawSelectValues(String sql) {
        return rawSelectValues(null, sql);
    }

    public static List<String> rawSelectValues(SQLiteDatabase database, String sql) {
        List<String> values = new ArrayList<>();
        Cursor c = query(database, sql);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    // Every cell is read as text, so an integer 42 comes back as "42".
                    values.add(c.getString(0));
                }
            } catch (Exception e) {
                Log_Dev.sql.e(QueryExecutor.class, "rawSelectValues", e.getMessage() + "\n" + sql);
            } finally {
                c.close();
            }
        }
        return values;
    }

    public static List<Long> rawSelectLongs(String sql) {
        List<Long> values = new ArrayList<>();
        for (String value : rawSelectValues(sql)) {
            // Null cells are skipped, so the list can be shorter than the number of rows.
            if (value != null) {
                values.add(GetterUtil.getLong(value));
            }
        }
        return values;
    }

    public static Long rawSelectLong(String sql) {
        return GetterUtil.getLong(rawSelectValue(sql));
    }

    public static int rawSelectInt(String sql) {
        return GetterUtil.getInt(rawSelectValue(sql));
    }

    public static float rawSelectFloat(String sql) {
        return GetterUtil.getFloat(rawSelectValue(sql));
    }

    public static BigDecimal rawSelectBigDecimal(String sql) {
        return GetterUtil.getBigDecimal(rawSelectValue(sql));
    }

    /** SUM(column) + fromClause (qui commence par FROM ...) ; 0 sans ligne. */
    public static double getSum(String column, String fromClause) {
        // The query is the column wrapped in SUM followed by the clause as given: column "montant"
        // and clause "FROM t" give "SELECT SUM(montant) FROM t".
        return GetterUtil.getBigDecimal(rawSelectValue("SELECT SUM(" + column + ") " + fromClause)).doubleValue();
    }

    public static float getMax(String column, String fromClause) {
        return GetterUtil.getFloat(rawSelectValue("SELECT MAX(" + column + ") " + fromClause));
    }

    public static long getCountOf(String table, String where) {
        return DatabaseMaster.getInstance().getCountOf(table, where);
    }

    public static long getCountOf(LMBCrud crud) {
        return getCountOf(crud.getSQLTable(), "");
    }

    public static long getCountOf(LMBCrud crud, String where) {
        return getCountOf(crud.getSQLTable(), where);
    }

    public static boolean tableHasColumn(String table, String column) {
        // SQLite's table_info returns one row per column with its name under "name". The match is
        // exact and case-sensitive.
        for (HashMap<String, Object> row : rawSelect("PRAGMA table_info(" + table + ")")) {
            if (StringUtils.equals(GetterUtil.getString(row.get("name")), column)) {
                return true;
            }
        }
        return false;
    }

    /** Exécute une requête SQL d'écriture (ou une sélection dont le résultat est ignoré). */
    public static boolean rawQuery(String sql) {
        // Leading spaces and case are ignored, so " select 1" counts as a select. A null query
        // becomes empty text and goes to execSQL.
        String start = StringUtils.upperCase(StringUtils.trimToEmpty(sql));
        if (start.startsWith("SELECT") || start.startsWith("PRAGMA")) {
            // A select always returns true here, since rawSelect only logs its errors.
            rawSelect(sql);
            return true;
        }
        return DatabaseMaster.getInstance().execSQL(sql);
    }

    public static Long rawInsert(String table, ContentValues values) {
        return DatabaseMaster.getInstance().insert(table, null, values);
    }

    // ------------------------------------------------------------------ écritures d'objets

    private static String whereKey(LMBCrud crud) {
        // The key value is concatenated unquoted, giving for example "id = 42".
        return crud.getKeyName() + " = " + crud.getKeyValue();
    }

    /** La ligne de l'objet existe-t-elle déjà (même clé) ? */
    public static boolean exists(LMBCrud crud) {
        // A missing key name or a key of zero or less counts as new without querying the table, so
        // doSaveOrUpdate inserts it.
        return crud.getKeyName() != null && crud.getKeyValue() > 0 && getCountOf(crud.getSQLTable(), whereKey(crud)) > 0;
    }

    public static long insert(LMBCrud crud) {
        return insert(crud, SQLiteDatabase.CONFLICT_NONE);
    }

    /** Insère la ligne et ses extras, donne la nouvelle clé à l'objet (onSaved). -1 en cas d'échec. */
    public static long insert(LMBCrud crud, int conflictAlgorithm) {
        ContentValues values = crud.getContentValues();
        if (values == null) {
            return -1;
        }
        // The conflict algorithm applies to the main row only. The extras below are inserted
        // without one, and their results are ignored.
        long id = DatabaseMaster.getInstance().insert(crud.getSQLTable(), null, values, conflictAlgorithm);
        // The new key is handed to the object before its extras are written. A failed insert skips
        // both onSaved and the extras.
        if (id > 0) {
            crud.onSaved(id);
            for (LMBExtraInsert extra : crud.getExtraInserts()) {
                DatabaseMaster.getInstance().insert(extra.table, null, extra.values);
            }
        }
        return id;
    }

    /**
     * Met à jour la ligne de l'objet (par sa clé) et ses extras. Avec send, l'événement UPDATE
     * part aussi vers le back-office.
     */
    public static int update(LMBMetaModel model, boolean send) {
        int result = update((LMBCrud) model);
        // The event is sent only when at least one row was updated.
        if (send && result > 0) {
            model.send(LMBEvent.Type.UPDATE);
        }
        return result;
    }

    public static int update(LMBCrud crud) {
        int result = 0;
        try {
            // If an extra fails, the error is logged and the remaining extras are skipped. result
            // keeps the main row count, and onUpdated still runs with it.
            result = DatabaseMaster.getInstance().update(crud.getSQLTable(), crud.getContentValues(), whereKey(crud));
            // The extra updates of one key are the rows that key now holds: its old rows go once,
            // then each is written, so several rows on one key keep their own values.
            List<String> replaced = new ArrayList<>();
            for (LMBExtraUpdate extra : crud.getExtraUpdates()) {
                // Example: two extras on table t, both with the clause "id = 7". The first deletes
                // t's rows for id 7 and inserts row A. The second finds its key already in
                // replaced and only inserts row B, so t ends with A and B for that id.
                if (!replaced.contains(extra.table + " " + extra.getWhereClause())) {
                    replaced.add(extra.table + " " + extra.getWhereClause());
                    DatabaseMaster.getInstance().delete(extra.table, extra.getWhereClause());
                }
                DatabaseMaster.getInstance().insert(extra.table, null, extra.values);
            }
        } catch (Exception e) {
            Log_Dev.sql.e(QueryExecutor.class, "update", e.getMessage());
        }
        crud.onUpdated(result > 0);
        return result;
    }

    /** Met à jour la ligne si elle existe, l'insère sinon. */
    public static long doSaveOrUpdate(LMBCrud crud) {
        if (exists(crud)) {
            return update(crud);
        }
        return insert(crud);
    }

    public static int delete(LMBCrud crud) {
        // The extra rows are deleted first, whatever the main delete then returns.
        for (LMBExtraDelete extra : crud.getExtraDeletes()) {
            DatabaseMaster.getInstance().delete(extra.table, extra.getWhereClause());
        }
        int result = DatabaseMaster.getInstance().delete(crud.getSQLTable(), whereKey(crud));
        // onDeleted runs only when the object's own row was actually removed.
        if (result > 0) {
            crud.onDeleted();
        }
        return result;
    }

    public static void bulkDelete(List<? extends LMBCrud> cruds) {
        for (LMBCrud crud : cruds) {
            // Each object is deleted by its own call, with its extras, and no shared transaction
            // is opened.
            delete(crud);
        }
    }

    /** Insère ou remplace chaque objet dans une seule transaction. */
    public static void bulkInsertOrUpdate(List<? extends LMBCrud> cruds) {
        // The list is copied into an ArrayList<LMBCrud> to match the generic type that
        // insertOrReplace expects.
        DatabaseMaster.getInstance().insertOrReplace(new ArrayList<LMBCrud>(cruds), new DatabaseMaster.InsertOrReplaceAllInterface<LMBCrud>() {
            @Override
            public ContentValues getContentValues(LMBCrud object) {
                return object.getContentValues();
            }

            @Override
            public void setKeyValue(LMBCrud object, Long key_value, boolean insert) {
                // The insert flag decides the hook: a new row hands its key to onSaved, while a
                // replaced row reports onUpdated with whether the key is positive.
                if (insert) {
                    object.onSaved(key_value);
                } else {
                    object.onUpdated(key_value > 0);
                }
            }

            @Override
            public String getTable(LMBCrud object) {
                return object.getSQLTable();
            }

            @Override
            public String getColumn(LMBCrud object) {
                return null;
            }
        });
    }
}
