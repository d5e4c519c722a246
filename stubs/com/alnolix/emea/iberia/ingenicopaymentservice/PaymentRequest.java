// Stand-in for the Ingenico Spain payment service (AIDL): a Payment request (amount in minor units, currency, payment app).
package com.alnolix.emea.iberia.ingenicopaymentservice;

public class PaymentRequest {
    private long amount;
    private String currencyCode;
    private String paymentApp;
    private String refundId;

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getPaymentApp() {
        return paymentApp;
    }

    public void setPaymentApp(String paymentApp) {
        this.paymentApp = paymentApp;
    }

    public String getRefundId() {
        return refundId;
    }

    public void setRefundId(String refundId) {
        this.refundId = refundId;
    }
}
