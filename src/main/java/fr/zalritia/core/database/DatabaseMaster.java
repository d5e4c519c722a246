/*
 * Routes reads and writes for one shared SQLiteDatabase through a lazily created singleton:
 * inserts, updates, deletes, raw SQL, queries, counts and CSV bulk loads. Most operations lock the
 * instance, take a fresh number from a static request counter, and open a transaction. They count
 * the call in Monitor and time it with SqlMonitor, then mark success and end the transaction in a
 * finally block. setActiveDatabase must be called first; while the database is null, these methods
 * skip SQL and return -1, 0, false, null or zero-filled arrays. The CSV load drops non-unique
 * indexes, streams rows through a compiled statement, reports progress to LMBSynchronisator and
 * recreates the indexes, all inside one transaction.
 */
package fr.zalritia.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.opencsv.CSVReader;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.connecteurs.esb2.state.LMBSynchronisator;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueModeUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBCrud;
import fr.zalritia.core.utils.SQLUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Cette classe centralise tous les accès en écritures à la base de données (activeDatabase)
 */
public class DatabaseMaster {

    /**
     * Key passed to Monitor.increment, so the database calls in this class add to one shared
     * counter rather than one per table or operation.
     */
    public final static String MONITOR_DATABASE = "monitor_database";

    /**
     * Created on first call to getInstance; the private constructor leaves that method as the only
     * way to obtain an instance.
     */
    private static DatabaseMaster SINGLETON;

    /**
     * Set only through setActiveDatabase and may be null; read through getDatabase, which logs
     * each access made while it is null.
     */
    private SQLiteDatabase activeDatabase;

    /**
     * Static request counter starting at 1: each transactional method reads it and increments it
     * while holding the instance lock, so two concurrent calls never get the same number.
     */
    private static long ID_REQUETE = 1;
    /**
     * Progress batch size for the CSV loaders: each time the running line count reaches a multiple
     * of this value, one log line is written and this many rows are reported to LMBSynchronisator.
     */
    private int STEP = 10000;

    /**
     * Synchronized on the class, so two threads racing on the first call cannot both see null and
     * create two instances.
     */
    synchronized public static DatabaseMaster getInstance() {
        if (SINGLETON == null)
            SINGLETON = new DatabaseMaster();
        return SINGLETON;
    }

    private DatabaseMaster() {

    }

    /**
     * Accepts null to detach the database; write-ahead logging is only enabled on a real database,
     * letting readers run alongside the single writer.
     */
    synchronized public void setActiveDatabase(SQLiteDatabase activeDatabase) {
        this.activeDatabase = activeDatabase;
        if(!isActiveDatabaseNull())
            this.activeDatabase.enableWriteAheadLogging();
    }

    /**
     * Goes through getDatabase, so checking a detached database also writes the "null" info log.
     */
    synchronized public boolean isActiveDatabaseNull() {
        return this.getDatabase() == null;
    }

    synchronized public boolean isOpen() {
        return !isActiveDatabaseNull() && this.getDatabase().isOpen();
    }

    /**
     * CONFLICT_NONE makes a constraint violation fail the insert instead of replacing or ignoring
     * the row, so the caller gets -1.
     */
    synchronized public long insert(String table, String nullColumnHack, ContentValues values) {
        return insert(table, nullColumnHack, values, SQLiteDatabase.CONFLICT_NONE);
    }

    /**
     * Returns the new row id, or -1 when no database is set or the insert fails; failures are
     * logged and the transaction rolls back.
     */
    public long insert(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        // Locks the singleton so writes from different threads run one at a time and the request
        // counter is read and bumped atomically; Java intrinsic locks are reentrant, so the inner
        // block takes nothing more.
        synchronized (DatabaseMaster.this) {
            synchronized (DatabaseMaster.this) {
                SQLiteDatabase database = getDatabase();
                if (database != null) {
                    final long requeteId = ID_REQUETE;
                    ID_REQUETE++;

                    long result = -1;

                    try {
                        beginTransaction(database, requeteId);
                        Monitor.increment(MONITOR_DATABASE);
                        SqlMonitor id_sql = SqlMonitor.create("INSERT - " + table + " values " + values.toString());
                        // Tables listed by CatalogueModeUtils always use REPLACE whatever
                        // conflictAlgorithm the caller passed, so a row with an existing key
                        // overwrites the old one instead of failing.
                        if (CatalogueModeUtils.getListTableWithEsclaveId().contains(table)) {
                            result = database.insertWithOnConflict(table, nullColumnHack, values, SQLiteDatabase.CONFLICT_REPLACE);
                        } else {
                            result = database.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm);
                        }
                        // Reached only when the insert call returned; if anything above throws,
                        // endTransaction runs without this mark and SQLite rolls the transaction
                        // back.
                        setTransactionSuccessful(database, requeteId);
                        SqlMonitor.end(id_sql);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log_Dev.sql.e(getClass(), "insert", e.getMessage(), e.getStackTrace());
                    } finally {
                        // endTransaction has its own guard, so an error while closing the
                        // transaction is logged and result is still returned instead of the
                        // exception escaping.
                        try {
                            endTransaction(database, requeteId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log_Dev.sql.e(getClass(), "insert.endTransaction", e.getMessage(), e.getStackTrace());
                        }
                    }
                    return result;
                }
                return -1;
            }
        }
    }

