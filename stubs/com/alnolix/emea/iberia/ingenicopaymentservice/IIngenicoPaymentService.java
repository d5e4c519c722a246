// Stand-in for the Ingenico Spain payment service (AIDL): asInterface gives a local service that
// accepts a payment or refund for the asked amount (result 100, status -1001), or refuses it
// (result 101, status -1010) when the amount is above the limit given by the system property
// "stub.tpe.plafond" (minor units); the callback is answered on a new thread.
package com.alnolix.emea.iberia.ingenicopaymentservice;

import android.os.IBinder;
import android.os.RemoteException;

import java.util.UUID;

public interface IIngenicoPaymentService {
    void payment(PaymentRequest request, IIngenicoPaymentServiceCallback callback) throws RemoteException;

    void refund(RefundRequest request, IIngenicoPaymentServiceCallback callback) throws RemoteException;

    abstract class Stub implements IIngenicoPaymentService {
        /**
         * The binder is ignored here, so even null gives a service that answers in-process, unlike
         * an AIDL-generated asInterface, which returns null for null and otherwise the binder's
         * local implementation or a proxy over it.
         */
        public static IIngenicoPaymentService asInterface(IBinder binder) {
            return new IIngenicoPaymentService() {
                @Override
                public void payment(PaymentRequest r, IIngenicoPaymentServiceCallback cb) {
                    answer(cb, r.getAmount(), r.getCurrencyCode(), r.getPaymentApp(), "PAYMENT", null);
                }

                @Override
                public void refund(RefundRequest r, IIngenicoPaymentServiceCallback cb) {
                    answer(cb, r.getAmount(), r.getCurrencyCode(), r.getPaymentApp(), "REFUND", r.getRefundId());
                }
            };
        }

        private static void answer(IIngenicoPaymentServiceCallback cb, long amount, String currency, String app, String type, String refundId) {
            new Thread(() -> {
                try {
                    long plafond = Long.parseLong(System.getProperty("stub.tpe.plafond", String.valueOf(Long.MAX_VALUE)));
                    boolean ok = amount <= plafond;
                    String transactionId = UUID.randomUUID().toString();
                    cb.onPaymentReceived(transactionId);
                    cb.onPaymentResult(new PaymentResponse(ok ? PaymentResponse.RESULT_ACCEPTED : PaymentResponse.RESULT_DENIED,
                            ok ? -1001 : -1010, amount, currency, app, type, refundId == null ? transactionId : refundId, ""));
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }, "IngenicoPaymentService").start();
        }
    }
}
