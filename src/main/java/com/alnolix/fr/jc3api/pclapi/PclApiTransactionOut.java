/*
 * Holds a PCL transaction result as strings and turns it into a C3 response. toC3Rspn picks the
 * plain or extended response class and copies the error, currency and user data. It takes the
 * terminal number from its argument, reformats a numeric amount with formatN12l, and fits the
 * private data into the FFU field of the response.
 */
package com.alnolix.fr.jc3api.pclapi;

import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiC3RspnExt;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import org.apache.log4j.Logger;

public class PclApiTransactionOut {

    protected String c3Error_;
    protected String amount_;
    protected String currencyCode_;
    protected String terminalNumber_;
    protected String userData1_;
    protected String privateData_;

    public String getAmount() {
        return amount_;
    }

    public void setAmount(String amount) {
        amount_ = amount;
    }

    public String getC3Error() {
        return c3Error_;
    }

    public void setC3Error(String c3Error) {
        c3Error_ = c3Error;
    }

    public String getCurrencyCode() {
        return currencyCode_;
    }

    public void setCurrencyCode(String currencyCode) {
        currencyCode_ = currencyCode;
    }

    public String getTerminalNumber() {
        return terminalNumber_;
    }

    public void setTerminalNumber(String terminalNumber) {
        terminalNumber_ = terminalNumber;
    }

    public String getUserData1() {
        return userData1_;
    }

    public void setUserData1(String userData1) {
        userData1_ = userData1;
    }

    public String getPrivateData() {
        return privateData_;
    }

    public void setPrivateData(String privateData) {
        privateData_ = privateData;
    }

    @Override
    public String toString() {
        return 
            "C3 Error : `"              + ((getC3Error()      != null) ? getC3Error()        : "?") + "'"
            + ", Amount : `"            + ((getAmount()       != null) ? getAmount()         : "?") + "'"
            + ", Currency code : `"     + ((getCurrencyCode() != null) ? getCurrencyCode()   : "?") + "'"
            + ", Terminal number : `"   + ((getTerminalNumber()!= null) ? getTerminalNumber() : "?") + "'"
            + ", User Data 1 : `"       + ((getUserData1()    != null) ? getUserData1()      : "?") + "'"
            + ", Private data : `"      + ((getPrivateData()  != null) ? getPrivateData()    : "?") + "'"
            ;
    }

    /**
     * The extended flag decides whether a JC3ApiC3RspnExt is created. The terminal number comes
     * from the termNum argument, and terminalNumber_ is not copied into the response.
     */
    public JC3ApiC3Rspn toC3Rspn(boolean extStatus, String termNum, Logger logger_) {

        JC3ApiC3Rspn c3Rspn;
        if (extStatus == false) {
            c3Rspn = new JC3ApiC3Rspn();
        } else { // C3_API_MODE_EXTENDED == true
            c3Rspn = new JC3ApiC3RspnExt();
        }

        c3Rspn.setcC3ErrorStr(getC3Error());

        c3Rspn.setcTermNum(termNum);

        // A null or non-numeric amount leaves the response amount as the response object set it; a
        // numeric one, such as 1500, is parsed to a long and reformatted with formatN12l.
        if ((getAmount() != null) && JC3ApiUtils.isN(getAmount())) {
            c3Rspn.setcAmount(JC3ApiUtils.formatN12l(Long.parseLong(getAmount())));
        }

        c3Rspn.setcCurrencyCode(getCurrencyCode());

        // No ticket is reported as available from this conversion.
        c3Rspn.setcTicketAvailable(false);

        c3Rspn.setcUserData1(getUserData1());

        // private data is truncated to the FFU field length
        String privateData = getPrivateData();
        if (privateData != null) {
            // The current length of the FFU field is the limit, so getFFU must return non-null
            // here. With a 10-character FFU, 15 characters of private data keep their first 10,
            // while 8 characters are copied whole.
            String ffu = c3Rspn.getFFU();
            int ffuLen = ffu.length();
            if (privateData.length() > ffuLen) {
                c3Rspn.setFFU(privateData.substring(0, ffuLen));
            } else {
                c3Rspn.setFFU(privateData);
            }
        }

        return c3Rspn;
    }
}
