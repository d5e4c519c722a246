/*
 * Holds the fields of a PCL transaction request as strings and builds one from a C3 command.
 * fromC3Cmde maps the C3 operation to a one-letter PCL code and chooses the authorization type. It
 * then copies the cheque control value, terminal number and user data, and checks or defaults the
 * amount and currency. JC3ApiInterfacePclPayment logs the resulting object and hands it to the PCL
 * service; toString prints each field, with ? for a null one.
 */
package com.alnolix.fr.jc3api.pclapi;

import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import org.apache.log4j.Logger;

public class PclApiTransactionIn {

    /**
     * Every field stays null until set; fromC3Cmde calls the setter for each field except
     * ctrlCheque_, which it sets only for the values 1 and 2.
     */
    protected String operation_;
    protected String terminalNumber_;
    protected String amount_;
    protected String currencyCode_;
    protected String authorizationType_;
    protected String ctrlCheque_;
    protected String userData1_;

    public String getAmount() {
        return amount_;
    }

    public void setAmount(String amount) {
        amount_ = amount;
    }

    public String getTerminalNumber() {
        return terminalNumber_;
    }

    public void setTerminalNumber(String terminalNumber) {
        terminalNumber_ = terminalNumber;
    }

    public String getCurrencyCode() {
        return currencyCode_;
    }

    public void setCurrencyCode(String currencyCode) {
        currencyCode_ = currencyCode;
    }

    public String getOperation() {
        return operation_;
    }

    public void setOperation(String operation) {
        operation_ = operation;
    }

    public String getAuthorizationType() {
        return authorizationType_;
    }

    public void setAuthorizationType(String authorizationType) {
        authorizationType_ = authorizationType;
    }

    public String getCtrlCheque() {
        return ctrlCheque_;
    }

    public void setCtrlCheque(String ctrlCheque) {
        ctrlCheque_ = ctrlCheque;
    }

    public String getUserData1() {
        return userData1_;
    }

    public void setUserData1(String userData1) {
        userData1_ = userData1;
    } 

    @Override
    public String toString() {
        return 
            "Operation : `"             + ((getOperation()                != null) ? getOperation()               : "?") + "'"
            + ", Terminal number : `"   + ((getTerminalNumber()            != null) ? getTerminalNumber()          : "?") + "'"
            + ", Amount : `"            + ((getAmount()                   != null) ? getAmount()                  : "?") + "'"
            + ", Currency code : `"     + ((getCurrencyCode()             != null) ? getCurrencyCode()            : "?") + "'"
            + ", Authorization type : `"+ ((getAuthorizationType()        != null) ? getAuthorizationType()       : "?") + "'"
            + ", Control cheque : `"    + ((getCtrlCheque()               != null) ? getCtrlCheque()              : "?") + "'"
            + ", User Data 1 : `"       + ((getUserData1()                != null) ? getUserData1()               : "?") + "'"
            ;
    }

    /**
     * Returns null for a null command and throws IllegalArgumentException when the operation or
     * the amount cannot be expressed in PCL.
     */
    public static PclApiTransactionIn fromC3Cmde(JC3ApiC3Cmde c3Cmde, Logger logger) {

        if (c3Cmde == null) {
            return null;
        }

        JC3ApiConstants.C3Operations c3Op = JC3ApiConstants.C3Operations.findOperation(c3Cmde);
        // Only debit, refund, the two voids and ticket reprint have a PCL code; any other
        // operation ends here with an exception before any object is built.
        if ((c3Op != JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT)
                && (c3Op != JC3ApiConstants.C3Operations.C3_OPERATION_REFUND)
                && (c3Op != JC3ApiConstants.C3Operations.C3_OPERATION_VOID_LAST)
                && (c3Op != JC3ApiConstants.C3Operations.C3_OPERATION_VOID_ANY)
                && (c3Op != JC3ApiConstants.C3Operations.C3_OPERATION_TICKET_REPRINT)) {
            throw new IllegalArgumentException("Failed to convert C3 command (operation " + c3Cmde.getcOperation() + ") to a PCL command !");
        }
        PclApiTransactionIn po = new PclApiTransactionIn();

        if (c3Op == JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT) {
            po.setOperation("C");
        } else if (c3Op == JC3ApiConstants.C3Operations.C3_OPERATION_REFUND) {
            po.setOperation("D");
        } else if (c3Op == JC3ApiConstants.C3Operations.C3_OPERATION_VOID_LAST) {
            // Both void variants map to the same code J, so the PCL request does not tell a void
            // of the last transaction from a void of any transaction.
            po.setOperation("J");
        } else if (c3Op == JC3ApiConstants.C3Operations.C3_OPERATION_VOID_ANY) {
            po.setOperation("J");
        } else if (c3Op == JC3ApiConstants.C3Operations.C3_OPERATION_TICKET_REPRINT) {
            po.setOperation("K");
        }

        // Forced authorization becomes 1; every other auto type, including a null one, becomes 2.
        if (c3Cmde.getcAutoTypeEnum() == JC3ApiConstants.C3AutoTypes.C3_AUTOTYPE_FORCE_AUTHORIZATION) {
            po.setAuthorizationType("1");
        } else {
            po.setAuthorizationType("2");
        }

        // Only 1 and 2 are copied; any other value leaves ctrlCheque_ null, which toString shows
        // as ?. A null cheque control value throws NullPointerException on equals.
        if (c3Cmde.getcCtrlCheque().equals("1")) {
            po.setCtrlCheque("1");
        } else if (c3Cmde.getcCtrlCheque().equals("2")) {
            po.setCtrlCheque("2");
        }

        po.setTerminalNumber(c3Cmde.getcTermNum());

        // A numeric amount is kept as given only if it fits in eight digits: 99999999 passes,
        // while 100000000 throws. An amount that isN rejects is replaced by zero formatted with
        // formatN12l.
        if (JC3ApiUtils.isN(c3Cmde.getcAmount())) {
            if (Long.parseLong(c3Cmde.getcAmount()) > 99999999L) {
                throw new IllegalArgumentException("Amount `" + c3Cmde.getcAmount() + "' is too big for PCL !");
            }
            po.setAmount(c3Cmde.getcAmount());
        } else {
            po.setAmount(JC3ApiUtils.formatN12l(0L));
        }

        // A currency that isN rejects is replaced by 000.
        if (JC3ApiUtils.isN(c3Cmde.getcCurrency())) {
            po.setCurrencyCode(c3Cmde.getcCurrency());
        } else {
            po.setCurrencyCode("000");
        }

        po.setUserData1(c3Cmde.getcUserData1());

        return po;
    }
}
