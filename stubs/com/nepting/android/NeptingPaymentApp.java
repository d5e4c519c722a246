// Stand-in for the Nepting payment app of PAX A-series terminals (intent "com.nepting.android.REQUEST"): answers the request
// intent with the result intent the app returns: GLOBAL_STATUS "1" (accepted) for the asked AMOUNT, "2" (refused) above the
// limit given by the system property "stub.tpe.plafond" (minor units), with a customer ticket built from the request.
package com.nepting.android;

import android.content.Intent;

public final class NeptingPaymentApp {
    private NeptingPaymentApp() {}

    public static Intent answer(Intent request) {
        long amount = Long.parseLong(request.getStringExtra("AMOUNT"));
        long plafond = Long.parseLong(System.getProperty("stub.tpe.plafond", String.valueOf(Long.MAX_VALUE)));
        Intent result = new Intent();
        result.putExtra("GLOBAL_STATUS", Math.abs(amount) > plafond ? "2" : "1");
        result.putExtra("MESSAGE_TYPE", request.getStringExtra("MESSAGE_TYPE"));
        result.putExtra("AMOUNT", request.getStringExtra("AMOUNT"));
        result.putExtra("CUSTOMER_TICKET", request.getStringExtra("MESSAGE_TYPE") + " " + amount + " " + request.getStringExtra("CURRENCY_ALPHA"));
        return result;
    }
}
