// Stand-in for the Nepting NepClient SDK: a debit or credit of an amount in minor units.
package com.nepting.common.client.model;

public class TransactionRequest {
    public final TransactionType type;
    public final long amount;
    public final Currency currency;
    public final boolean forced;
    public final String merchantTransactionId;

    public TransactionRequest(TransactionType type, long amount, Currency currency, boolean forced, String merchantTransactionId) {
        this.type = type;
        this.amount = amount;
        this.currency = currency;
        this.forced = forced;
        this.merchantTransactionId = merchantTransactionId;
    }
}
