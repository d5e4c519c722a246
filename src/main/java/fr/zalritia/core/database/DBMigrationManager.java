package fr.zalritia.core.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.logger.Log_Dev;

/**
 * Migrations du schéma d'une base d'entreprise. La version atteinte est gardée dans
 * PRAGMA user_version ; chaque étape passe dans sa propre transaction sur la base donnée
 * (la base n'est pas encore la base active quand les migrations passent).
 * La base modèle (assets database/base_akv3.db) est à la version 0.
 */
public class DBMigrationManager {

    public static final int VERSION_40 = 40;
    public static final int VERSION_62 = 62;
    public static final int VERSION_75 = 75;
    public static final int VERSION_98 = 98;
    /**
     * MAX must stay equal to the highest step that migrate runs.
     */
    public static final int MAX = VERSION_98;

    protected SQLiteDatabase database;

    /**
     * The version is read once at the start, so each guard compares against the starting value.
     * Example: a base at 62 skips the first two steps and runs 75 and then 98; the model base at 0
     * runs all four.
     */
    public void migrate(SQLiteDatabase database) {
        this.database = database;
        int version = database.getVersion();
        if (version < VERSION_40) {
            step(VERSION_40, this::migration40);
        }
        if (version < VERSION_62) {
            step(VERSION_62, this::changeTableZonePrepa);
        }
        if (version < VERSION_75) {
            step(VERSION_75, this::refactoStatutCommande);
        }
        if (version < VERSION_98) {
            step(VERSION_98, this::migration98GL);
        }
    }

    /**
     * Une étape dans sa propre transaction ; dans la transaction de l'appelant (création d'une
     * entreprise), directement : une étape en échec est journalisée et n'annule pas le reste.
     */
    private void step(int version, Runnable migration) {
        // When the caller already holds a transaction, this step neither begins nor ends one. Its
        // changes then commit or roll back with the caller's transaction.
        boolean nested = database.inTransaction();
        if (!nested) {
            database.beginTransaction();
        }
        try {
            migration.run();
            // setVersion is called inside the same transaction as the schema change, so a
            // rolled-back step also leaves user_version unchanged. If the migration throws, this
            // line is never reached.
            database.setVersion(version);
            if (!nested) {
                database.setTransactionSuccessful();
            }
            Log_Dev.sql.i(DBMigrationManager.class, "migrate", "migration " + version);
        } catch (Exception e) {
            Log_Dev.sql.e(DBMigrationManager.class, "migrate", "migration " + version + " : " + e.getMessage());
        } finally {
            if (!nested) {
                database.endTransaction();
            }
        }
    }

    /** Identifiant LM des objets synchronisés. */
    protected void migration40() {
        // Each column is added only when missing, so running this step again on a partly migrated
        // base does not fail on a duplicate column.
        addColumnIfNotExists("ventes", "uuid_lm", "TEXT");
        addColumnIfNotExists("clients", "uuid_lm", "TEXT");
    }

    /** Zones de préparation : plusieurs imprimantes par zone (colonne propre à l'application). */
    public void changeTableZonePrepa() {
    }

    /** Valeurs des statuts de commande (propres à l'application). */
    protected void refactoStatutCommande() {
    }

    protected void migration98GL() {
        addColumnIfNotExists("tables", "uuid_lm", "TEXT");
    }

    protected boolean columnExists(String table, String column) {
        Cursor c = database.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            while (c.moveToNext()) {
                if (column.equals(c.getString(c.getColumnIndexOrThrow("name")))) {
                    return true;
                }
            }
            return false;
        } finally {
            c.close();
        }
    }

    protected void addColumnIfNotExists(String table, String column, String type) {
        if (!columnExists(table, column)) {
            // SQLite's ALTER TABLE ADD COLUMN appends the column to the existing table, leaving
            // existing rows with NULL in it.
            database.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
        }
    }
}
