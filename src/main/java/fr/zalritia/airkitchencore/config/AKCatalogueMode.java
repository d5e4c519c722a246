/*
 * For slave-mode catalogues above version 1.1, adds five room, table, plan and preparation-zone
 * tables to the parent's list of tables carrying a slave-side id. Other modes return the parent
 * list unchanged.
 */
package fr.zalritia.airkitchencore.config;

import fr.zalritia.core.config.manager.LMBVersionning;
import fr.zalritia.core.connecteurs.esb2.synchro_catalogue_new.CatalogueMode;

import java.util.Arrays;
import java.util.List;

public class AKCatalogueMode extends CatalogueMode {

    @Override
    public List<String> getListTableWithEsclaveId() {
        List<String> tables = super.getListTableWithEsclaveId();
        switch (getMode()) {
            case esclave:
                if (getVersion().isMoreThan(LMBVersionning.Version.VERSION_1_1, false)) {
                    tables.addAll(Arrays.asList("tables", "tables_salles", "plans_salles_composants", "plans_composants", "preparations_zones"));
                }
                break;
        }
        return tables;
    }
}
