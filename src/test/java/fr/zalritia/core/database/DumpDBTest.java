/*
 * Checks that LMBDumpDB, run asynchronously on a list of tables, produces a script that can be
 * replayed with execSQL. The test seeds tables_salles with a label holding apostrophes and a row
 * with a NULL label, and empties clients. It waits on the main looper for the result, then deletes
 * the rows and replays the script statement by statement to get them back.
 */
package fr.zalritia.core.database;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** LMBDumpDB returns a SQL script for the chosen tables that rebuilds their rows elsewhere. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DumpDBTest {

    @org.junit.After
    public void forget() throws Exception {
        fr.zalritia.airkitchen.DemoProfile.forget();
    }

    @Test
    public void scriptReplaysRowsAndSkipsEmptyTables() throws Exception {
        SQLiteDatabase db = ProfileDb.open();
        db.execSQL("DELETE FROM tables_salles");
        // Each doubled quote inside a SQL literal stores one apostrophe, so the label is Salle
        // d'O'Neil, and the script must escape it again for the replay to work.
        db.execSQL("INSERT INTO tables_salles (id_salle, lib, actif) VALUES (1, 'Salle d''O''Neil', 1), (2, NULL, 0)");
        db.execSQL("DELETE FROM clients");
        final String[] result = new String[1];
        final int[] progress = new int[2];
        // Each onProgress call overwrites the array, so only the last reported pair is checked.
        new LMBDumpDB(Arrays.asList("clients", "tables_salles"), new LMBDumpDB.DumpDBListener() {
            @Override public void dumpingTable(String table) {}
            @Override public void onResult(String r) { result[0] = r; }
            @Override public void onProgress(int p, int max) { progress[0] = p; progress[1] = max; }
        }).execute();
        // The result is delivered through the main looper, which is idled for at most 200 rounds
        // of 10 ms, about 2 s.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(result[0]);
        assertFalse(result[0].contains("`clients`"));
        assertArrayEquals(new int[]{1, 1}, progress);

        db.execSQL("DELETE FROM tables_salles");
        // The script is split on a semicolon followed by a newline, and empty pieces, such as the
        // one after the last statement, are skipped.
        for (String statement : result[0].split(";\n")) {
            if (!statement.trim().isEmpty()) db.execSQL(statement);
        }
        assertEquals("Salle d'O'Neil", QueryExecutor.rawSelectValue("SELECT lib FROM tables_salles WHERE id_salle = 1"));
        assertEquals(2, QueryExecutor.getCountOf("tables_salles", ""));
    }
}
