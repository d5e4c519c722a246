/*
 * Base for JSON details stored in a column: each subclass gives its format version, toJson starts
 * every object with that version, and toString returns the serialized JSON.
 */
package fr.zalritia.core.model.document;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Détail JSON versionné rangé dans une colonne (la version permet de relire les anciens
 * formats).
 */
public abstract class DetailObject {

    public static final String VERSION = "version";

    protected abstract int getCurrentVersion();

    /**
     * Subclasses can build on this object and add their own keys next to the version.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(VERSION, getCurrentVersion());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
