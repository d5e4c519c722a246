// Stand-in for a GarnoTec Nexo payment answer: result, error condition, amount and transaction id.
package com.garnotec.nexo.payment;

import com.garnotec.nexo.api.NexoResponseResult;

public class PaymentNexoResponse {
    private final NexoResponseResult result;
    private final String errorCondition;
    private final int amount;
    private final String transactionId;

    public PaymentNexoResponse(NexoResponseResult result, String errorCondition, int amount, String transactionId) {
        this.result = result;
        this.errorCondition = errorCondition;
        this.amount = amount;
        this.transactionId = transactionId;
    }

    public NexoResponseResult getResult() {
        return result;
    }

    public String getErrorCondition() {
        return errorCondition;
    }

    public int getAmount() {
        return amount;
    }

    @Override
    public String toString() {
        return "PaymentNexoResponse{" + result + ", amount=" + amount + ", transactionId=" + transactionId + "}";
    }
}
