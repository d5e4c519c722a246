/*
 * Base for LyfPay payment HTTP requests: a subclass passes its API path, and execute posts the
 * JSON body that getPost builds from the amount, currency and document reference. The caller's
 * PaymentListener is wrapped by convertListener into an HTTP response listener that reads the
 * server reply and calls onValidated, onPending, onRefused or onFailed. The wrapper keeps the last
 * payment uuid and status seen across its callbacks, so a later failure can still be reported as
 * pending.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

import android.content.Context;

import fr.zalritia.core.internet.httpRequest.HttpResponseNew;
import fr.zalritia.core.internet.httpRequest.LyfPayHttpRequest;
import fr.zalritia.core.internet.httpRequest.httpResponseListenerNew;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.utils.JsonUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public abstract class LyfPayPaymentRequest extends LyfPayHttpRequest {

    protected String documentID;
    protected BigDecimal amount;
    protected LMBDevise devise;
    /**
     * Body last built by getPost; subclasses extend it after calling super.getPost.
     */
    protected JSONObject post;

    public LyfPayPaymentRequest(Context context, String path, String documentID, BigDecimal amount, LMBDevise devise, PaymentListener listener) {
        super(path);
        this.documentID = documentID;
        this.amount = amount;
        this.devise = devise;
        // The listener is wrapped once here, so every response to this request goes through the
        // same wrapper instance and its remembered uuid and status.
        setResponseListener(convertListener(context, listener));
    }

    private void executePost() {
        this.executePost(getPost());
    }

    protected JSONObject getPost() {

        try {
            // A new object on each call, so values from an earlier build are dropped;
            // externalReference is also a fresh random UUID on every call.
            this.post = new JSONObject();
            // The amount is sent as an integer in minor units of the currency, e.g. 9.99 with 2
            // decimals gives 999; any failure here is only printed and the partly filled body is
            // returned.
            post.put("amount", this.amount.movePointRight(this.devise.getNbDecimals()).intValueExact());
            post.put("currency", this.devise.getSymbole());
            post.put("externalOrderReference", documentID);
            post.put("externalReference", java.util.UUID.randomUUID());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.post;
    }

    public final void execute() {
        executePost();
    }

    public interface PaymentListener {
        void onValidated(String uuid, HashMap<String, Object> datas);

        void onFailed(String code);

        void onPending(String uuid);

        void onRefused();
    }

    public static httpResponseListenerNew convertListener(Context context, PaymentListener paymentListener) {
        return new httpResponseListenerNew() {

            String uuid;
            Status status;

            @Override
            public void onFailed(int responseCode, String responseMessage) {
                // Code 8 after a PENDING state with a known uuid is reported as still pending
                // rather than failed.
                if (responseCode == 8 &&
                        StringUtils.isNotBlank(uuid) && status == Status.PENDING) {
                    paymentListener.onPending(uuid);
                } else {
                    Log_Dev.general.i(LyfPayPaymentRequest.class, "convertListener", "Creditor state failed code : " + responseCode + " " + responseMessage);
                    paymentListener.onFailed(getError(context, responseMessage));
                }
            }

            @Override
            public void onSuccess(HttpResponseNew responseNew) {
                JSONObject object;
                try {
                    object = responseNew.body;
                    // creditorPaymentState is checked before bill; only a PENDING debtor status
                    // leads to onPending, and any other known status leads to onFailed with an
                    // empty code.
                    if (!object.isNull("creditorPaymentState")) {
                        JSONObject creditorPaymentState = object.getJSONObject("creditorPaymentState");
                        status = Status.valueOf(creditorPaymentState.getString("debtorStatus"));
                        uuid = creditorPaymentState.getString("uuid");
                        if (status == Status.PENDING) {
                            paymentListener.onPending(uuid);
                        } else {
                            Log_Dev.general.i(LyfPayPaymentRequest.class, "convertListener", "creditorPaymentState : Statut non géré : " + object.toString());
                            paymentListener.onFailed("");
                        }
                    } else if (!object.isNull("bill")) {
                        JSONObject bill = object.getJSONObject("bill");
                        Status billStatus = Status.valueOf(bill.getString("status"));
                        String billUuid = bill.getString("uuid");
                        if (billStatus == Status.VALIDATED) {
                            // Validation passes the bill uuid and the whole response body
                            // converted to a map.
                            paymentListener.onValidated(billUuid, JsonUtils.jsonToMap(object));
                        } else if (billStatus == Status.REFUSED) {
                            paymentListener.onRefused();
                        } else {
                            Log_Dev.general.i(LyfPayPaymentRequest.class, "convertListener", "bill : Statut non géré : " + object.toString());
                            paymentListener.onFailed("");
                        }
                    } else {
                        Log_Dev.general.i(LyfPayPaymentRequest.class, "convertListener", "HttpClient champs null");
                        paymentListener.onFailed("");
                    }
                } catch (Exception e) {
                    // Missing keys, or a status name outside the Status enum (valueOf throws), end
                    // here as onFailed with an empty code.
                    e.printStackTrace();
                    Log_Dev.general.e(LyfPayPaymentRequest.class, "convertListener", e);
                    paymentListener.onFailed("");
                }
            }
        };
    }
}
