// Stand-in for the PCL service's transaction request: amount (minor units, as text), currency code
// and operation.
package com.alnolix.pclservice;

public class TransactionIn {

    public enum OperationType {
        OPERATION_DEBIT("C"), OPERATION_CREDIT("D");

        private final String code;

        OperationType(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    private String amount;
    private String currencyCode;
    private String operation;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }
}
