// Stand-in for the Nepting NepClient SDK: a login needs a merchant id or a login and password and
// at least one NepWeb url; a transaction is accepted online for the asked amount unless it is above
// the limit given by the system property "stub.tpe.plafond" (minor units), where it is refused.
// Answers come back on a new thread, as from the terminal.
package com.nepting.common.client.controller;

import com.nepting.common.client.callback.UICallback;
import com.nepting.common.client.model.ExtendedResult;
import com.nepting.common.client.model.LoginRequest;
import com.nepting.common.client.model.LoginResponse;
import com.nepting.common.client.model.TransactionRequest;
import com.nepting.common.client.model.TransactionResponse;
import com.nepting.common.client.model.TransactionType;

import java.math.BigDecimal;
import java.util.logging.Logger;

public abstract class NepClient {
    protected final UICallback callback;
    protected final Logger logger;
    private boolean logged;

    protected NepClient(UICallback callback, Logger logger) {
        this.callback = callback;
        this.logger = logger;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public void login(final LoginRequest request) {
        new Thread(() -> {
            boolean credentials = !blank(request.merchantId) || (!blank(request.login) && !blank(request.password));
            boolean urls = request.urls != null && request.urls.length > 0 && !blank(request.urls[0]);
            ExtendedResult result = !credentials ? ExtendedResult.AUTHENTICATION_ERROR
                    : !urls ? ExtendedResult.Sys_NepsaConnectionError : ExtendedResult.SYS_ACCEPTED;
            logged = result == ExtendedResult.SYS_ACCEPTED;
            if (logger != null) logger.info("login " + result);
            callback.loginEnded(new LoginResponse(logged ? ExtendedResult.AcceptedOnline : result));
        }, "NepClient.login").start();
    }

    public void logoff() {
        logged = false;
    }

    public void startTransaction(final TransactionRequest request) {
        new Thread(() -> {
            if (!logged) {
                callback.transactionEnded(new TransactionResponse(ExtendedResult.Sys_ConnectionError, null, null));
                return;
            }
            long plafond = Long.parseLong(System.getProperty("stub.tpe.plafond", String.valueOf(Long.MAX_VALUE)));
            if (request.amount > plafond) {
                callback.transactionEnded(new TransactionResponse(ExtendedResult.AuthorizationRefused, null, null));
                return;
            }
            String amount = BigDecimal.valueOf(request.amount).movePointLeft(request.currency.decimals).toPlainString() + " " + request.currency.alpha;
            String body = (request.type == TransactionType.DEBIT ? "DEBIT" : "CREDIT") + "\nMONTANT " + amount
                    + "\nREF " + request.merchantTransactionId + "\nTRANSACTION ACCEPTEE\n";
            if (logger != null) logger.info("transaction " + amount);
            callback.transactionEnded(new TransactionResponse(ExtendedResult.AcceptedOnline, "TICKET CLIENT\n" + body, "TICKET COMMERCANT\n" + body));
        }, "NepClient.transaction").start();
    }
}
