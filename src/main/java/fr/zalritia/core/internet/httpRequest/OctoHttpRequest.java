/*
 * Collects the serial numbers from every line of a sale and posts them, with the sale uuid, to
 * /octo/serials under the WS prefix. The result is reported through OctoServiceListener. A sale
 * without any serial ends at once with onDone and sends no request. A failure with a negative code
 * goes to onFail, and any other failed code goes to onError.
 */
package fr.zalritia.core.internet.httpRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMBVente;

/** Envoi des numéros de série vendus au service Octo (module "octo"), via le back-office. */
public class OctoHttpRequest {

    public interface OctoServiceListener {
        void onDone();

        void onFail();

        void onError();
    }

    public static void postArticleSerials(LMBVente vente, final OctoServiceListener listener) {
        JSONArray serials = new JSONArray();
        // Every document line is cast to LMBDocLineVente, so the sale must hold only such lines or
        // the cast throws before anything is sent.
        for (Object o : vente.getDocLines()) {
            LMBDocLineVente line = (LMBDocLineVente) o;
            for (LMBDocLineVente.VentesContenuSN sn : line.getSerials()) {
                serials.put(sn.serial);
            }
        }
        if (serials.length() == 0) {
            listener.onDone();
            return;
        }
        JSONObject body = new JSONObject();
        fr.zalritia.tpe.utils.Utils.JSONUtils.put(body, "uuid_vente", vente.getLmUuid());
        fr.zalritia.tpe.utils.Utils.JSONUtils.put(body, "serials", serials);
        // The body holds "uuid_vente" and "serials", a flat array gathered from all lines in line
        // order.
        new LMBHttpRequestNew(ApiUtil.PrefixApi.WS, "/octo/serials", new httpResponseListenerNew() {
            @Override
            public void onSuccess(HttpResponseNew hrn) {
                listener.onDone();
            }

            @Override
            public void onFailed(int responseCode, String message) {
                // Negative codes are the internal failure codes of httpResponseListenerNew and
                // lead to onFail. A code sent back by the back-office leads to onError.
                if (responseCode < 0) {
                    listener.onFail();
                } else {
                    listener.onError();
                }
            }
        }).executePost(body.toString());
    }
}
