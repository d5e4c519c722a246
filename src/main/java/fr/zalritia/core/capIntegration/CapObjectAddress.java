/*
 * Wraps one CAP address JSON object, with null becoming empty, and renders it as display text.
 */
package fr.zalritia.core.capIntegration;

import org.json.JSONObject;

import fr.zalritia.tpe.utils.Utils;

/** Adresse proposée par le service CAP (champs postalCode, locality, streetName, streetNumber...). */
public class CapObjectAddress {

    private final JSONObject content;

    public CapObjectAddress(JSONObject content) {
        this.content = content == null ? new JSONObject() : content;
    }

    public JSONObject getContent() {
        return content;
    }

    @Override
    public String toString() {
        // A non-blank label field wins over the individual fields.
        String label = Utils.JSONUtils.getString(content, "label");
        if (!Utils.isBlank(label)) {
            return label;
        }
        StringBuilder sb = new StringBuilder();
        // Otherwise the non-blank fields are joined by single spaces in this fixed order. For
        // example, streetNumber "12", streetName "B" and locality "C" give "12 B C".
        for (String key : new String[]{"streetNumber", "streetNumberExt", "streetName", "postalCode", "locality", "building"}) {
            String v = Utils.JSONUtils.getString(content, key);
            if (!Utils.isBlank(v)) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(v);
            }
        }
        return sb.toString();
    }
}
