/*
 * Sends a GET to the API prefix plus the prototype's getApi path. Each object in the response's
 * "data" array becomes a new instance of the prototype's runtime class, filled through setDatas
 * with the object converted to a map. The prototype supplies only the path and the class; its own
 * data is never copied. An HTTP failure or any exception during conversion ends in onFailed, and
 * the partly built list is dropped.
 */
package fr.zalritia.core.internet.connecteurs.clientRC;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

import fr.zalritia.core.internet.api.utils.ApiUtil;
import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LMBHttpRequestNew;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.tpe.utils.Utils;

/**
 * Lecture d'une liste de modèles sur le serveur clients (/api + getApi() du prototype) : chaque
 * élément du tableau "data" devient un modèle de la classe du prototype.
 */
public class RCGetMessage<T extends LMBMetaModel & GetOnClientRC> {

    public interface getListener<T> {
        void ok(List<T> results);

        void onFailed();
    }

    private final T prototype;
    private final getListener<T> listener;

    public RCGetMessage(T prototype, getListener<T> listener) {
        this.prototype = prototype;
        this.listener = listener;
    }

    public void execute() {
        new LMBHttpRequestNew(ApiUtil.PrefixApi.API, prototype.getApi(), new httpResponseListenerNew() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(HttpResponseNew hrn) {
                List<T> results = new ArrayList<>();
                // HttpResponseNew stores a top-level array response under "data", so both a bare
                // [...] body and {"data":[...]} reach this loop.
                JSONArray data = Utils.JSONUtils.getJSONArray(hrn.body, "data");
                try {
                    for (int i = 0; i < data.length(); i++) {
                        // The prototype's class needs a no-argument constructor that can be called
                        // from here. Without one, reflection throws and the whole read fails
                        // through onFailed.
                        T model = (T) prototype.getClass().getDeclaredConstructor().newInstance();
                        model.setDatas(fr.zalritia.core.utils.JsonUtils.jsonToMap(data.getJSONObject(i)));
                        results.add(model);
                    }
                } catch (Exception e) {
                    Log_Dev.request.e(RCGetMessage.class, "execute", e.toString());
                    listener.onFailed();
                    return;
                }
                listener.ok(results);
            }

            @Override
            public void onFailed(int responseCode, String message) {
                listener.onFailed();
            }
        }).executeGet();
    }
}
