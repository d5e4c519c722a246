/*
 * Lazily caches the CONFIG_APK object. The first get reads it through the variable, and later
 * calls return that same instance until reset.
 */
package fr.zalritia.core.config.variable.datas;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import org.json.JSONObject;

/**
 * Settings of the application sent by the back office (CONFIG_APK), read once until reset.
 */
public class ConfigAPK {

    private static JSONObject config;

    public static synchronized JSONObject get() {
        if (config == null) {
            // The cached object is shared, not copied, so a caller that edits it changes what
            // later get calls return.
            config = RoverCashVariableInstance.CONFIG_APK.get();
        }
        return config;
    }

    /**
     * Forgets the settings read, so the next read takes the stored ones.
     */
    public static synchronized void reset() {
        config = null;
    }
}
