/*
 * Hands a payment operation to another application on the device and waits for its answer.
 * startExecuteTransaction registers this device with RCTpe as the one awaiting a result, then lets
 * the subclass launch the application through onStartActivity. The reply comes back through
 * RCTpe.onActivityResult, which passes it to this device's onActivityResult.
 */
package fr.zalritia.tpe;

import android.app.Activity;

/**
 * Terminal piloté par une autre application de l'appareil : la transaction ouvre cette application
 * (startActivityForResult) et sa réponse revient par onActivityResult, routée par RCTpe.
 */
public abstract class PaymentDeviceOutter extends PaymentDevice {

    protected PaymentDeviceOutter(PaymentDeviceType type) {
        super(type);
    }

    @Override
    protected void createConnection() {
        // The other application does the talking to the terminal, so a direct connection is enough
        // here.
        connection = new Connection.ConnectionDirect();
    }

    @Override
    protected void startExecuteTransaction(Activity activity, PayCodes.PaymentOperation operation, long montant, Currency currency, String code, String data, Extra... extras) {
        // This must happen before the launch so that RCTpe.onActivityResult gives the answer to
        // this device; a later launch by another device takes the slot.
        RCTpe.setDeviceAwaitingResult(this);
        // data and extras are not passed on; subclasses get only the operation, amount, currency
        // and code.
        onStartActivity(activity, operation, montant, currency, code);
    }

    protected abstract void onStartActivity(Activity act, PayCodes.PaymentOperation type, long amount, Currency currency, String code);
}