    /**
     * List variant with CONFLICT_NONE, so each row that hits a constraint gets -1 in its slot.
     */
    synchronized public long[] insert(String table, String nullColumnHack, List<ContentValues> contentValues) {
        return insert(table, nullColumnHack, contentValues, SQLiteDatabase.CONFLICT_NONE);
    }

    /**
     * Inserts all rows in one transaction and returns their ids aligned with the input order; an
     * exception mid-loop skips setTransactionSuccessful, so the whole batch rolls back and slots
     * after the failure stay 0.
     */
    public long[] insert(String table, String nullColumnHack, List<ContentValues> contentValues, int conflictAlgorithm) {
        synchronized (DatabaseMaster.this) {
            synchronized (DatabaseMaster.this) {
                // Sized before the database check, so a null database still yields one 0 entry per
                // input value rather than an empty array.
                long[] results = new long[contentValues.size()];

                SQLiteDatabase database = getDatabase();
                if (database != null) {
                    final long requeteId = ID_REQUETE;
                    ID_REQUETE++;

                    try {
                        beginTransaction(database, requeteId);
                        Monitor.increment(MONITOR_DATABASE);
                        SqlMonitor id_sql = SqlMonitor.create("INSERT - " + table + " values " + contentValues.toString());
                        for (int i = 0; i < contentValues.size(); i++) {
                            results[i] = database.insertWithOnConflict(table, nullColumnHack, contentValues.get(i), conflictAlgorithm);
                        }
                        setTransactionSuccessful(database, requeteId);
                        SqlMonitor.end(id_sql);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log_Dev.sql.e(getClass(), "insert", "Error inserting : " + e.getMessage());
                    } finally {
                        endTransaction(database, requeteId);
                    }
                }
                return results;
            }
        }
    }

