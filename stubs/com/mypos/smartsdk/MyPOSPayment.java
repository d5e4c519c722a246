// Stand-in for the myPOS Smart SDK payment request: amount, currency and the till's transaction id.
package com.mypos.smartsdk;

public class MyPOSPayment {
    public final double amount;
    public final Currency currency;
    public final String foreignTransactionId;

    private MyPOSPayment(Builder b) {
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

        public Builder productAmount(double amount) {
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

        public MyPOSPayment build() {
            return new MyPOSPayment(this);
        }
    }
}
