// Stand-in for the Nepting NepClient SDK: transaction kinds.
package com.nepting.common.client.model;

public enum TransactionType {
    DEBIT, CREDIT
}
