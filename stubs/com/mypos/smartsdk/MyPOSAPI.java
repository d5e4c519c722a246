// Stand-in for the myPOS Smart SDK entry point: instead of opening the myPOS payment app, it answers
// the request at once through RCTpe.onActivityResult, approving the asked amount (status 0) unless it
// is above the limit given by the system property "stub.tpe.plafond" (minor units), where it is
// declined (status 1, "TRANSACTION_DECLINED").
package com.mypos.smartsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import fr.zalritia.tpe.RCTpe;

public class MyPOSAPI {

    /**
     * The activity argument is never used; the myPOS SDK starts its payment app from it, and the
     * answer reaches that activity's onActivityResult.
     */
    public static void openPaymentActivity(Activity activity, MyPOSPayment payment, int requestCode) {
        answer(requestCode, payment.amount);
    }

    public static void openRefundActivity(Activity activity, MyPOSRefund refund, int requestCode) {
        answer(requestCode, refund.amount);
    }

    private static void answer(final int requestCode, double amount) {
        long plafond = Long.parseLong(System.getProperty("stub.tpe.plafond", String.valueOf(Long.MAX_VALUE)));
        final Intent data = new Intent();
        if (Math.round(amount * 100) > plafond) {
            data.putExtra("status", 1);
            data.putExtra("status_text", "TRANSACTION_DECLINED");
        } else {
            data.putExtra("status", 0);
            data.putExtra("status_text", "TRANSACTION_SUCCESS");
        }
        new Handler(Looper.getMainLooper()).post(() -> RCTpe.onActivityResult(requestCode, Activity.RESULT_OK, data));
    }
}