    /**
     * Each element chooses its own table and null-column via the callback, so one call can fill
     * several tables in a single transaction. A failing element is logged and skipped while the
     * others stay in the commit. Its slot keeps 0, or -1 when insertWithOnConflict itself reports
     * failure.
     */
    public <T> long[] insert(List<T> list, InsertAllInterface<T> insertAllInterface, int conflictAlgorithm) {
        synchronized (DatabaseMaster.this) {
            synchronized (DatabaseMaster.this) {
                long[] results = new long[list.size()];

                SQLiteDatabase database = getDatabase();
                if (database != null) {
                    final long requeteId = ID_REQUETE;
                    ID_REQUETE++;

                    // Declared outside the loop so the error log can name a table; if
                    // getContentValues throws first, the message shows the previous element's
                    // table, or an empty name for the first element.
                    String table = "";

                    try {
                        beginTransaction(database, requeteId);
                        Monitor.increment(MONITOR_DATABASE);
                        for (int i = 0; i < list.size(); i++) {
                            try {
                                T t = list.get(i);
                                ContentValues contentValues = insertAllInterface.getContentValues(t);
                                table = insertAllInterface.getTable(t);
                                results[i] = database.insertWithOnConflict(table, insertAllInterface.getColumn(t), contentValues, conflictAlgorithm);
                                insertAllInterface.setKeyValue(t, results[i]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log_Dev.sql.e(getClass(), "insert", "Error inserting into table " + table + " : " + e.getMessage());
                            }
                        }
                        setTransactionSuccessful(database, requeteId);
                    } finally {
                        // There is no outer catch here: an exception from beginTransaction or
                        // setTransactionSuccessful reaches the caller after endTransaction runs.
                        endTransaction(database, requeteId);
                    }
                }
                return results;
            }
        }
    }

    /**
     * First tries a plain insert; on an SQLiteException such as a key conflict, it falls back to
     * REPLACE. It notifies the object with onSaved(id) for a new row, or onUpdated(false) for a
     * replaced one. setKeyValue receives the id either way, and -1 is returned when there is no
     * database or the outer step fails.
     */
    public long insertOrReplace(LMBCrud lmbCrud) {
        synchronized (DatabaseMaster.this) {
            synchronized (DatabaseMaster.this) {

                SQLiteDatabase database = getDatabase();
                long result = -1;
                if (database != null) {
                    final long requeteId = ID_REQUETE;
                    ID_REQUETE++;
                    try {
                        beginTransaction(database, requeteId);
                        Monitor.increment(MONITOR_DATABASE);
                        try {
                            // insertOrThrow raises instead of returning -1, which is what lets the
                            // catch below tell an existing row from a new one.
                            result = database.insertOrThrow(lmbCrud.getSQLTable(), null, lmbCrud.getContentValues());
                            lmbCrud.onSaved(result);
                        } catch (SQLiteException e) {
                            result = database.insertWithOnConflict(lmbCrud.getSQLTable(), null, lmbCrud.getContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                            lmbCrud.onUpdated(false);
                        }
                        lmbCrud.setKeyValue(result);
                        setTransactionSuccessful(database, requeteId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log_Dev.sql.e(getClass(), "insert", "Error inserting into table " + lmbCrud.getSQLTable() + " : " + e.getMessage());
                    } finally {
                        endTransaction(database, requeteId);
                    }
                }
                return result;
            }
        }
    }

    /**
     * Batch form of insertOrReplace: each element is inserted, or replaced after a conflict.
     * setKeyValue gets the id plus inserted=true for a new row, or false for a replacement.
     * Per-element failures are logged and skipped without aborting the transaction.
     */
    public <T> long[] insertOrReplace(List<T> list, InsertOrReplaceAllInterface<T> insertOrReplaceAllInterface) {
        synchronized (DatabaseMaster.this) {
            synchronized (DatabaseMaster.this) {
                long[] results = new long[list.size()];

                SQLiteDatabase database = getDatabase();
                if (database != null) {
                    final long requeteId = ID_REQUETE;
                    ID_REQUETE++;

                    String table = "";

                    try {
                        beginTransaction(database, requeteId);
                        Monitor.increment(MONITOR_DATABASE);
                        for (int i = 0; i < list.size(); i++) {
                            try {
                                T t = list.get(i);
                                ContentValues contentValues = insertOrReplaceAllInterface.getContentValues(t);
                                // Reset for every element so a replacement after a conflict is
                                // reported as false even when the previous element was newly
                                // inserted.
                                boolean inserted = false;
                                table = insertOrReplaceAllInterface.getTable(t);
                                String column = insertOrReplaceAllInterface.getColumn(t);
                                try {
                                    results[i] = database.insertOrThrow(table, column, contentValues);
                                    inserted = true;
                                } catch (SQLiteException e) {
                                    results[i] = database.insertWithOnConflict(table, column, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                                }
                                insertOrReplaceAllInterface.setKeyValue(t, results[i], inserted);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log_Dev.sql.e(getClass(), "insert", "Error inserting into table " + table + " : " + e.getMessage());
                            }
                        }
                        setTransactionSuccessful(database, requeteId);
                    } finally {
                        endTransaction(database, requeteId);
                    }
                }
                return results;
            }
        }
    }

    /**
     * Applies each ContentValues in order with the same where clause, so when two entries set the
     * same column the last one wins. There is no catch: a failure rolls back every update and
     * propagates to the caller. A null where updates every row of the table.
     */
    public void update(String table, List<ContentValues> contentValues, String where) {
        synchronized (DatabaseMaster.this) {
            synchronized (DatabaseMaster.this) {
                SQLiteDatabase database = getDatabase();
                if (database != null) {
                    final long requeteId = ID_REQUETE;
                    ID_REQUETE++;
                    try {
                        beginTransaction(database, requeteId);
                        Monitor.increment(MONITOR_DATABASE);
                        // The monitor label joins table, values and where clause only for
                        // SqlMonitor timing; the statement actually run is built by
                        // SQLiteDatabase.update.
                        SqlMonitor id_sql = SqlMonitor.create("UPDATE - " + table + " SET " + contentValues.toString() + " where " + where);
                        for (ContentValues values : contentValues) {
                            database.update(table, values, where, null);
                        }
                        setTransactionSuccessful(database, requeteId);
                        SqlMonitor.end(id_sql);
                    } finally {
                        endTransaction(database, requeteId);
                    }
                }
            }
        }
    }

    /**
     * Returns the number of rows changed, or 0 without a database; exceptions propagate after the
     * rollback in finally.
     */
    public int update(String table, ContentValues values, String where) {
        synchronized (DatabaseMaster.this) {
            synchronized (DatabaseMaster.this) {
                SQLiteDatabase database = getDatabase();
                int result = 0;
                if (database != null) {
                    final long requeteId = ID_REQUETE;
                    ID_REQUETE++;

                    try {
                        beginTransaction(database, requeteId);
                        Monitor.increment(MONITOR_DATABASE);
                        SqlMonitor id_sql = SqlMonitor.create("UPDATE - " + table + " SET " + values.toString() + " where " + where);
                        result = database.update(table, values, where, null);
                        setTransactionSuccessful(database, requeteId);
                        SqlMonitor.end(id_sql);
                    } finally {
                        endTransaction(database, requeteId);
                    }
                }
                return result;
            }
        }
    }

    /**
     * Update-then-insert: with where "id=5" and no matching row, update returns 0 and the values
     * are inserted, returning the new row id (or -1). When at least one row matched, 0 is
     * returned. The two steps run as separate transactions, and the lock is released between them.
     */
    public long insertOrUpdate(String table, ContentValues values, String where) {
        if (update(table, values, where) == 0) {
            return insert(table, null, values);
        }
        return 0;
    }

    /**
     * Returns the number of deleted rows; errors are logged, roll the transaction back and give 0.
     * A null where deletes every row.
     */
    public int delete(String table, String where) {
        synchronized (DatabaseMaster.this) {
            synchronized (DatabaseMaster.this) {
                SQLiteDatabase database = getDatabase();
                int result = 0;
                if (database != null) {
                    final long requeteId = ID_REQUETE;
                    ID_REQUETE++;

                    try {
                        beginTransaction(database, requeteId);
                        Monitor.increment(MONITOR_DATABASE);
                        SqlMonitor id_sql = SqlMonitor.create("DELETE - " + table + " clause : " + where);
                        result = getDatabase().delete(table, where, null);
                        setTransactionSuccessful(database, requeteId);
                        SqlMonitor.end(id_sql);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log_Dev.sql.e(getClass(), "delete", e.getMessage());
                    } finally {
                        endTransaction(database, requeteId);
                    }
                }
                return result;
            }
        }
    }

    /**
     * Returns true only once the statement has run and the transaction is marked successful; any
     * exception is logged together with the SQL text and gives false.
     */
    public boolean execSQL(String request) throws SQLiteException {
        synchronized (DatabaseMaster.this) {
            synchronized (DatabaseMaster.this) {
                SQLiteDatabase database = getDatabase();
                boolean result = false;
                if (database != null) {
                    final long requeteId = ID_REQUETE;
                    ID_REQUETE++;

                    try {
                        beginTransaction(database, requeteId);
                        Monitor.increment(MONITOR_DATABASE);
                        SqlMonitor id_sql = SqlMonitor.create(request);
                        database.execSQL(request);
                        setTransactionSuccessful(database, requeteId);
                        SqlMonitor.end(id_sql);
                        result = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log_Dev.sql.e(getClass(), "execSQL", e.getMessage() + "\n" + request);
                    } finally {
                        endTransaction(database, requeteId);
                    }
                }
                return result;
            }
        }
    }

    /**
     * Runs all statements in one transaction: the first failure stops the loop and rolls back the
     * earlier statements too. Each statement is counted and timed on its own.
     */
    public void bulkSQL(List<String> requests) {
        synchronized (DatabaseMaster.this) {
            synchronized (DatabaseMaster.this) {
                SQLiteDatabase database = getDatabase();
                // Kept outside the try so the catch can log the exact statement that failed; it
                // stays null when the failure happens before the first statement, and then nothing
                // is logged.
                String sql = null;
                if (database != null) {
                    final long requeteId = ID_REQUETE;
                    ID_REQUETE++;

                    try {
                        beginTransaction(database, requeteId);
                        for (int i = 0; i < requests.size(); i++) {
                            sql = requests.get(i);
                            Monitor.increment(MONITOR_DATABASE);
                            SqlMonitor id_sql = SqlMonitor.create(sql);
                            database.execSQL(sql);
                            SqlMonitor.end(id_sql);
                        }
                        setTransactionSuccessful(database, requeteId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if(StringUtils.isNotBlank(sql))
                            Log_Dev.sql.e(getClass(), "execSQL", e.getMessage() + "\n" + sql);
                    } finally {
                        endTransaction(database, requeteId);
                    }
                }
            }
        }
    }

    /**
     * Shortcut that queries the active database.
     */
    synchronized public Cursor rawQuery(String request) {
        return rawQuery(getDatabase(), request);
    }

    /**
     * A null database argument falls back to the active one. Returns null when neither is
     * available or the query fails. Otherwise the returned cursor is open and must be closed by
     * the caller, as rawSelectValue does.
     */
    public Cursor rawQuery(SQLiteDatabase database, String request) {
        synchronized (DatabaseMaster.this) {
            synchronized (DatabaseMaster.this) {
                if (database == null) {
                    database = getDatabase();
                }
                Cursor result = null;
                if (database != null) {
                    final long requeteId = ID_REQUETE;
                    ID_REQUETE++;

                    try {
                        beginTransaction(database, requeteId);
                        SqlMonitor id_sql = SqlMonitor.create(request);
                        // An empty argument array because the request is a complete SQL string
                        // with no ? placeholders.
                        result = database.rawQuery(request, new String[]{});
                        setTransactionSuccessful(database, requeteId);
                        SqlMonitor.end(id_sql);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log_Dev.sql.w(DatabaseMaster.class, "rawQuery", "Erreur lors de la requête : " + request + " message : " + e.getMessage());
                    } finally {
                        try {
                            endTransaction(database, requeteId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log_Dev.sql.e(DatabaseMaster.class, "rawQuery", "Erreur lors de la requête : " + request + " message : " + e.getMessage());
                        }
                    }
                }
                return result;
            }
        }
    }

    /**
     * Returns column 0 of the last row read, or null for a null request, no rows, or a failed
     * query; e.g. "SELECT name FROM t" over rows a then b returns "b". The nested getInstance call
     * reaches this same object, and its lock is reentrant.
     */
    synchronized public String rawSelectValue(SQLiteDatabase database, String sqlRequest) {
        String result = null;
        if (sqlRequest == null) {
            return null;
        }
        Log_Dev.sql.d(QueryExecutor.class, "rawSelectValue", sqlRequest);
        Cursor c = DatabaseMaster.getInstance().rawQuery(database, sqlRequest);
        if (c != null) {
            while (c.moveToNext()) {
                result = c.getString(0);
            }
            c.close();
        }
        return result;
    }

    /**
     * An empty where clause makes the count cover every row of the table.
     */
    public long getCountOf(String table) {
        return getCountOf(table, "");
    }

    /**
     * Runs without a transaction: DatabaseUtils.queryNumEntries issues SELECT COUNT(*) on the
     * table, adding the where clause when it is not empty. Returns 0 when there is no database or
     * the query fails; failures are also sent to CrashlyticsUtils.
     */
    public long getCountOf(String table, String where) {
        synchronized (DatabaseMaster.this) {
            synchronized (DatabaseMaster.this) {
                SQLiteDatabase database = getDatabase();
                long total = 0;
                if (database != null) {
                    try {
                        Monitor.increment(MONITOR_DATABASE);
                        // A blank where clause is left out of the monitor label, so counting all
                        // rows of "t" is labelled "SELECT COUNT t".
                        SqlMonitor id_sql = SqlMonitor.create("SELECT COUNT " + table + (StringUtils.isBlank(where) ? "" : " WHERE " + where));
                        total = DatabaseUtils.queryNumEntries(database, table, where);
                        SqlMonitor.end(id_sql);
                    } catch (Exception e) {
                        CrashlyticsUtils.recordException(e);
                        Log_Dev.sql.e(getClass(), "getCountOf", table + " " + where + " : " + e.getMessage(), e);
                        e.printStackTrace();
                    }
                } else {
                    Log_Dev.sql.w(getClass(), "getCountOf", table + " " + where + " : database NULL");
                }
                return total;
            }
        }
    }

    /**
     * Requires an active database; with none set, getDatabase returns null and the call fails on
     * it.
     */
    public String getPath() {
        return getDatabase().getPath();
    }

    /**
     * Takes no lock and only logs when the database is null, so every caller has to handle a null
     * result itself.
     */
    public SQLiteDatabase getDatabase() {
        if (activeDatabase == null) {
            Log_Dev.sql.i(DatabaseMaster.class, "getDatabase", "La base de donnée est nulle");
        }
        return activeDatabase;
    }

    /**
     * Static shortcut that checks against the singleton's active database.
     */
    public static boolean tableExists(String tableName) {
        return tableExists(getInstance().getDatabase(), tableName);
    }

    /**
     * Looks the name up in sqlite_master with a bound parameter. Returns false for a null
     * database, a failed query or no match, and closes the cursor in every case where one was
     * opened.
     */
    public static boolean tableExists(SQLiteDatabase database, String tableName) {
        if (database == null) {
            return false;
        }
        boolean result = false;
        Cursor c = null;
        try {
            c = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{tableName});
            if (c.getCount() > 0) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (c != null)
            c.close();

        return result;
    }

    /**
     * Does everything in one transaction: drop the table's non-unique indexes, load the CSV rows,
     * recreate the indexes, commit. Any exception rolls all of it back, indexes included. The
     * value returned is the loader's line count, which includes the header line: a header plus 3
     * rows gives 4.
     */
    public Long insertFromCSV(String tableName, CSVReader reader, String prefixInsert) {
        synchronized (DatabaseMaster.this) {
            SQLiteDatabase database = getDatabase();
            long result = 0;
            if (database != null) {
                final long requeteId = ID_REQUETE;
                ID_REQUETE++;

                try {
                    beginTransaction(database, requeteId);
                    // Dropping the indexes first spares SQLite from updating each one per inserted
                    // row. UNIQUE indexes are kept, so duplicate keys are still rejected during
                    // the load.
                    List<String> savedIndexs = preparationTableStart(database, tableName);
                    result = switchInsertDatas(tableName, reader, database, prefixInsert);
                    preparationTableEnd(database, savedIndexs);
                    setTransactionSuccessful(database, requeteId);
                } catch (Exception e) {
                    Log_Dev.sql.e(getClass(), "insertFromCSV", "Error in " + tableName + ": " + e.getMessage());
                } finally {
                    endTransaction(database, requeteId);
                }
            }
            return result;
        }
    }

    /**
     * Reads the header to find colName, then collects that column's value from each data line with
     * more than one field. It deletes matching rows in batches through an IN list. Returns the
     * number of ids sent to DELETE, not the number of rows actually removed. A header without
     * colName returns 0; the finally still ends the empty transaction.
     */
    public Long deleteLiaisonFromCsv(String tableName, String colName, CSVReader reader) {
        synchronized (DatabaseMaster.this) {
            SQLiteDatabase database = getDatabase();
            long result = 0;
            if (database != null) {
                List<String> queries = new ArrayList<>();
                List<String> savedIds = new ArrayList<>();

                final long requeteId = ID_REQUETE;
                ID_REQUETE++;

                // Called before the try, so a failure to begin the transaction propagates instead
                // of being logged.
                beginTransaction(database, requeteId);
                Long start = System.currentTimeMillis();
                try {
                    String[] line = reader.readNext();
                    int indexIdToSave = -1;
                    // If the header repeats colName, the last matching position is the one used.
                    for (int i = 0; i < line.length; i++) {
                        if (StringUtils.equals(line[i], colName)) {
                            indexIdToSave = i;
                        }
                    }
                    if(indexIdToSave < 0)
                        return 0L;
                    int count = 0;
                    // count advances for every line read, including one-field lines that add no
                    // id. A batch therefore fires every 2000 lines, not every 2000 ids: 2000 lines
                    // with 10 single-field lines give a batch of 1990 ids.
                    while ((line = reader.readNext()) != null) {
                        count++;
                        if (line.length > 1) {
                            String id = line[indexIdToSave];
                            savedIds.add(id);
                        }

                        if (count % 2000 == 0) {
                            String unionEdi = "DELETE FROM " + tableName + " WHERE " + colName + " in " + SQLUtils.format(savedIds);
                            database.execSQL(unionEdi);
                            result += savedIds.size();
                            // A new list after each batch, so the next IN clause holds only ids
                            // read since the last delete.
                            savedIds = new ArrayList<>();
                            Log_Dev.edi.d(getClass(), "insertDatas", "Suppression de " + tableName + " : " + count + " éléments supprimé");
                        }
                    }

                    //Put the ids to save in deletion
                    if (savedIds.size() > 0) {
                        // Flushes the final partial batch, fewer than 2000 lines' worth of ids,
                        // which the modulo test above never reaches.
                        String unionEdi = "DELETE FROM " + tableName + " WHERE " + colName + " in " + SQLUtils.format(savedIds);
                        database.execSQL(unionEdi);
                        result += savedIds.size();
                        Log_Dev.edi.d(getClass(), "insertDatas", "Suppression de " + tableName + " : " + count + " éléments supprimé");
                    }

                    setTransactionSuccessful(database, requeteId);
                } catch (Exception e) {
                    Log_Dev.sql.e(getClass(), "deleteLiaisonFromCsv", "Error : " + e.getMessage());
                } finally {
                    endTransaction(database, requeteId);
                    queries.clear();
                }
                Long end = System.currentTimeMillis();
                // Integer division reports whole seconds, so a 2500 ms run logs 2s.
                Log_Dev.edi.d(getClass(), "insertDatas", "Temps de la suppression de " + result + " elements de la table " + tableName + " : " + (end - start) / 1000 + "s");
            }
            return result;
        }
    }

    /**
     * Reads the names and the CREATE statements of the table's indexes whose SQL lacks UNIQUE,
     * then drops them by name. It returns the CREATE statements so preparationTableEnd can rebuild
     * them. Automatic indexes have NULL sql, and NULL NOT LIKE is never true, so they are never
     * selected or dropped.
     */
    private List<String> preparationTableStart(SQLiteDatabase database, String tableName) {
        List<String> indexs = QueryExecutor.rawSelectValues("SELECT name FROM sqlite_master WHERE type == 'index' AND tbl_name == '" + tableName + "' AND sql NOT LIKE '%UNIQUE%'");
        List<String> sqlIndex = QueryExecutor.rawSelectValues("SELECT sql FROM sqlite_master WHERE type == 'index' AND tbl_name == '" + tableName + "' AND sql NOT LIKE '%UNIQUE%'");
        for (String index : indexs) {
            database.execSQL("DROP INDEX " + index);
        }
        return sqlIndex;
    }

    /**
     * Replays the saved CREATE INDEX statements inside the caller's transaction, so a failure here
     * also undoes the load.
     */
    private void preparationTableEnd(SQLiteDatabase database, List<String> indexs) {
        for (String index : indexs) {
            database.execSQL(index);
        }
    }


    /**
     * The "articles" table uses the loader that fills lib_ascii from lib when SYNCHRO_LIB_ASCII is
     * on; every other table, and articles with the flag off, uses the generic loader.
     */
    public long switchInsertDatas(String tableName, CSVReader reader, SQLiteDatabase database, String prefixInsert) throws IOException {
        switch (tableName) {
            case "articles": {
                if (RoverCashVariableInstance.SYNCHRO_LIB_ASCII.get()) {
                    return insertDatasArticles(tableName, reader, database, prefixInsert);
                } else {
                    return insertDatas(tableName, reader, database, prefixInsert);
                }
            }
            default: {
                return insertDatas(tableName, reader, database, prefixInsert);
            }
        }
    }

    /**
     * The first CSV line is the header; only its field count is used, to append one placeholder
     * per column to prefixInsert: 3 fields append "(? ,? ,?)". The statement is compiled once and
     * reused for every later line. Each value is bound as text, leaving storage conversion to the
     * column affinity.
     */
    private long insertDatas(String tableName, CSVReader reader, SQLiteDatabase database, String prefixInsert) throws IOException {
        String[] line;
        int count = 0;
        SQLiteStatement statement = null;
        while ((line = reader.readNext()) != null) {
            if (count == 0) {
                prefixInsert += "(";
                for (int i = 0; i < line.length; i++) {
                    if (i != 0) {
                        prefixInsert += " ,";
                    }
                    prefixInsert += "?";
                }
                prefixInsert += ")";
                statement = database.compileStatement(prefixInsert);
                count++;
                continue;
            }
            // Lines with one field or fewer are skipped and not counted.
            if (line != null && line.length > 1) {
                for (int i = 0; i < line.length; i++) {
                    statement.bindString(i + 1, line[i]);
                }
                statement.executeInsert();
                // Clears the previous row's values, so a shorter next line cannot reuse them in
                // its unbound positions.
                statement.clearBindings();
                count++;
                // count includes the header line, so a header plus 25000 rows reports 10000 at
                // count 10000 and again at 20000, then the remaining 5001 below; LMBSynchronisator
                // receives 25001 in total.
                if (count % STEP == 0) {
                    Log_Dev.sql.d(getClass(), "insertDatas", "Insertion de " + tableName + " : " + count + " éléments inséré");
                    incrementSynchronisator(tableName, STEP);
                }
            }
        }
        // Reports the lines since the last full step; with count 25001 and STEP 10000 that is
        // 5001.
        incrementSynchronisator(tableName, count % STEP);
        return count;
    }

    /**
     * Same flow as insertDatas, with one addition. While reading the header, it records where the
     * lib and lib_ascii columns are. For each row, the lib_ascii position then receives lib with
     * accents removed, e.g. "Café crème" becomes "Cafe creme", whenever that lib is not blank.
     */
    private long insertDatasArticles(String tableName, CSVReader reader, SQLiteDatabase database, String prefixInsert) throws IOException {
        String[] line;
        int count = 0;
        SQLiteStatement statement = null;
        int indexLib = -1;
        int indexLibAscii = -1;
        String lib = "";
        while ((line = reader.readNext()) != null) {
            if (count == 0) {
                prefixInsert += "(";
                for (int i = 0; i < line.length; i++) {
                    if (i != 0) {
                        prefixInsert += " ,";
                    }
                    prefixInsert += "?";

                    if (StringUtils.equals(line[i], "lib")) {
                        indexLib = i;
                    }
                    if (StringUtils.equals(line[i], "lib_ascii")) {
                        indexLibAscii = i;
                    }
                }
                prefixInsert += ")";
                statement = database.compileStatement(prefixInsert);
                count++;
                continue;
            }
            if (line != null && line.length > 1) {
                if (indexLib > 0 && indexLib < line.length) {
                    lib = line[indexLib];
                }
                for (int i = 0; i < line.length; i++) {
                    // When the header has no lib_ascii column the index stays -1, never matches,
                    // and every value comes straight from the line.
                    if (i == indexLibAscii && !StringUtils.isBlank(lib)) {
                        statement.bindString(i + 1, StringUtils.stripAccents(lib));
                    } else {
                        statement.bindString(i + 1, line[i]);
                    }

                }
                statement.executeInsert();
                statement.clearBindings();
                count++;
                if (count % STEP == 0) {
                    Log_Dev.sql.d(getClass(), "insertDatas", "Insertion de " + tableName + " : " + count + " éléments inséré");
                    incrementSynchronisator(tableName, STEP);
                }
            }
        }
        incrementSynchronisator(tableName, count % STEP);
        return count;
    }

    /**
     * Adds i rows to the progress that LMBSynchronisator keeps for this table name.
     */
    private void incrementSynchronisator(String tableName, int i) {
        LMBSynchronisator.getInstance().injectValues(tableName, i);
    }

    /**
     * Android transactions nest per thread; endTransaction commits only when
     * setTransactionSuccessful was called since the matching begin, otherwise it rolls back.
     */
    private static void beginTransaction(SQLiteDatabase database, long ID_REQUETE) {
        database.beginTransaction();
    }

    private static void setTransactionSuccessful(SQLiteDatabase database, long ID_REQUETE) {
        database.setTransactionSuccessful();
    }

    private static void endTransaction(SQLiteDatabase database, long ID_REQUETE) {
        database.endTransaction();
    }

    /**
     * Callback for insert(List, InsertAllInterface, int). For each element it supplies the values,
     * target table and null-column hack, and it receives the id returned by the insert.
     */
    public interface InsertAllInterface<T> {
        ContentValues getContentValues(T object);

        void setKeyValue(T object, Long key_value);

        String getTable(T object);

        String getColumn(T object);
    }

    /**
     * Callback for insertOrReplace(List, InsertOrReplaceAllInterface), shaped like
     * InsertAllInterface. setKeyValue also learns whether the row was newly inserted (true) or
     * replaced after a conflict (false).
     */
    public interface InsertOrReplaceAllInterface<T> {
        ContentValues getContentValues(T object);

        void setKeyValue(T object, Long key_value, boolean insert);

        String getTable(T object);

        String getColumn(T object);
    }
}
