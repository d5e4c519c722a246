// Stand-in for the Nepting NepClient SDK: answer to a transaction, with the customer and merchant receipts.
package com.nepting.common.client.model;

public class TransactionResponse extends NeptingResponse {
    private final String customerTicket;
    private final String merchantTicket;

    public TransactionResponse(ExtendedResult result, String customerTicket, String merchantTicket) {
        super(result);
        this.customerTicket = customerTicket;
        this.merchantTicket = merchantTicket;
    }

    public String getCustomerTicket() {
        return customerTicket;
    }

    public String getMerchantTicket() {
        return merchantTicket;
    }
}
