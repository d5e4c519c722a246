/*
 * Gives tests a working profile database. It initialises the core and payment layers, copies the
 * bundled base_akv3.db asset to a temp file, migrates it inside one transaction and registers it
 * with DatabaseMaster, so later queries and saves go to that copy.
 */
package fr.zalritia.core.database;

import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.airkitchencore.migration.AK_DBMigrationManager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.RuntimeEnvironment;

/** Test fixture: a migrated copy of the profile database made active. */
public final class ProfileDb {
    private ProfileDb() {}

    public static SQLiteDatabase open() throws Exception {
        fr.zalritia.core.CommonsCore.init(RuntimeEnvironment.getApplication());
        fr.zalritia.tpe.RCTpe.init(RuntimeEnvironment.getApplication(), null);
        File f = File.createTempFile("profile", ".db");
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("database/base_akv3.db")) {
            // createTempFile has already created an empty file, so the copy must replace it or
            // Files.copy would fail.
            Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(f, null);
        db.beginTransaction();
        new AK_DBMigrationManager().migrate(db);
        db.setTransactionSuccessful();
        db.endTransaction();
        DatabaseMaster.getInstance().setActiveDatabase(db);
        return db;
    }
}
