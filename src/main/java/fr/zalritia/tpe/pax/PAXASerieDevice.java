/*
 * Runs debits and refunds on PAX A-series terminals by starting the Nepting payment app with a
 * "com.nepting.android.REQUEST" intent and mapping its GLOBAL_STATUS answer onto getHandler().
 * onStartActivity sends the amount as text with the currency code, fraction digits and symbol
 * under REQUEST_CODE, and onActivityResult acts only on that request code. check marks PAXASerie
 * as built in when PAXHolder detects a PAX device whose model does not start with "E". toJSON tags
 * the serialized device as PAX with protocol "A".
 */
package fr.zalritia.tpe.pax;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import org.json.JSONObject;

public class PAXASerieDevice extends PAXDevice {

    /**
     * Matched in onActivityResult so that results of other activities are left alone.
     */
    private static final int REQUEST_CODE = 8888;

    private static final String MESSAGE_NAME = "PosRequest";
    //low level
    private static final String MESSAGE_TYPE_DEBIT = "Debit";
    private static final String MESSAGE_TYPE_REFUND = "Refund";
    private static final String MESSAGE_TYPE_DEBIT_DIFF = "Debit_Differed";
    private static final String MESSAGE_TYPE_INITIAL_RESERVATION = "InitialReservation";
    private static final String MESSAGE_TYPE_REVERSAL = "Reversal";
    private static final String SUB_MESSAGE_TYPE = "VAD";
    /**
     * Values of the GLOBAL_STATUS extra that onActivityResult compares against.
     */
    private static final String RESPONSE_SUCCESS = "1";
    private static final String RESPONSE_REFUSED = "2";
    private static final String RESPONSE_ABORTED = "3";
    private static final String RESPONSE_ERROR = "4";
    private static final String RESPONSE_UNKNOWN = "0";
    //Default Capabilities
    private static final String POS_CAPABILITIES = "110010";

    public PAXASerieDevice() {
        super(PaymentDeviceType.PAXASerie);
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        Utils.JSONUtils.put(json, "device_type", "PAX");
        Utils.JSONUtils.put(json, "protocole", "A");
        return json;
    }

    @Override
    protected void onStartActivity(Activity act, PayCodes.PaymentOperation type, long amount, Currency currency, String code) {
        Log_Dev.d(PAXASerieDevice.class, "onStartActivity", "Appel de l'application netping de pax");
        // Any operation other than DEBIT is sent as a refund; the two intents differ only in
        // MESSAGE_TYPE.
        if(type == PayCodes.PaymentOperation.DEBIT) {
            //debit
            Intent trIntent = new Intent("com.nepting.android.REQUEST");

            trIntent.putExtra("MESSAGE_TYPE", MESSAGE_TYPE_DEBIT);
            // The long amount is sent unchanged as decimal text, so 1250 goes as "1250" and the
            // scale comes from CURRENCY_FRACTION.
            trIntent.putExtra("AMOUNT", String.valueOf(amount));
            trIntent.putExtra("CURRENCY_CODE", currency.codeInt);
            trIntent.putExtra("CURRENCY_FRACTION", currency.decimals);
            trIntent.putExtra("CURRENCY_ALPHA", currency.symbol);
            act.startActivityForResult(trIntent, REQUEST_CODE);
        }else {
            //refund
            Intent trIntent = new Intent("com.nepting.android.REQUEST");

            trIntent.putExtra("MESSAGE_TYPE", MESSAGE_TYPE_REFUND);
            trIntent.putExtra("AMOUNT", String.valueOf(amount));
            trIntent.putExtra("CURRENCY_CODE", currency.codeInt);
            trIntent.putExtra("CURRENCY_FRACTION", currency.decimals);
            trIntent.putExtra("CURRENCY_ALPHA", currency.symbol);
            act.startActivityForResult(trIntent, REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // An intent returned under another request code is ignored entirely, even when it carries
        // data.
        if(data!=null && requestCode == REQUEST_CODE){
            Bundle b = data.getExtras();
            // A result without extras is reported as a generic error.
            if(b == null){
                getHandler().error(getString(R.string.autre));
                return;
            }
            // Every extra is logged with its type for diagnosis.
            for(String key : b.keySet()) {
                Object valueObject = b.get(key);
                // Each line reads key, value and class, for example "AMOUNT 1250
                // (java.lang.String)".
                String value = String.format("%s %s (%s)", key, String.valueOf(valueObject), valueObject == null ? "null" : valueObject.getClass().getName());
                Log_Dev.d(PAXASerieDevice.class, "PAXDevice", value);
            }

            String statusAnswer = b.getString("GLOBAL_STATUS");
            // A result without GLOBAL_STATUS is also reported as a generic error.
            if(statusAnswer == null){
                getHandler().error(getString(R.string.autre));
                return;
            }

            // A status outside the five listed leaves the handler without any call.
            switch (statusAnswer){
                case RESPONSE_SUCCESS:
                    getHandler().success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
                    break;
                case RESPONSE_REFUSED:
                    getHandler().error(getString(R.string.sys_refused));
                    break;
                // An aborted transaction is reported as a cancellation rather than an error.
                case RESPONSE_ABORTED:
                    getHandler().cancel();
                    break;
                case RESPONSE_ERROR:
                    getHandler().error(getString(R.string.erreur_pax));
                    break;
                case RESPONSE_UNKNOWN:
                    getHandler().error(getString(R.string.NO_KEYS));
                    break;
            }
        }else if(requestCode == REQUEST_CODE){
            // With no result intent (the user backed out) the operation is reported as cancelled.
            getHandler().cancel();
        }
    }

    public static void check(){
        try {
            // Reports PAX only if PAXHolder.init has already succeeded on this device.
            boolean isPax = PAXHolder.getINSTANCE().isPAX();
                String model = Build.MODEL;
            Log_Dev.d(PAXASerieDevice.class, "check", "Appel de setBuiltIn : isPax = " + isPax + " && model = " + model);
            // Models whose name starts with "E" are excluded, so PAXASerie stays unchanged for
            // them.
            if(!Build.MODEL.startsWith("E")&&isPax){
                PaymentDeviceType.PAXASerie.setBuiltIn(true, isPax);
                Log_Dev.i(PAXASerieDevice.class, "check", "Initialisation du terminal PAX, série Axxx");
            }
        } catch (Exception e) {
            e.printStackTrace();
            String erreur = e.getMessage();
            Log_Dev.d(PAXASerieDevice.class, "check", "Erreur lors du check de PAX : " + erreur);
        }
    }
}
