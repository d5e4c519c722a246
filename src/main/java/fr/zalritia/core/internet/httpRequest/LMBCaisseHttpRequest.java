/*
 * Builds requests against one shared cash drawer of the back-office, under the WS prefix, and
 * accepts 201 as a success besides the parent's codes. A model is posted as the JSON of its EDI
 * map. getMessage turns a failed code and body into text for the user.
 */
package fr.zalritia.core.internet.httpRequest;

import android.content.Context;

import org.json.JSONObject;

import fr.zalritia.core.R;
import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.model.LMBMetaModel;

/** Opération sur un tiroir-caisse partagé du back-office : /comptabilite/tiroircaisses/{id}{action}. */
public class LMBCaisseHttpRequest extends LMBHttpRequestNew {

    public LMBCaisseHttpRequest(String action, Long tiroirId, httpResponseListenerNew listener) {
        // The action is appended directly after the drawer id with no separator, so it must carry
        // its own leading slash to form a separate path segment.
        super(ApiUtil.PrefixApi.WS, ApiUtil.APIs.CAISSE.toString() + "/" + tiroirId + action, listener);
        addAcceptedSuccessCode(201);
    }

    public void executePost(LMBMetaModel model) {
        // The EDI map goes through the JSONObject(Map) constructor, so its entries become the
        // top-level fields of the posted body.
        executePost(new JSONObject(model.getMapForEDI()).toString());
    }

    /** Message à montrer pour un échec : hors ligne, refus du back-office (son message), ou erreur générale. */
    public static String getMessage(Context context, int responseCode, String response) {
        if (responseCode == CustomHttpErrorCode.NETWORK_OFFLINE.getErrorCode()) {
            return context.getString(R.string.no_internet_connexion);
        }
        // The offline case is checked first because it yields no back-office body. Otherwise the
        // "message" field of the parsed body wins. An absent or empty one falls back to the
        // generic error text with the code, e.g. code 500 gives that text followed by " (500)".
        String message = new HttpResponseNew(responseCode, response).body.optString("message");
        return message.isEmpty() ? context.getString(R.string.error_occur) + " (" + responseCode + ")" : message;
    }
}
