/*
 * Static helpers for converting between org.json values and Java collections, with no shared
 * state. mapToJSON, listToJsonArray and convertAllValuesToJSON call one another recursively, so
 * nested Maps, Lists and strings holding JSON text become a JSONObject/JSONArray tree. jsonToMap
 * and jsonArrayToList go the other way. concatArray and sortJsonArray build a new array from the
 * elements of existing ones.
 */
package fr.zalritia.core.utils;

import fr.zalritia.core.LMBLog;
import fr.zalritia.core.json.parcelable.JSONArrayParcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.ConvertUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * Crée un nouveau JSONArray qui contient tous les éléments présent dans
     * arrays, dans l'ordre
     *
     * @param arrays un nombre variable de JSONArray
     * @return un nouveau JSONArray au contenu combiné
     */
    public static JSONArray concatArray(JSONArray... arrays) {
        // The result is a JSONArrayParcelable even though the declared type is JSONArray. Example:
        // concatArray([1,2],[3]) gives [1,2,3], and no arguments give an empty array. Each
        // argument must be non-null, because length() is called on it.
        JSONArray result = new JSONArrayParcelable();
        for (JSONArray array : arrays) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    result.put(array.get(i));
                } catch (JSONException e) {
                    // An element whose get throws is logged and skipped, so the elements after it
                    // move down one index.
                    LMBLog.exception("JSONException", e.getMessage(), e);
                }
            }
        }
        return result;
    }

    /**
     * Nested objects are flattened and also kept. For {"a":{"b":1}} the map holds "b"->1 and
     * "a"->the JSONObject itself. When an inner key equals an outer key, the value put last in key
     * iteration order wins. JSONArray values are stored as they are.
     */
    public static HashMap<String, Object> jsonToMap(JSONObject json) {
        HashMap<String, Object> retMap = new HashMap<String, Object>();
        Iterator<String> keysItr = json.keys();
        while(keysItr.hasNext()) {
            String key = keysItr.next();

            Object value = null;
            try {
                value = json.get(key);
            } catch (JSONException e) {
                LMBLog.exception("JSONException", e.getMessage(), e);
                // Skips the key, so a failing key is absent from the map instead of being mapped
                // to null.
                continue;
            }

            if(value instanceof JSONObject) {
                retMap.putAll(jsonToMap((JSONObject) value));
                retMap.put(key, value);
            }else{
                retMap.put(key, value);
            }
        }
        return retMap;
    }

    public static JSONObject mapToJSON(Map<? extends Object, ? extends Object> map){
        JSONObject json = new JSONObject();
        for (Map.Entry<? extends Object, ? extends Object> entry: map.entrySet()) {
            // Keys are stringified, so key 1 and key "1" collide and the later entry overwrites
            // the earlier one. A null key becomes "null".
            String key = String.valueOf(entry.getKey());

            Object value = convertAllValuesToJSON(entry.getValue());

            try {
                json.put(key, value);
            } catch (JSONException e) {
            }
        }
        return json;
    }

    public interface JSONable {
        JSONObject toJSON();
    }

    public static JSONObject objectToJSON(Object objectToParse){
        // A null argument fails this instanceof check, so both null and non-JSONable objects yield
        // an empty JSONObject.
        if(objectToParse instanceof JSONable){
            return ((JSONable) objectToParse).toJSON();
        }else {
            return new JSONObject();
        }
    }

    /**
     * Converts one level only: nested JSONObject and JSONArray elements stay as they are in the
     * raw list.
     */
    public static List jsonArrayToList(JSONArray jsonArray){
        List list = new ArrayList();
        for(int i = 0; i < jsonArray.length(); i++){
            try {
                list.add(jsonArray.get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static JSONArray listToJsonArray(List list){
        JSONArray jsonArray = new JSONArray();
        for(Object o : list){
            // Each element goes through convertAllValuesToJSON, so a Map element becomes a
            // JSONObject and a string such as "[1,2]" becomes a JSONArray.
            jsonArray.put(convertAllValuesToJSON(o));
        }
        return jsonArray;
    }

    /**
     * Each value is tried in turn as array text, object text, a Map and finally a List; the
     * first form that works is converted recursively, and any other value is returned unchanged.
     */
    public static Object convertAllValuesToJSON(Object input){
        Object result = input;
        try{
            // A Map or List is converted from its own entries below, not from its toString text.
            if(input instanceof Map || input instanceof List){
                throw new Exception();
            }
            try {
                // Any value whose toString is array text is parsed, so a plain string field
                // "[1,2]" comes back as a JSONArray, not a String.
                result = new JSONArray(input.toString());
                JSONArray jsonArray = (JSONArray) result;
                for(int i = 0; i < jsonArray.length(); ++i) {
                    // Replaces each element in place, which converts strings nested inside the
                    // parsed text too.
                    jsonArray.put(i, convertAllValuesToJSON(jsonArray.get(i)));
                }
                return result;
            }catch (Exception e){
                // result still holds the input here, because the failed JSONArray constructor
                // never assigned it. Text such as "abc" or the number 5 fails here as well and
                // falls to the Map branch.
                result = new JSONObject(result.toString());
                JSONObject jsonObject = (JSONObject) result;
                Iterator iteratorObj = jsonObject.keys();
                while(iteratorObj.hasNext()){
                    String key = iteratorObj.next().toString();
                    jsonObject.put(key, convertAllValuesToJSON(jsonObject.get(key)));
                }
                return result;
            }
        }catch (Exception e){
            try {
                // The cast throws for anything that is not a Map, which moves on to the List
                // branch.
                result = mapToJSON((Map<? extends Object, ? extends Object>) result);
                JSONObject jsonObject = (JSONObject) result;
                Iterator iteratorObj = jsonObject.keys();
                while(iteratorObj.hasNext()){
                    String key = iteratorObj.next().toString();
                    jsonObject.put(key, convertAllValuesToJSON(jsonObject.get(key)));
                }
                return result;
            }catch (Exception e1){
                try {
                    if(result instanceof List) {
                        List list = (List) result;
                        JSONArray jsonArray = new JSONArray();
                        for (Object o : list) {
                            jsonArray.put(convertAllValuesToJSON(o));
                        }
                        result = jsonArray;
                    }else
                        throw new Exception();
                }catch (Exception e3){}
            }
        }
        return result;
    }

    /**
     * Sorts JSONObjects in descending order of keyToSort after converting each value to theClass.
     * With Integer, values 3, 10, 7 come out as 10, 7, 3. With String they come out as "7", "3",
     * "10", because the comparison is by text. A non-object element makes getJSONObject throw, and
     * that exception reaches the caller.
     */
    public static <T  extends Comparable> JSONArray sortJsonArray (JSONArray jsonArray, String keyToSort, Class<T> theClass ) throws Exception {
        List<JSONObject> jsons = new ArrayList<JSONObject>();
        for (int i = 0; i < jsonArray.length(); i++) {
            jsons.add(jsonArray.getJSONObject(i));
        }
        class KeyComparator implements java.util.Comparator<JSONObject> {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                try {
                    T l1 = (T) ConvertUtils.convert( lhs.get(keyToSort), theClass);
                    T l2 = (T) ConvertUtils.convert( rhs.get(keyToSort), theClass);
                    return -l1.compareTo(l2);
                } catch (Exception e) {
                    e.printStackTrace();
                    return  0;
                }
            }
        }
        Collections.sort(jsons, new KeyComparator());
        // Builds a fresh plain JSONArray from the sorted list, and the input array's order is left
        // untouched.
        return new JSONArray(jsons);
    }
}
