/*
 * Hooks into common migration step 5 to move three sale-mode variables out of the global scope
 * before the shared step runs.
 */
package fr.zalritia.airkitchencore.migration;

import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.core.config.variable.definition.RoverCashScope;
import fr.zalritia.core.migration.CommonsMigrationManager;

public class AK_CommonsMigrationManager extends CommonsMigrationManager {
    @Override
    protected void migration5() {
        AKVariablesInstances.AK_VENTE_A_TABLE.migrateFrom(RoverCashScope.GLOBAL);
        AKVariablesInstances.AK_VENTE_COMPTOIR_SUR_PLACE.migrateFrom(RoverCashScope.GLOBAL);
        AKVariablesInstances.AK_VENTE_COMPTOIR_EMPORTER.migrateFrom(RoverCashScope.GLOBAL);
        // The parent step runs after the three variable migrations, so it sees them already moved
        // out of RoverCashScope.GLOBAL.
        super.migration5();
    }
}
