/*
 * Holds the extra JSON kept with the record of an applied animation. A null input becomes an empty
 * object.
 */
package fr.zalritia.core.process;

import org.json.JSONObject;

/**
 * Données gardées avec le détail d'application d'une animation (message, ticket à imprimer...).
 */
public class AMApplicationExtraData {
    private final JSONObject datas;

    public AMApplicationExtraData(JSONObject datas) {
        this.datas = datas == null ? new JSONObject() : datas;
    }

    public JSONObject getDatas() {
        // The stored object itself is returned, so changes made by callers stay on this instance.
        return datas;
    }
}
