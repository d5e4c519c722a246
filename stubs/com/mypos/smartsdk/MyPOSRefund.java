// Stand-in for the myPOS Smart SDK refund request: amount, currency and the till's transaction id.
package com.mypos.smartsdk;

public class MyPOSRefund {
    public final double amount;
    public final Currency currency;
    public final String foreignTransactionId;

    private MyPOSRefund(Builder b) {
        this.amount = b.amount;
        this.currency = b.currency;
        this.foreignTransactionId = b.foreignTransactionId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private double amount;
        private Currency currency = Currency.EUR;
        private String foreignTransactionId;

        public Builder refundAmount(double amount) {
            this.amount = amount;
            return this;
        }

        public Builder currency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder foreignTransactionId(String id) {
            this.foreignTransactionId = id;
            return this;
        }

        public MyPOSRefund build() {
            return new MyPOSRefund(this);
        }
    }
}
