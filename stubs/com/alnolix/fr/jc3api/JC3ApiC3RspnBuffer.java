// Stand-in for the Alnolix C3 response as carried by the web service: raw frame plus optional
// APDU, JSON and tickets.
package com.alnolix.fr.jc3api;

public class JC3ApiC3RspnBuffer {
    private byte[] buffer;
    private byte[] apdu;
    private String json;
    private String customerTicket;
    private String merchantTicket;

    public byte[] getBuffer() { return buffer; }
    public void setBuffer(byte[] buffer) { this.buffer = buffer; }
    public byte[] getApdu() { return apdu; }
    public void setApdu(byte[] apdu) { this.apdu = apdu; }
    public String getJson() { return json; }
    public void setJson(String json) { this.json = json; }
    public String getCustomerTicket() { return customerTicket; }
    public void setCustomerTicket(String customerTicket) { this.customerTicket = customerTicket; }
    public String getMerchantTicket() { return merchantTicket; }
    public void setMerchantTicket(String merchantTicket) { this.merchantTicket = merchantTicket; }
}
