/*
 * Records one characteristic chosen on a document line as its id, label and chosen values. It
 * converts to and from JSON, singly or as arrays, and can load the full characteristic on demand.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.utils.GetterUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Caractéristique (option, déclinaison) choisie sur une ligne de document, avec ses valeurs.
 */
public class DocLineCarac {
    private final long idCarac;
    private final String lib;
    private final List<String> values;

    public DocLineCarac(LMBCaracteristique carac, List<String> values) {
        this.idCarac = carac.getKeyValue();
        this.lib = carac.getLib();
        // This constructor replaces a null list with an empty one; the id-based constructor below
        // stores the list unchanged, so it can hold null.
        this.values = values == null ? new ArrayList<>() : values;
    }

    public DocLineCarac(long idCarac, String lib, List<String> values) {
        this.idCarac = idCarac;
        this.lib = lib;
        this.values = values;
    }

    public long getIdCarac() { return idCarac; }
    public String getLib() { return lib; }
    public List<String> getValues() { return values; }

    /**
     * Looks the characteristic up again on every call; nothing is cached.
     */
    public LMBCaracteristique getCarac() {
        return UIFront.getById(LMBCaracteristique.class, idCarac);
    }

    public void addValue(String value) {
        values.add(value);
    }

    public void removeValue(String value) {
        // List.remove(Object) drops only the first equal value, so duplicates need one call each.
        values.remove(value);
    }

    public String getDisplayableValues() {
        // Joins values with a comma and a space: "Rare" and "Sans sel" give "Rare, Sans sel"; an
        // empty list gives an empty string.
        return String.join(", ", values);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id_carac", idCarac);
            json.put("lib", lib);
            json.put("valeurs", new JSONArray(values));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Rebuilds a characteristic from the keys written by toJSON, always with a fresh modifiable
     * list.
     */
    public static DocLineCarac fromJSON(JSONObject json) {
        List<String> values = new ArrayList<>();
        JSONArray array = GetterUtil.getJsonArray(json, "valeurs");
        for (int i = 0; i < array.length(); i++) {
            values.add(array.optString(i));
        }
        return new DocLineCarac(GetterUtil.getLong(json, "id_carac"), GetterUtil.getString(json, "lib"), values);
    }

    public static JSONArray toJSONArray(List<DocLineCarac> caracs) {
        JSONArray array = new JSONArray();
        for (DocLineCarac c : caracs) {
            array.put(c.toJSON());
        }
        return array;
    }

    public static List<DocLineCarac> fromJSONArray(JSONArray array) {
        List<DocLineCarac> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Entries that are not JSON objects are skipped rather than failing the whole array.
            JSONObject json = array.optJSONObject(i);
            if (json != null) {
                list.add(fromJSON(json));
            }
        }
        return list;
    }
}
