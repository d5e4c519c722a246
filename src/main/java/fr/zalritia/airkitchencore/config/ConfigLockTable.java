/*
 * Holds the table-plan lock settings as one JSON object read from the LOCK_PLAN_TABLE variable.
 * The lock flag and orientation sit at top level, and each room's coordinates sit in a nested
 * object keyed by the room's key value. Each write changes the cached object and saves the whole
 * object back to the variable.
 */
package fr.zalritia.airkitchencore.config;

import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLockTable {
    private static JSONObject jsonLock;

    public static JSONObject get() {
        // Loaded once and then cached, so later reads do not see changes made to the variable by
        // other code.
        if (jsonLock == null) {
            jsonLock = RoverCashVariableInstance.LOCK_PLAN_TABLE.get();
        }
        return jsonLock;
    }

    public static void set(String key, Object value) throws JSONException {
        JSONObject json = get();
        // The cached object is changed in place and then written back whole.
        json.put(key, value);
        RoverCashVariableInstance.LOCK_PLAN_TABLE.set(json);
    }

    public static final String ORIENTATION = "orientation";
    public static final String IS_LOCK = "isLock";

    public static boolean isLock() {
        return GetterUtil.getBoolean(get(), IS_LOCK);
    }

    public static int getOrientationLocked() {
        return GetterUtil.getInt(get(), ORIENTATION);
    }

    // Coordinates are stored per room, keyed by the room's id
    public static JSONObject getCoordinateLock(AKSalle salle) {
        return GetterUtil.getJson(get(), GetterUtil.getString(salle.getKeyValue()));
    }

    public static float getCoordinateLock(AKSalle salle, String key) {
        return GetterUtil.getFloat(getCoordinateLock(salle), key);
    }

    public static void setCoordinateLock(AKSalle salle, String key, float value) throws JSONException {
        // The room's coordinate object is read, updated with the new value and stored back under
        // the room's key.
        JSONObject json = getCoordinateLock(salle);
        json.put(key, value);
        set(GetterUtil.getString(salle.getKeyValue()), json);
    }
}
