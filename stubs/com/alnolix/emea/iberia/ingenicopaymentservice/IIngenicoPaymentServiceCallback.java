// Stand-in for the Ingenico Spain payment service (AIDL): the app's callback for a transaction.
package com.alnolix.emea.iberia.ingenicopaymentservice;

import android.os.Binder;
import android.os.RemoteException;

public interface IIngenicoPaymentServiceCallback {
    void onPaymentReceived(String transactionId) throws RemoteException;

    void onPaymentResult(PaymentResponse paymentResponse) throws RemoteException;

    void onPrintResult(int resultCode) throws RemoteException;

    abstract class Stub extends Binder implements IIngenicoPaymentServiceCallback {
    }
}
