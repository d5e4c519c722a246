/*
 * Holds a finished response: the status code, the raw text (never null) and a JSON body that is
 * never null. An object text is parsed as it is, an array is wrapped as {"data":[...]}, other
 * non-empty text becomes {"text":...}, and empty or malformed text gives {}. For example, "[1,2]"
 * becomes {"data":[1,2]} and "OK" becomes {"text":"OK"}.
 */
package fr.zalritia.core.internet.httpRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Réponse reçue : code HTTP, texte brut et corps JSON (un tableau est rangé sous la clé "data",
 * un texte non JSON sous "text").
 */
public class HttpResponseNew {
    public final int code;
    public final String raw;
    public final JSONObject body;
    /** Texte brut de la réponse (même valeur que raw). */
    public final String string;

    public HttpResponseNew(int code, String raw) {
        this.code = code;
        this.raw = raw == null ? "" : raw;
        this.string = this.raw;
        this.body = parse(this.raw);
    }

    private static JSONObject parse(String raw) {
        // Trimming keeps leading spaces or line breaks from hiding the opening brace or bracket.
        String s = raw.trim();
        try {
            if (s.startsWith("{")) {
                return new JSONObject(s);
            }
            JSONObject o = new JSONObject();
            if (s.startsWith("[")) {
                o.put("data", new JSONArray(s));
            } else if (!s.isEmpty()) {
                o.put("text", s);
            }
            return o;
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    @Override
    public String toString() {
        return code + " " + raw;
    }
}
