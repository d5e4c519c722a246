/*
 * Overrides several database migration steps with table changes specific to this app, each run on
 * the inherited database handle. Some steps replace the parent behaviour entirely, while
 * migration40 and migration98GL add a change and then call the parent step.
 */
package fr.zalritia.airkitchencore.migration;

import fr.zalritia.core.database.DBMigrationManager;

public class AK_DBMigrationManager extends DBMigrationManager {

    @Override
    public void changeTableZonePrepa() {
        // SQLite cannot rename or retype columns in place here, so the table is rebuilt. It is
        // renamed aside, recreated with the new schema, filled from the old copy, and the old copy
        // is dropped. The old uuid_imprimante column feeds the new uuid_imprimantes column, and
        // params stays NULL for every copied row.
        database.execSQL("ALTER TABLE preparations_zones RENAME TO preparations_zones_old");
        database.execSQL("CREATE TABLE preparations_zones (id_preparation_zone INTEGER PRIMARY KEY,lib TEXT,uuid_imprimantes TEXT,favori INTEGER,ordre INTEGER,actif INTEGER,params TEXT)");
        database.execSQL("INSERT INTO preparations_zones (id_preparation_zone, lib, uuid_imprimantes, favori, ordre, actif) SELECT id_preparation_zone, lib, uuid_imprimante, favori, ordre, actif FROM preparations_zones_old");
        database.execSQL("DROP TABLE preparations_zones_old");
    }

    @Override
    protected void refactoStatutCommande() {
        // Rewrites legacy status values in place: 'annule' becomes 'annulee' and 'validee' becomes
        // 'traitee'. Rows with any other status are untouched.
        database.execSQL("UPDATE commandes SET commande_statut = 'annulee' WHERE commande_statut = 'annule'");
        database.execSQL("UPDATE commandes SET commande_statut = 'traitee' WHERE commande_statut = 'validee'");
    }

    @Override
    protected void migration40() {
        database.execSQL("ALTER TABLE tables ADD COLUMN uuid_lm TEXT");
        super.migration40();
    }

    @Override
    protected void migration98GL() {
        // Re-adds the single-printer column only when it is absent, so running this after
        // changeTableZonePrepa does not fail on an existing column.
        addColumnIfNotExists("preparations_zones", "uuid_imprimante", "TEXT");
        super.migration98GL();
    }

}
