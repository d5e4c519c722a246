// Stand-in for the Alnolix C3 command as carried by the web service: raw frame plus optional
// APDU, JSON and ticket payloads.
package com.alnolix.fr.jc3api;

public class JC3ApiC3CmdeBuffer {
    private byte[] buffer;
    private byte[] apdu;
    private String json;
    private byte[] ticket;

    public byte[] getBuffer() { return buffer; }
    public void setBuffer(byte[] buffer) { this.buffer = buffer; }
    public byte[] getApdu() { return apdu; }
    public void setApdu(byte[] apdu) { this.apdu = apdu; }
    public String getJson() { return json; }
    public void setJson(String json) { this.json = json; }
    public byte[] getTicket() { return ticket; }
    public void setTicket(byte[] ticket) { this.ticket = ticket; }
}
