// Stand-in for the Ingenico Spain payment service (AIDL): the outcome of a payment or refund (result 100 means accepted).
package com.alnolix.emea.iberia.ingenicopaymentservice;

public class PaymentResponse {
    public static final int RESULT_ACCEPTED = 100;
    public static final int RESULT_DENIED = 101;

    private final int result;
    private final int status;
    private final long amount;
    private final String currencyCode;
    private final String paymentApp;
    private final String transactionType;
    private final String refundId;
    private final String additionalData;

    public PaymentResponse(int result, int status, long amount, String currencyCode, String paymentApp, String transactionType, String refundId, String additionalData) {
        this.result = result;
        this.status = status;
        this.amount = amount;
        this.currencyCode = currencyCode;
        this.paymentApp = paymentApp;
        this.transactionType = transactionType;
        this.refundId = refundId;
        this.additionalData = additionalData;
    }

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public long getAmount() {
        return amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public String getPaymentApp() {
        return paymentApp;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public String getRefundId() {
        return refundId;
    }

    public String getAdditionalData() {
        return additionalData;
    }
}
