/*
 * Supplies the migration manager with the default demo systems that RCCommons builds for the core
 * application context.
 */
package fr.zalritia.airkitchencore;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.demoManager.DemoSystem;
import fr.zalritia.core.migration.GlobalMigrationManager;

import java.util.List;

public class AKGlobalMigrationManager extends GlobalMigrationManager {

	@Override
	protected List<DemoSystem> getDemosSystem() {
		return RCCommons.getDefaultDemos(CommonsCore.getContext());
	}
}
