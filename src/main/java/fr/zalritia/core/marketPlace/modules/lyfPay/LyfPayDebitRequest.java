/*
 * Builds the JSON body for a LyfPay payment request that debits a known client. It takes the base
 * amount, currency and references from LyfPayPaymentRequest.getPost, then adds the creditor as
 * this point of sale and the debtor from the given identification. When meal vouchers are
 * accepted, it also adds a lunch-card eligible amount.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

import android.content.Context;

import fr.zalritia.core.internet.httpRequest.LyfPayHttpRequest;
import fr.zalritia.core.marketPlace.modules.ModuleLyfPay;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class LyfPayDebitRequest extends LyfPayPaymentRequest {

    private static String API_REQUEST_PAYMENT = "/paymentRequests";
    private static String TECHNICAL_DATA = "technicalData";
    private static String ELIGIBLE_AMOUNTS = "eligibleAmounts";
    private static String AMOUNT = "amount";
    private static String TYPE = "type";
    private static String TYPE_LUNCH_CARD = "LUNCH_CARD";

    /**
     * Supplies the debtor identification type and value written into the body; the constructor
     * stores it as given.
     */
    private LyfPayClientIdentification identification;

    public LyfPayDebitRequest(Context context, String documentID, LyfPayClientIdentification identification, BigDecimal amount, LMBDevise devise, PaymentListener listener) {
        super(context, API_REQUEST_PAYMENT, documentID, amount, devise, listener);
        this.identification = identification;
    }

    @Override
    protected JSONObject getPost() {
        try {
            post = super.getPost();

            JSONObject creditor = new JSONObject();
            creditor.put("identificationType", LyfPayHttpRequest.CreaditorIdentificationType.POS_ID);
            creditor.put("identificationValue", ModuleLyfPay.getUuid());
            post.put("creditor", creditor);

            JSONObject debtor = new JSONObject();
            debtor.put("identificationType", identification.getType());
            debtor.put("identificationValue", identification.getValue());
            post.put("debtor", debtor);

            // When this branch runs, the whole amount is declared eligible for lunch card, nested
            // as technicalData.eligibleAmounts: an array with one object holding type and amount.
            if(ModuleLyfPay.acceptTRD()) {
                JSONArray eligibleAmounts = new JSONArray();
                JSONObject lunchCard = new JSONObject();
                Utils.JSONUtils.put(lunchCard, TYPE, TYPE_LUNCH_CARD);
                // Amount in minor units, so 12.50 with 2 decimals moves to 1250. A fractional
                // remainder or an int overflow throws ArithmeticException, caught below, and the
                // body is then returned without technicalData.
                int intExact = this.amount.movePointRight(devise.getNbDecimals()).intValueExact();
                Utils.JSONUtils.put(lunchCard, AMOUNT, intExact);
                Utils.JSONUtils.put(eligibleAmounts, LyfPayHttpRequest.sortJSONObject(lunchCard));

                JSONObject technicalData = new JSONObject();
                Utils.JSONUtils.put(technicalData, ELIGIBLE_AMOUNTS, eligibleAmounts);
                Utils.JSONUtils.put(post, TECHNICAL_DATA, technicalData);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return post;
    }
}
