package fr.zalritia.core.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.manager.RoverCashProfiles;
import fr.zalritia.core.demoManager.DemoConfigManager;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.migration.MigrationManager;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.FileUtils;
import fr.zalritia.core.utils.SQLUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBDatabase{
    /**
     * Asset path read by copyDataBase; it is static, so calling setBaseDbPath on any instance
     * changes it for every later copy.
     */
    private static String BASE_DB_PATH = "database/base.db";
    public void setBaseDbPath(String baseDbPath) {
        BASE_DB_PATH = baseDbPath;
    }

    /**
     * Created on the first getInstance call and reset to null by killInstance, so the next
     * getInstance after a kill builds a new object.
     */
    private static LMBDatabase SGBD = null;
    public static LMBDatabase getInstance()
    {
        if(SGBD == null)
        {
            SGBD = new LMBDatabase();
        }

        return SGBD;
    }

    /**
     * Every method has an empty default, so implementers override only the ones they need;
     * createNewEntreprise calls fatalFail when the copy returns null and onDatabaseReady
     * otherwise.
     */
    public interface DatabaseOpenOrCreateListener{
        default void onDatabaseReady(SQLiteDatabase bdd){

        }
        default void fatalFail(){

        }

        default void onFailed(int progress){

        }
    }

    /**
     * Tables emptied before the demo script runs, so the script's rows replace whatever the
     * bundled base held.
     */
    private static String[] tablesToPurge = {"tarifs", "catalogue_categories", "caracs"};
    /**
     * Turns a freshly copied database into a demo. It empties tablesToPurge, replays the demo
     * script, then in one transaction sets sale and drawer-move dates to now and activates all
     * catalogue categories. A delete failure is logged together with the list of existing tables
     * and does not stop the later steps; an IOException from the script is printed and is likewise
     * skipped.
     */
    private static void prepareDemoInstallation(SQLiteDatabase bdd, String bdName){

        //On nettoie les tables tarifs, catégories catalogue et caracs
        try{
            // The try encloses the whole loop, so a failure on one table also skips the tables
            // after it in the list.
            for(String s : tablesToPurge){
                int res = bdd.delete(s, null, null);
                Log_Dev.general.i(LMBDatabase.class, "prepareDemoInstallation", "DELETE from "+s+" : "+res);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
            Log_Dev.sql.e(LMBDatabase.class, "prepareDemoInstallation", e.getMessage());
            Log_Dev.sql.e(LMBDatabase.class, "prepareDemoInstallation","Tables de la db: "+ StringUtils.join(QueryExecutor.rawSelectValues(bdd, "SELECT name FROM sqlite_master WHERE type='table'"), ","));
        }

        try {
            executeDemoSQLFile(bdd, bdName);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The timestamp is escaped once into a quoted SQL literal and reused in each UPDATE below.
        final String dateNow = DatabaseUtils.sqlEscapeString(LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime()));

        // The three updates commit together; endTransaction in finally rolls them all back if any
        // of them throws before setTransactionSuccessful.
        bdd.beginTransaction();
        try {
            //Mise à jour des dates
            String request = "UPDATE ventes SET date_validation = "+dateNow+", date_saisie = "+dateNow;
            bdd.execSQL(request);

            request = "UPDATE tiroir_caisses_moves SET date = "+dateNow;
            bdd.execSQL(request);

            //Activation des catégories :
            request = "UPDATE catalogue_categories SET actif = 1";
            bdd.execSQL(request);
            bdd.setTransactionSuccessful();
        } finally {
            bdd.endTransaction();
        }
    }

    /**
     * Reads the demo script line by line, joining trimmed lines with single spaces until the
     * accumulated text ends with a semicolon, then handles that statement. RCVARIABLES statements
     * carry a JSON object saved to the demo's prefs file, and DBVERSION or DBVERSIONAK statements
     * run the migrations. Everything else goes to execSQL, with failures ignored. All of it runs
     * in one transaction that ends with a final migration pass.
     */
    private static void executeDemoSQLFile(SQLiteDatabase bdd, String dbName) throws IOException, SQLException {


        // The demo reference is the database name up to its first dot; for "demo1.db" the split
        // gives "demo1".
        DemoSystem demo = DemoSystem.getByRef(dbName.split("\\.")[0]);
        String filePath = demo.getSqlFile().getAbsolutePath();

        InputStream in = new FileInputStream(filePath);

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            String line = null;
            StringBuilder builder = new StringBuilder("");

            bdd.beginTransaction();

            while((line = reader.readLine()) != null){
                String trimmed = line.trim();
                builder.append(trimmed);

                // A statement closes only when the trimmed text ends exactly with ';', so a line
                // with anything after its semicolon keeps accumulating into the next line.
                if(builder.toString().endsWith(";")){

                    String request = builder.toString();
                    if(request.startsWith("RCVARIABLES")) {
                        // Keeps the text after the marker and drops the final ';', so
                        // RCVARIABLES{"a":1}; becomes {"a":1}.
                        String part = request.split("RCVARIABLES")[1];
                        request = part.substring(0, part.length() - 1);
                        try {
                            // Checks that the content is valid JSON before saving it
                            new JSONObject(request);
                            // Invalid JSON throws before this write, so the prefs file is left as
                            // it was and only the error is logged.
                            FileUtils.putContent(DemoConfigManager.getPrefsFilePath(demo), request);

                        } catch (Exception e){
                            Log_Dev.general.e(LMBDatabase.class, "executeDemoSQLFile", e);
                        }
                    } else if(request.startsWith("DBVERSION") && !request.startsWith("DBVERSIONAK")){
                        String part = request.split("DBVERSION")[1];
                        part.substring(0, part.length() - 1);
                        manageUpdates(bdd);
                    }  else if(request.startsWith("DBVERSIONAK")){
                        String part = request.split("DBVERSIONAK")[1];
                        part.substring(0, part.length() - 1);
                        manageUpdates(bdd);
                    } else {
                        try {
                            bdd.execSQL(request);
                        } catch (Exception e){
                            e.printStackTrace();
                            //Peu importe
                        }
                    }

                    // Reset after each handled statement; otherwise the else branch adds a space
                    // so that joined lines stay separated.
                    builder = new StringBuilder("");
                } else {
                    builder.append(" ");
                }
            }

            // A last migration pass after the whole script; its failures are printed and do not
            // prevent the commit below.
            try{
                manageUpdates(bdd);
            } catch (Exception e){
                e.printStackTrace();
            }

            bdd.setTransactionSuccessful();
            bdd.endTransaction();

            reader.close();
            in.close();
        }
        catch (IOException e) {
            Log_Dev.sql.e(LMBDatabase.class, "executeDemoSQLFile", e.getMessage());
        }

    }

    /**
     * Names the file after the profile's dbid plus ".db". The order is: copy, migrate, insert the
     * update level, prepare the demo for demo profiles, then register the profile and call
     * onDatabaseReady with the database still open.
     */
    public static void createNewEntreprise(Context context, RoverCashProfile profile, DatabaseOpenOrCreateListener callback){

        String bdName = profile.getDbid() + ".db";
        SQLiteDatabase open = copyDataBase(context, bdName);
        if(open == null){
            callback.fatalFail();
            return;
        }

        open.beginTransaction();
        // Migrations run after beginTransaction, so their writes share the outcome of this
        // transaction with the insert below; if the insert fails, it is logged and
        // setTransactionSuccessful is skipped.
        open = manageUpdates(open);
        try {
            // Stores entreprise_update_level as '5'; sqlEscapeString wraps the key in single
            // quotes.
            String request = "insert into entreprise_configurations ('configuration_key', 'configuration_value') values ( "+ DatabaseUtils.sqlEscapeString("entreprise_update_level")+", '5')";
            open.execSQL(request);
            open.setTransactionSuccessful();
        } catch (Exception e) {
            Log_Dev.sql.e(LMBDatabase.class, "createNewEntreprise", e.getMessage());
        } finally {
            open.endTransaction();
        }

        if(profile.isDemo()){
            prepareDemoInstallation(open, bdName);
        }

        RoverCashProfiles.addProfile(profile);
        callback.onDatabaseReady(open);
    }

    /**
     * Overwrites any existing file of that name with the asset at BASE_DB_PATH, then opens it.
     * Returns null when any step throws, which the caller reports through fatalFail.
     */
    private static SQLiteDatabase copyDataBase(Context context, String bdName){
        String installed = context.getApplicationInfo().dataDir + "/databases/";

        // mkdir creates only the last folder level, which lies under the app's data directory.
        if(!(new File(installed).exists())){
            new File(installed).mkdir();
        }
        InputStream in = null;
        SQLiteDatabase bdd = null;
        try {
            File file = new File(new File(installed), bdName);
            file.createNewFile();
            file.setWritable(true);
            // The writability check is only logged and does not change the flow.
            boolean w = file.canWrite();
            Log_Dev.start.i(LMBDatabase.class, "copyDataBase", "copie de base.db "+w);
            in = context.getAssets().open(BASE_DB_PATH);

            OutputStream os = new FileOutputStream(installed + bdName);

            // Copies in 1 KB chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] data = new byte[1024];
            int byteCount;
            while ((byteCount = in.read(data)) > 0) {
                os.write(data, 0, byteCount);
            }
            os.flush();
            os.close();
            in.close();

            Log_Dev.start.i(LMBDatabase.class, "copyDataBase", "Try to open db");

            // Reached only when the copy succeeded; any exception above leaves bdd null for the
            // caller.
            bdd = SQLiteDatabase.openOrCreateDatabase(file, null);
        } catch (Exception e) {
            e.printStackTrace();
            Log_Dev.sql.e(LMBDatabase.class, "copyDataBase", e.getMessage());
        }

        return bdd;
    }

    /**
     * Runs the configured migration manager on the given handle and returns that same handle, so
     * callers can reassign or chain it.
     */
    public static SQLiteDatabase manageUpdates(SQLiteDatabase bdd){
        MigrationManager.migrationManagerGetter.getDBMigrationManager().migrate(bdd);
        return bdd;
    }

    /**
     * Opens the profile's database through OpenDatabaseProcess and, once it is ready, drops every
     * table except android_metadata and sqlite_sequence, then deletes the database file by its
     * path. A table that fails to drop is logged and the loop moves on to the next name.
     */
    public void clear(Context context, RoverCashProfile profile)
    {
        DatabaseOpenOrCreateListener listener = new DatabaseOpenOrCreateListener() {
            @Override
            public void onDatabaseReady(SQLiteDatabase bdd) {
                //Clear database
                Log_Dev.general.i(LMBDatabase.class, "clear#onDatabaseReady", "Clearing all data in the SQLiteDatabase " + profile.toUniqueId());

                Cursor c = bdd.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        String name = c.getString(c.getColumnIndex("name"));
                        if (!name.equals("android_metadata") && !name.equals("sqlite_sequence")) {
                            try {
                                bdd.execSQL("DROP TABLE '" + name + "'");
                            } catch (SQLException e) {
                                Log_Dev.edi.w(LMBDatabase.class, "clear.onDatabaseReady", e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        c.moveToNext();
                    }
                }
                c.close();
                Log_Dev.general.i(LMBDatabase.class, "clear#onDatabaseReady", "SQLiteDatabase cleared");

                // Runs after the cursor is closed and all drops have been attempted.
                context.deleteDatabase(bdd.getPath());
            }
        };

        (new OpenDatabaseProcess(context, profile, false, listener)).open();
    }

    public static void killInstance()
    {
        SGBD = null;
    }

    /**
     * Describes a lookup table joined onto exported rows. key is the exported column whose value
     * is looked up, keyJointure is the column of tableName that indexes its rows, and label is the
     * JSON field that receives the matching row. map is a static registry that each
     * exportTableToJSON call rebuilds.
     */
    public static class Jointure
    {
        public String tableName;
        String label;
        public String key;

        public String keyJointure;
        public HashMap<String, HashMap<String, Object>> entries;
        public static HashMap<String, Jointure> map;

        public Jointure(String label, String tableName, String key, String keyJointure)
        {
            this.label = label;
            this.tableName = tableName;
            this.key = key;
            this.keyJointure = keyJointure;
        }

        public void initEntries()
        {
            // Loads the whole table indexed by the keyJointure column; getValues reads entries, so
            // this must run first.
            entries = QueryExecutor.rawSelectWithKey("SELECT * FROM " + tableName, keyJointure);
        }

        /**
         * Returns the indexed row as a JSON object of string values and leaves out the fields
         * isNullValue treats as empty. It returns null when no row has that key or when every
         * field was empty. For example, the row {id:3, nom:"A", stock:0} gives
         * {"id":"3","nom":"A"}.
         */
        public JSONObject getValues(String k)
        {
            if(entries.containsKey(k))
            {
                JSONObject object = new JSONObject();
                for(Map.Entry<String, Object> v : entries.get(k).entrySet())
                {
                    String myKey = v.getKey();
                    Object myValue = v.getValue();

                    if(!isNullValue(myValue))
                    {
                        try {
                            object.put(myKey, myValue.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if(object.length() > 0)
                {
                    return object;
                }
            }
            return null;
        }

        public static Jointure get(String key)
        {
            return map.get(key);
        }
    }

    /**
     * Returns a semicolon-separated text: a header of escaped column names in table_info order,
     * then one line per row. A null cell becomes an empty field, and every field, including the
     * last, is followed by ';', so the row (1, null) gives "1;;". Returns null for an empty table.
     */
    public static String exportToCSV(String tableName)
    {
        String csvString = "";
        String sql = "SELECT * FROM "+tableName;
        List<HashMap<String, Object>> tab = QueryExecutor.rawSelect(sql);

        if(tab.size() > 0)
        {
            List<String> columns = new ArrayList<>();
            List<HashMap<String, Object>> ret = QueryExecutor.rawSelect("pragma table_info(" + tableName + ")");
            for (HashMap<String, Object> h : ret) {
                columns.add(h.get("name").toString());
            }

            //Entêtes
            for (String s : columns) {
                // Header names go through SQLUtils.sqlEscapeString, while cell values below are
                // written with toString only.
                csvString += SQLUtils.sqlEscapeString(s) + ";";
            }

            csvString += System.getProperty("line.separator");

            for (HashMap<String, Object> h : tab) {
                for (String s : columns) {
                    if(h.get(s) != null) csvString += h.get(s).toString();
                    csvString += ";";
                }
                csvString += System.getProperty("line.separator");
            }
        }
        else
        {
            csvString = null;
        }

        return csvString;
    }

    /**
     * Exports the rows of tableName as a JSON array of objects; option is appended as written
     * after the table name, e.g. a WHERE clause. Each Jointure's table is loaded first and
     * registered under its key only if it has rows. For a non-empty cell whose column matches a
     * registered key, the matching lookup row is added under the jointure's label. Returns null
     * when the query returns no rows.
     */
    public static JSONArray exportTableToJSON(String tableName, String option, Jointure... jointures)
    {
        JSONArray array = new JSONArray();
        // Replaces the shared static registry, so lookups from an earlier export are dropped.
        Jointure.map = new HashMap<>();

        for(Jointure jointure : jointures)
        {
            jointure.initEntries();

            if(jointure.entries != null && !jointure.entries.isEmpty()) // On n'ajoute les jointures que si elles contiennent des n-uplets
            {
                Jointure.map.put(jointure.key, jointure);
            }
        }

        String sql = "SELECT * FROM " + tableName + " " + option;
        List<HashMap<String, Object>> tab = QueryExecutor.rawSelect(sql);

        if(tab.size() > 0)
        {
            List<String> columns = new ArrayList<>();
            List<HashMap<String, Object>> ret = QueryExecutor.rawSelect("pragma table_info(" + tableName + ")");
            for (HashMap<String, Object> h : ret)
            {
                columns.add(h.get("name").toString());
            }

            for (HashMap<String, Object> h : tab)
            {
                JSONObject cols = new JSONObject();

                for (String s : columns) {
                    if(h.get(s) != null)
                    {
                        try {
                            Object cellValue = h.get(s);

                            // Cells that are zero, blank, "0" or "[]" are left out of the object
                            // entirely rather than written as empty values.
                            if(!isNullValue(cellValue))
                            {
                                // Strings holding JSON become nested objects or arrays; other
                                // values are stored as they are.
                                cols.put(s, tryConvertToJSON(cellValue));
                                if(Jointure.map.containsKey(s))
                                {
                                    Jointure j = Jointure.get(s);
                                    if(j != null)
                                    {
                                        JSONObject values = j.getValues(cellValue.toString());
                                        if (values != null)
                                        {
                                            cols.put(j.label, values);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A failing cell is printed and skipped; the remaining columns of the
                            // row are still processed.
                            e.printStackTrace();
                        }
                    }
                }

                array.put(cols);
            }
        }
        else
        {
            return null;
        }

        return array;
    }

    /**
     * Counts as empty: null, Integer, Long or Float zero, and strings that are blank, "0" or "[]".
     * Other types, such as a Double 0.0, are not matched and count as values.
     */
    private static boolean isNullValue(Object value)
    {
        if(value == null)
        {
            return true;
        }
        if(value instanceof Integer && (Integer)value == 0)
        {
            return true;
        }
        if(value instanceof Long && ((Long)value).longValue() == 0)
        {
            return true;
        }
        if(value instanceof Float && ((Float)value).floatValue() == 0)
        {
            return true;
        }
        if(value instanceof String)
        {
            String str = String.valueOf(value);
            if(StringUtils.isBlank(str) || str.equals("0") || str.equals("[]"))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries the text as a JSON object, then as an array, and otherwise returns the original value;
     * "[1,2]" fails as an object and becomes a JSONArray, while "abc" comes back unchanged.
     */
    private static Object tryConvertToJSON(Object value)
    {
        if(value == null)
        {
            return null;
        }
        try
        {
            return new JSONObject(value.toString());
        }
        catch (Exception e)
        {
            try
            {
                return new JSONArray(value.toString());
            }
            catch (Exception e2)
            {
                return value;
            }
        }
    }

    /**
     * Size in KB of the active profile's database file, using integer division, so 2047 bytes
     * gives 1. Returns null when the file does not exist or any step throws.
     */
    public static Long getSizeDatabase(){
        Long size = null;
        try {
            File f = new File(CommonsCore.getContext().getApplicationInfo().dataDir + "/databases/" + ProfileHolder.getActive().getDbid() + ".db");
            if (f.exists()) {
                size = getFolderSize(f) / 1024; // Get size and convert bytes into Kb.
            }
        } catch (Exception ignored) {
            size = null;
        }
        return size;
    }

    /**
     * For a directory, sums the lengths of all files below it recursively; for a plain file,
     * returns its length.
     */
    private static long getFolderSize(File f) {
        long size = 0;
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }


    public interface FullDumpCallback {

        void onFullDumpCallback(String cb);
    }
}
