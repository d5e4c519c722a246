/*
 * Keeps a private copy of MappingManager's company values. The first getValues, or an explicit
 * load, fills it, and callers then get a read-only view. invalidateForAllProfiles drops the copy,
 * so the next read takes whatever database is open at that moment.
 */
package fr.zalritia.core.config.cache;

import fr.zalritia.core.config.MappingManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The company settings (entreprise_configurations) of the active profile, read once and kept in
 * memory; invalidated when the profile changes.
 */
public class EntrepriseCache {

    private static Map<String, Object> values;

    /**
     * Reads the settings of the open database now (before it is closed for an archive, say).
     */
    public static synchronized void load() {
        // Copying into a new HashMap detaches the cache from any later change to MappingManager's
        // map.
        values = new HashMap<>(MappingManager.getValues());
    }

    public static synchronized Map<String, Object> getValues() {
        if (values == null) {
            load();
        }
        // The view wraps the map held now. A later load swaps in a new map, so a view taken
        // earlier keeps the old values.
        return Collections.unmodifiableMap(values);
    }

    public static synchronized void invalidateForAllProfiles() {
        values = null;
    }
}
