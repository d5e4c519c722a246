/*
 * Derives the searchable field names from the PANIER_SCAN_RAPIDE object and caches them. getFields
 * loads on first use and hands out copies, and calling load again picks up a changed object.
 */
package fr.zalritia.core.config.variable.datas;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * The fields a code typed or scanned in the basket is looked up in, from PANIER_SCAN_RAPIDE
 * ({"code_barre":1,"reference":1,...}); loaded again when the back office changes it.
 */
public class UniversalSearchFunction {

    private static List<String> fields;

    public static synchronized void load() {
        List<String> list = new ArrayList<>();
        JSONObject config = RoverCashVariableInstance.PANIER_SCAN_RAPIDE.get();
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key counts as enabled when its value reads as the integer 1 or as true.
            // {"code_barre":1,"reference":"1","ean":true,"libelle":0,"ref":2} keeps code_barre,
            // reference and ean.
            if (config.optInt(key, 0) == 1 || config.optBoolean(key, false)) {
                list.add(key);
            }
        }
        // The new list replaces the old one whole; its order is that of the object's key
        // iteration.
        fields = list;
    }

    public static synchronized List<String> getFields() {
        if (fields == null) {
            load();
        }
        return new ArrayList<>(fields);
    }
}
