/*
 * Runs version migrations. migrate() compares the stored version with the maximum and, when
 * behind, hands the first missing version to the subclass, which applies each step and records it.
 * The static helpers reach the concrete managers through migrationManagerGetter, which must be set
 * before either is called.
 */
package fr.zalritia.core.migration;

import fr.zalritia.core.database.DBMigrationManager;
import fr.zalritia.core.logger.Log_Dev;

/**
 * Pilote de versions : migrate() fait passer les étapes de la version courante + 1 jusqu'au
 * maximum (les sous-classes enchaînent leurs étapes dans migrate(int from) et notent chaque
 * version atteinte par setVersion).
 */
public abstract class MigrationManager {

    /** Donné par l'application au démarrage (AbstractApplication). */
    public static MigrationManagerGetter migrationManagerGetter;

    public interface MigrationManagerGetter {
        DBMigrationManager getDBMigrationManager();

        GlobalMigrationManager getGlobalMigrationManager();

        CommonsMigrationManager getCommonsMigrationManager();
    }

    protected abstract int getCurrentVersion();

    protected abstract int getVersionMax();

    protected abstract void setVersion(int version);

    protected abstract void migrate(int from);

    public void migrate() {
        int current = getCurrentVersion();
        // Nothing runs when the version is already at or past the maximum. For example, current 3
        // and max 5 calls migrate(4), and the subclass carries on to 5.
        if (current < getVersionMax()) {
            Log_Dev.general.i(getClass(), "migrate", "from " + current + " to " + getVersionMax());
            migrate(current + 1);
        }
    }

    /** Migrations de l'entreprise (base ouverte), puis la suite. */
    public static void executeCommons(Runnable then) {
        // Any exception is logged and swallowed, so then always runs and startup continues.
        try {
            migrationManagerGetter.getCommonsMigrationManager().migrate();
        } catch (Exception e) {
            Log_Dev.general.e(MigrationManager.class, "executeCommons", e);
        }
        then.run();
    }

    public static void executeGlobal() {
        // Unlike executeCommons, exceptions here propagate to the caller.
        migrationManagerGetter.getGlobalMigrationManager().migrate();
    }
}
