/*
 * Checks whether a marketplace module is enabled by counting joined module and config rows in the
 * local database.
 */
package fr.zalritia.core.marketPlace;

import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.marketPlace.modules.LMBModule;

/** Modules de la place de marché activés pour la caisse (un module actif a une configuration active). */
public class ModulesHolder {

    /**
     * True when at least one configuration with ACTIF = 1 is joined to a module whose ref equals
     * the enum name, for example nepting. sqlEscapeString quotes the name, and several active
     * configs still give true.
     */
    public static boolean isActif(LMBModule.RefModules ref) {
        return QueryExecutor.rawSelectLong("SELECT COUNT(*) FROM " + MarketplaceModule.SQL_TABLE + " m JOIN " + MarketplaceConfig.SQL_TABLE
                + " c ON c.id_mkp_module = m.id_mkp_module WHERE c." + MarketplaceConfig.ACTIF + " = 1 AND m." + MarketplaceModule.REF_MKP_MODULE
                + " = " + DatabaseUtils.sqlEscapeString(ref.name())) > 0;
    }
}
