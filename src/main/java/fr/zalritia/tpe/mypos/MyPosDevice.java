/*
 * Hands debits and refunds to the myPOS smart SDK's own payment or refund activity and turns the
 * result intent back into success or error on getHandler(). onStartActivity converts the amount
 * and currency before launching with request code 1, and onActivityResult reads the "status" extra
 * of the returned intent. check records whether the "com.mypos" app is installed as the built-in
 * state of MY_POS. translateCurrency maps numeric currency codes to SDK currencies.
 */
package fr.zalritia.tpe.mypos;

import android.app.Activity;
import android.content.Intent;

import com.mypos.smartsdk.MyPOSAPI;
import com.mypos.smartsdk.MyPOSPayment;
import com.mypos.smartsdk.MyPOSRefund;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceOutter;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.utils.Utils;

import org.json.JSONObject;

public class MyPosDevice extends PaymentDeviceOutter {

    public MyPosDevice() {
        super(PaymentDeviceType.MY_POS);
    }

    @Override
    protected void onStartActivity(Activity main, PayCodes.PaymentOperation operation, long amount, Currency currency, String code) {
        // The amount is divided by ten to the power of the currency's decimals, and its sign is
        // dropped: -1250 with 2 decimals becomes 12.5.
        double amountDouble = Math.abs(amount) / Math.pow(10d, currency.decimals);
        // Any operation other than DEBIT is sent as a refund.
        if(operation == PayCodes.PaymentOperation.DEBIT) {
            MyPOSPayment.Builder paymentBuilder = MyPOSPayment.builder();
            paymentBuilder.productAmount(amountDouble);
            paymentBuilder.currency(translateCurrency(currency));
            // The caller's code travels as the foreign transaction id of the payment.
            paymentBuilder.foreignTransactionId(code);
            MyPOSAPI.openPaymentActivity(main, paymentBuilder.build(), 1);
        }else{
            MyPOSRefund.Builder refundBuilder = MyPOSRefund.builder();
            refundBuilder.refundAmount(amountDouble);
            refundBuilder.currency(translateCurrency(currency));
            refundBuilder.foreignTransactionId(code);
            MyPOSAPI.openRefundActivity(main, refundBuilder.build(), 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result intent the operation is reported as cancelled.
        if(data!=null) {
            // A missing status defaults to 3, so only an explicit 0 counts as success.
            int status = data.getIntExtra("status", 3);
            if (status == 0) {
                getHandler().success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
            } else {
                String message = data.getStringExtra("status_text");
                // Any non-zero status other than a decline is reported as a cancellation,
                // including one with a missing status_text.
                int error = message != null && message.trim().equals("TRANSACTION_DECLINED") ? R.string.sys_refused : R.string.sys_canceled;
                getHandler().error(getString(error));
            }
        } else {
            getHandler().error(getString(R.string.sys_canceled));
        }
    }

    @Override
    public JSONObject getPrinterJSON() {
        JSONObject js = new JSONObject();
        // Identifies this device as a myPOS printer in the printer configuration.
        Utils.JSONUtils.put(js, "device_type", "printer_mypos_device");
        Utils.JSONUtils.put(js, "name", getName());
        return js;
    }

    /**
     * Maps ISO 4217 numeric codes to SDK currencies; any unlisted code falls back to EUR.
     */
    private static com.mypos.smartsdk.Currency translateCurrency(Currency cur) {
        switch (cur.code){
            case "191":
                return com.mypos.smartsdk.Currency.HRK;
            case "203":
                return com.mypos.smartsdk.Currency.CZK;
            case "208":
                return com.mypos.smartsdk.Currency.DKK;
            case "348":
                return com.mypos.smartsdk.Currency.HUF;
            case "352":
                return com.mypos.smartsdk.Currency.ISK;
            case "578":
                return com.mypos.smartsdk.Currency.NOK;
            case "752":
                return com.mypos.smartsdk.Currency.SEK;
            case "756":
                return com.mypos.smartsdk.Currency.CHF;
            case "840":
                return com.mypos.smartsdk.Currency.USD;
            case "826":
                return com.mypos.smartsdk.Currency.GBP;
            case "975":
                return com.mypos.smartsdk.Currency.BGN;
            case "946":
                return com.mypos.smartsdk.Currency.RON;
            case "985":
                return com.mypos.smartsdk.Currency.PLN;
            default:
                return com.mypos.smartsdk.Currency.EUR;
        }
    }

    public static void check(){
        // The second flag passed to setBuiltIn reflects whether the "com.mypos" package is present
        // on the device.
        boolean appInstalled = Utils.appInstalledOnDevice("com.mypos");
        PaymentDeviceType.MY_POS.setBuiltIn(true, appInstalled);
    }

    @Override
    public boolean hasPrinter() {
        return true;
    }
}
