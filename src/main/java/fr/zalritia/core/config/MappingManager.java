/*
 * Every read goes through getVariableValue, which answers from the cache, else from the store of
 * the variable's scope, else with the default. Writes compare the formatted text with what is
 * stored and notify the variable only when it changed. Cache keys join scope and key, so one key
 * can exist in both scopes. ENTREPRISE storage is a key/value row written by update-or-insert, and
 * GLOBAL storage is a preference with the rcvar_ prefix. Store access and cache changes happen
 * under the instance lock, while variable listeners are notified after the lock is released.
 */
package fr.zalritia.core.config;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.VariableValueManager;
import fr.zalritia.core.config.variable.definition.RoverCashScope;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.DatabaseMaster;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEntrepriseConfigurations;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads and writes the values of the configuration variables and keeps the values read in a map
 * until clearMap. ENTREPRISE values live in the entreprise_configurations table of the active
 * database, GLOBAL values in the application's preferences.
 */
public class MappingManager {

    private static final String GLOBAL_PREFIX = "rcvar_";
    private static MappingManager INSTANCE;

    /**
     * Typed values by scope-qualified key. An entry is removed when its stored value is deleted or
     * migrated.
     */
    private final Map<String, Object> map = new HashMap<>();

    public static synchronized MappingManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MappingManager();
        }
        return INSTANCE;
    }

    public synchronized void clearMap() {
        map.clear();
    }

    private static String mapKey(String key, RoverCashScope scope) {
        // Example: key "x" in GLOBAL scope becomes "GLOBAL:x".
        return scope.name() + ":" + key;
    }

    /**
     * The stored value, else the variable's default. Values are kept in the map only once read
     * from a reachable store (an ENTREPRISE value needs the active database).
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getVariableValue(RoverCashVariable<T> variable) {
        String mapKey = mapKey(variable.getKey(), variable.getScope());
        if (map.containsKey(mapKey)) {
            return (T) map.get(mapKey);
        }
        // When the store is unreachable the default is returned without caching it, so the stored
        // value is read once the database or context becomes available.
        if (!isReachable(variable.getScope())) {
            return variable.getDefaultValue();
        }
        String stored = readStored(variable.getKey(), variable.getScope());
        T value = variable.getDefaultValue();
        if (stored != null) {
            try {
                value = (T) VariableValueManager.getInstance().parse(variable, stored);
            } catch (Exception e) {
                // Unreadable text is logged and the default is cached in its place, so the warning
                // appears only once until clearMap.
                Log_Dev.configuration.w(MappingManager.class, "getVariableValue", "Valeur illisible pour " + variable.getKey() + " : " + stored);
            }
        }
        map.put(mapKey, value);
        return value;
    }

    /**
     * Stores the value (a value of another type is read from its text). Returns true when the
     * stored value changed; the variable's set listeners then run.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean setVariableValue(RoverCashVariable variable, Object value) {
        VariableValueManager valueManager = VariableValueManager.getInstance();
        Object typed = value;
        // A value of another type is converted by format and then parse. A failed conversion
        // rejects the whole call without touching the store.
        if (value != null && !variable.getType().isInstance(value)) {
            try {
                typed = valueManager.parse(variable, valueManager.format(value));
            } catch (Exception e) {
                Log_Dev.configuration.w(MappingManager.class, "setVariableValue", "Valeur refusée pour " + variable.getKey() + " : " + value);
                return false;
            }
        }
        String text = valueManager.format(typed);
        synchronized (this) {
            if (!isReachable(variable.getScope())) {
                return false;
            }
            String old = readStored(variable.getKey(), variable.getScope());
            // The comparison is on the formatted text, so an equal value refreshes the cache but
            // does not notify listeners.
            if (text == null ? old == null : text.equals(old)) {
                map.put(mapKey(variable.getKey(), variable.getScope()), typed);
                return false;
            }
            // A value that formats to null deletes the stored entry, letting the default answer
            // again.
            if (text == null) {
                deleteStored(variable.getKey(), variable.getScope());
                map.remove(mapKey(variable.getKey(), variable.getScope()));
            } else {
                writeStored(variable.getKey(), variable.getScope(), text);
                map.put(mapKey(variable.getKey(), variable.getScope()), typed);
            }
        }
        // Listeners run after the lock is released.
        variable.notifyVariableSet();
        return true;
    }

    /**
     * Removes the stored value, so the default answers again. True when a value was stored.
     */
    public boolean eraseVariableValue(RoverCashVariable<?> variable) {
        boolean erased;
        synchronized (this) {
            if (!isReachable(variable.getScope())) {
                return false;
            }
            // The delete runs even when nothing was stored; only the result and the notification
            // depend on this check.
            erased = readStored(variable.getKey(), variable.getScope()) != null;
            deleteStored(variable.getKey(), variable.getScope());
            map.remove(mapKey(variable.getKey(), variable.getScope()));
        }
        if (erased) {
            variable.notifyVariableSet();
        }
        return erased;
    }

    public synchronized void removeVariable(String key, RoverCashScope scope) {
        if (isReachable(scope)) {
            deleteStored(key, scope);
        }
        // The cache entry is removed even when the store is unreachable.
        map.remove(mapKey(key, scope));
    }

    /**
     * The value of the variable stored under that key, or the stored text when no variable has
     * that key (ENTREPRISE first, then GLOBAL); null when nothing is stored.
     */
    public Object getVariableValue(String key) {
        RoverCashVariable variable = RoverCashVariableInstance.getRoverCashVariableByKey(key);
        if (variable != null) {
            return getVariableValue(variable);
        }
        synchronized (this) {
            // ENTREPRISE is searched before GLOBAL, so a key stored in both returns the ENTREPRISE
            // text. These raw texts are not cached.
            for (RoverCashScope scope : new RoverCashScope[]{RoverCashScope.ENTREPRISE, RoverCashScope.GLOBAL}) {
                if (isReachable(scope)) {
                    String stored = readStored(key, scope);
                    if (stored != null) {
                        return stored;
                    }
                }
            }
        }
        return null;
    }

    public RoverCashVariable getVariable(String key) {
        return RoverCashVariableInstance.getRoverCashVariableByKey(key);
    }

    /**
     * Moves a value stored under the variable's key in oldScope to the variable's own scope,
     * unless that scope already holds one.
     */
    public synchronized void migrate(RoverCashVariable<?> variable, RoverCashScope oldScope) {
        // Nothing happens unless the scopes differ and both stores are reachable.
        if (oldScope == variable.getScope() || !isReachable(oldScope) || !isReachable(variable.getScope())) {
            return;
        }
        String old = readStored(variable.getKey(), oldScope);
        if (old != null) {
            // A value already in the new scope wins, and the old one is still deleted.
            if (readStored(variable.getKey(), variable.getScope()) == null) {
                writeStored(variable.getKey(), variable.getScope(), old);
            }
            deleteStored(variable.getKey(), oldScope);
            map.remove(mapKey(variable.getKey(), oldScope));
            // Both cache entries are dropped so the next read reloads from the store.
            map.remove(mapKey(variable.getKey(), variable.getScope()));
        }
    }

    /**
     * Stores each key/value of a demo's variables; keys of no known variable are stored as
     * ENTREPRISE values as they are.
     */
    public static void setValues(JSONObject values) {
        if (values == null) {
            return;
        }
        MappingManager manager = getInstance();
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = values.opt(key);
            RoverCashVariable variable = RoverCashVariableInstance.getRoverCashVariableByKey(key);
            if (variable != null) {
                // Known keys get conversion, the change check and notification through
                // setVariableValue.
                manager.setVariableValue(variable, value);
            } else if (value != null && manager.isReachable(RoverCashScope.ENTREPRISE)) {
                synchronized (manager) {
                    // Unknown keys are written in their string form, with no cache entry and no
                    // notification.
                    manager.writeStored(key, RoverCashScope.ENTREPRISE, String.valueOf(value));
                }
            }
        }
    }

    /**
     * Every ENTREPRISE value stored in the active database, by key.
     */
    public static Map<String, Object> getValues() {
        Map<String, Object> values = new LinkedHashMap<>();
        SQLiteDatabase database = DatabaseMaster.getInstance().getDatabase();
        // Without a database the map is empty.
        if (database == null) {
            return values;
        }
        // Rows come ordered by key, and the LinkedHashMap keeps that order. Values stay the raw
        // stored text.
        try (Cursor c = database.rawQuery("SELECT " + LMBEntrepriseConfigurations.CONFIGURATION_KEY + ", " + LMBEntrepriseConfigurations.CONFIGURATION_VALUE
                + " FROM " + LMBEntrepriseConfigurations.CONFIGURATIONS_TABLE + " ORDER BY " + LMBEntrepriseConfigurations.CONFIGURATION_KEY, null)) {
            while (c.moveToNext()) {
                values.put(c.getString(0), c.getString(1));
            }
        }
        return values;
    }

    private boolean isReachable(RoverCashScope scope) {
        if (scope == RoverCashScope.GLOBAL) {
            // GLOBAL needs only an application context, while ENTREPRISE needs an open active
            // database.
            return CommonsCore.getContext() != null;
        }
        SQLiteDatabase database = DatabaseMaster.getInstance().getDatabase();
        return database != null && database.isOpen();
    }

    private String readStored(String key, RoverCashScope scope) {
        if (scope == RoverCashScope.GLOBAL) {
            return CommonsCore.getSharedPreferences().getString(GLOBAL_PREFIX + key, null);
        }
        SQLiteDatabase database = DatabaseMaster.getInstance().getDatabase();
        try (Cursor c = database.rawQuery("SELECT " + LMBEntrepriseConfigurations.CONFIGURATION_VALUE + " FROM " + LMBEntrepriseConfigurations.CONFIGURATIONS_TABLE
                + " WHERE " + LMBEntrepriseConfigurations.CONFIGURATION_KEY + " = ?", new String[]{key})) {
            // Only the first matching row is read; no row gives null.
            return c.moveToFirst() ? c.getString(0) : null;
        } catch (Exception e) {
            Log_Dev.configuration.e(MappingManager.class, "readStored", e.getMessage());
            return null;
        }
    }

    private void writeStored(String key, RoverCashScope scope, String value) {
        if (scope == RoverCashScope.GLOBAL) {
            CommonsCore.getSharedPreferences().edit().putString(GLOBAL_PREFIX + key, value).apply();
            return;
        }
        SQLiteDatabase database = DatabaseMaster.getInstance().getDatabase();
        ContentValues values = new ContentValues();
        values.put(LMBEntrepriseConfigurations.CONFIGURATION_VALUE, value);
        // Updating first keeps the existing row of a key that is already stored.
        int updated = database.update(LMBEntrepriseConfigurations.CONFIGURATIONS_TABLE, values,
                LMBEntrepriseConfigurations.CONFIGURATION_KEY + " = ?", new String[]{key});
        // When no row was updated, the key is inserted as a new row.
        if (updated == 0) {
            values.put(LMBEntrepriseConfigurations.CONFIGURATION_KEY, key);
            database.insert(LMBEntrepriseConfigurations.CONFIGURATIONS_TABLE, null, values);
        }
    }

    private void deleteStored(String key, RoverCashScope scope) {
        if (scope == RoverCashScope.GLOBAL) {
            CommonsCore.getSharedPreferences().edit().remove(GLOBAL_PREFIX + key).apply();
            return;
        }
        // Deleting a key that is not stored affects no row.
        DatabaseMaster.getInstance().getDatabase().delete(LMBEntrepriseConfigurations.CONFIGURATIONS_TABLE,
                LMBEntrepriseConfigurations.CONFIGURATION_KEY + " = ?", new String[]{key});
    }
}
