// Stand-in for the Nepting NepClient SDK: callbacks from the client to the till.
package com.nepting.common.client.callback;

import com.nepting.common.client.model.LoginResponse;
import com.nepting.common.client.model.TerminalInformation;
import com.nepting.common.client.model.TransactionResponse;

public interface UICallback {
    String postUIRequest(UIRequest request);

    void loginEnded(LoginResponse response);

    void transactionEnded(TransactionResponse response);

    void getTerminalInformationEnded(TerminalInformation information);

    void fetchLocalTransactionListEnded(int from);
}
