// Stand-in for the PCL service's transaction answer: C3 error code ("0000" accepted), card type,
// FFU and user data.
package com.alnolix.pclservice;

public class TransactionOut {
    private String c3Error = "";
    private byte[] cCardType = new byte[0];
    private String ffu = "";
    private String userData = "";

    public String getC3Error() {
        return c3Error;
    }

    void setC3Error(String c3Error) {
        this.c3Error = c3Error;
    }

    void setCardType(String cardType) {
        this.cCardType = cardType.getBytes();
    }

    public String getFFU() {
        return ffu;
    }

    public String getUserData() {
        return userData;
    }

    void setUserData(String userData) {
        this.userData = userData;
    }
}
