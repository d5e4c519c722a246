/*
 * Asks the LyfPay service to identify a consumer from a scanned code. search builds a JSON body
 * with the POS uuid and the classified code, posts it to the identification endpoint and reports
 * through ConsumerListener. The static getters then read fields from the JSON handed to onFound.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

import org.json.JSONObject;

import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LyfPayHttpRequest;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.tpe.utils.Utils;

/** Identification d'un client LyfPay à partir du code scanné. */
public class LyfPayConsumerIdentificationRequest extends LyfPayHttpRequest {

    public interface ConsumerListener {
        void onFound(JSONObject json);

        void onNotFound();
    }

    public LyfPayConsumerIdentificationRequest() {
        super("/consumers/identification");
    }

    public void search(String code, final ConsumerListener listener) {
        LyfPayClientIdentification identification = new LyfPayClientIdentification(code);
        JSONObject body = new JSONObject();
        Utils.JSONUtils.put(body, "posUuid", ModuleLyfPay.getUuid());
        // getType() is null when the code matched no pattern, and the request is still sent.
        Utils.JSONUtils.put(body, "identificationType", identification.getType());
        Utils.JSONUtils.put(body, "identificationValue", identification.getValue());
        setResponseListener(new httpResponseListenerNew() {
            @Override
            public void onSuccess(HttpResponseNew hrn) {
                // Only a response holding a consumer object counts as found. The whole body is
                // passed on so getReadableId and getPaymentToken can read it.
                if (hrn.body.optJSONObject("consumer") != null) {
                    listener.onFound(hrn.body);
                } else {
                    listener.onNotFound();
                }
            }

            @Override
            public void onFailed(int responseCode, String message) {
                // HTTP failures are also reported as not found, so the listener cannot tell a
                // network error from an unknown code.
                listener.onNotFound();
            }
        });
        executePost(sortJSONObject(body));
    }

    /**
     * Reads consumer.readableId from a body given to onFound.
     */
    public static String getReadableId(JSONObject json) {
        return Utils.JSONUtils.getString(Utils.JSONUtils.getJSONObject(json, "consumer"), "readableId");
    }

    /**
     * Read from the top level of the body, not from the consumer object.
     */
    public static String getPaymentToken(JSONObject json) {
        return Utils.JSONUtils.getString(json, "paymentToken");
    }
}
