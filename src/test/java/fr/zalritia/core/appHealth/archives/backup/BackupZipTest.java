/*
 * Checks the daily backup zip built by SauvegardeGenerator. No zip is made while the profile
 * database is open. Once it is closed, the zip holds the database copy and the preferences, and
 * the progress callback reaches 100. A second request on the same day returns the same file
 * without redoing the work.
 */
package fr.zalritia.core.appHealth.archives.backup;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.appHealth.archives.ArchivesTables;
import fr.zalritia.core.database.ProfileDb;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The daily backup zips the closed database and the preferences, once per day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupZipTest {

    @Test
    public void zipHoldsDatabaseAndPrefsAndIsMadeOncePerDay() throws Exception {
        SQLiteDatabase db = ProfileDb.open();
        Sauvegardes save = new Sauvegardes(ArchivesTables.ArchiveStatut.archivage, Sauvegardes.SaveType.automatic);
        // With the database open, generateZipFile returns null.
        assertNull("never while the database is open", new SauvegardeGenerator().generateZipFile(save, null));

        db.close();
        List<Integer> progress = new ArrayList<>();
        // progress collects each percentage the generator reports.
        File zip = new SauvegardeGenerator().generateZipFile(save, progress::add);
        assertNotNull(zip);
        List<String> names = new ArrayList<>();
        try (ZipFile z = new ZipFile(zip)) {
            z.stream().forEach(e -> names.add(e.getName()));
        }
        assertTrue(names.toString(), names.stream().anyMatch(n -> n.endsWith("tmp_bdd.db")));
        assertTrue(names.toString(), names.stream().anyMatch(n -> n.endsWith("tmp_globalPref.txt")));
        // The highest reported value must be 100, showing the build reached its end.
        assertEquals(Integer.valueOf(100), Collections.max(progress));

        progress.clear();
        // The same file comes back on the second request, with at most one progress report.
        assertEquals(zip, new SauvegardeGenerator().generateZipFile(save, progress::add));
        assertTrue(progress.size() <= 1);
    }
}
