/*
 * Exposes the entreprise_configurations key/value table as an event. getParams and getMapForEDI
 * both read the whole table into a single map, and insert adds rows to it. It implements
 * LMBEventMaker directly and holds no state of its own.
 */
package fr.zalritia.core.model;

import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMBEntrepriseConfigurations implements LMBEventMaker {

    public static final String CONFIGURATION_KEY = "configuration_key";
    public static final String CONFIGURATION_VALUE = "configuration_value";

    public static final String CONFIGURATIONS_TABLE = "entreprise_configurations";

    private static final String EVT_CONFIG_NAME = "configurations";

    /**
     * Queries the table again on every call. Keys go through String.valueOf, so a null key becomes
     * "null", and when a key appears twice the row read last wins.
     */
    @Override
    public Map<String, Object> getParams() {
        String sql = "select * from " + CONFIGURATIONS_TABLE;
        List<HashMap<String, Object>> liste = QueryExecutor.rawSelect(sql);
        Map<String, Object> maps = new HashMap<>(0);
        for (Map<String, Object> o : liste) {
            maps.put(String.valueOf(o.get(CONFIGURATION_KEY)), o.get(CONFIGURATION_VALUE));
        }
        return maps;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        return getParams();
    }

    @Override
    public String getEvtModelName() {
        return EVT_CONFIG_NAME;
    }

    @Override
    public String getRefLmb() {
        return "";
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    /**
     * Escapes both values with sqlEscapeString. Each call adds a new row without replacing an
     * existing key, and a null configValue throws on toString.
     */
    public static void insert(String configKey, Object configValue){
        String sql = "INSERT INTO " + CONFIGURATIONS_TABLE + "(" + CONFIGURATION_KEY + ", " + CONFIGURATION_VALUE + ")" +
                " VALUES ("+ DatabaseUtils.sqlEscapeString(configKey)+", "+
                DatabaseUtils.sqlEscapeString(configValue.toString())+")";

        QueryExecutor.rawQuery(sql);
    }

}
