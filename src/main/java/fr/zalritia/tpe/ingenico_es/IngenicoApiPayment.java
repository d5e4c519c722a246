/*
 * Drives card payments and refunds through a remote payment service bound over Android IPC, as one
 * kind of PaymentDevice. Initialisation binds the service and reports configuration success once
 * it connects. A transaction builds a PaymentRequest for DEBIT or a RefundRequest otherwise; if no
 * service proxy is held yet, it binds a one-off connection whose connect callback re-enters the
 * transaction. Results arrive asynchronously on a callback stub, which copies the response fields
 * into the handler's result extras and then reports success or an error message looked up through
 * Status, while the chosen payment app survives the JSON round trip and defaults to comercia.
 */
package fr.zalritia.tpe.ingenico_es;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.alnolix.emea.iberia.ingenicopaymentservice.IIngenicoPaymentService;
import com.alnolix.emea.iberia.ingenicopaymentservice.IIngenicoPaymentServiceCallback;
import com.alnolix.emea.iberia.ingenicopaymentservice.PaymentRequest;
import com.alnolix.emea.iberia.ingenicopaymentservice.PaymentResponse;
import com.alnolix.emea.iberia.ingenicopaymentservice.RefundRequest;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the superclass hooks startExecuteInitialisation and startExecuteTransaction, and
 * reports every outcome through getHandler().
 */
public class IngenicoApiPayment extends PaymentDevice {

    /**
     * Value of PaymentResponse.getResult() that onPaymentResult treats as success; every other
     * result, including 101, is reported as an error.
     */
    public static final int TRANSACTION_ACCEPTED = 100;
    public static final int TRANSACTION_NOT_ACCEPTED = 101;
    /**
     * Print result codes; onPrintResult only logs the code it receives and compares it against
     * none of these.
     */
    public static final int PRINT_OK = 0;
    public static final int PRINT_ERROR = -2000;
    public static final int PRINT_CANCEL = -2001;
    public static final int PRINT_NO_COPY = -2002;
    public static final int PRINT_NO_PAPER = -2003;
    /**
     * JSON key under which toJSON writes the payment app name and constructJSONObject reads it
     * back.
     */
    private static final String PAYMENT_APP = "payment_app";
    /**
     * Proxy to the bound service, written by every ServiceConnection in this class on connect and
     * set to null on disconnect; a null value makes startExecuteTransaction bind before it sends a
     * request.
     */
    protected IIngenicoPaymentService iIngenicoPaymentService;
    /**
     * Null until set or restored; read through getPaymentApp, so null means comercia.
     */
    private PaymentApp paymentApp;

    /**
     * Package that the bind intents are restricted to via setPackage, so the implicit action
     * resolves only inside that package.
     */
    private String mIngenicoPaymentServiceURI = "com.alnolix.emea.iberia.ingenicopaymentservice";
    /**
     * Sent as the apiKey extra on every bind intent.
     */
    private String mIngenicoPaymentApiKey = "YOUR_INGENICO_API_KEY";
    /**
     * The per-transaction binding and the activity that made it, kept together so that
     * releaseTransactionConnection unbinds from that same activity; both are null when no such
     * binding is held.
     */
    private ServiceConnection transactionConnection;
    private Activity transactionActivity;


    public IngenicoApiPayment() {
        super(PaymentDeviceType.INGENICO_ES);
    }


    @Override
    public JSONObject toJSON() {
        // Adds the payment app to the superclass JSON; a JSONException is only printed, so the
        // base fields are still returned.
        JSONObject json = super.toJSON();
        try {
            json.put(PAYMENT_APP, getPaymentApp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private PaymentApp getPaymentApp() {
        // Falls back to comercia, so request building and serialisation never see null.
        return paymentApp == null ? PaymentApp.comercia : paymentApp;
    }

    @Override
    public void constructJSONObject(JSONObject json) {
        super.constructJSONObject(json);
        try {
            // A missing key or a name that is not a constant throws, and the catch logs it and
            // uses comercia. Example: "santander" restores santander, while "Santander" gives
            // comercia because enum names are case-sensitive.
            paymentApp = PaymentApp.valueOf(json.getString(PAYMENT_APP));
        } catch (Exception e) {
            Log_Dev.w(getClass(), "constructJSONObject", "Application de paiement introuvable : " + json);
            paymentApp = PaymentApp.comercia;
        }
    }

    public void setPaymentApp(PaymentApp paymentApp) {
        this.paymentApp = paymentApp;
    }

    @Override
    protected void startExecuteInitialisation(final Activity activity, String args) {
        Log_Dev.i(getClass(), "startExecuteInitialisation", "Init : " + (iIngenicoPaymentService != null ));
        // Binds only when no proxy is held; success is then reported from onServiceConnected
        // rather than here, so callers get it only after the asynchronous connection completes.
        if (iIngenicoPaymentService == null) {
            Intent intent = new Intent("IngenicoPaymentService").setPackage(mIngenicoPaymentServiceURI);
            intent.putExtra("apiKey", mIngenicoPaymentApiKey);
            if (activity != null) {
                activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Without an activity nothing is bound, and success is reported at once.
                getHandler().successConfiguration();
            }
        } else {
            getHandler().successConfiguration();
        }
    }

    /**
     * Connection used by initialisation; its disconnect only clears the proxy and reports nothing
     * to the handler.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log_Dev.i(getClass(), "onServiceConnected", "Service connecté " + className.flattenToString());
            iIngenicoPaymentService = IIngenicoPaymentService.Stub.asInterface(service);
            getHandler().successConfiguration();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            Log_Dev.i(getClass(), "onServiceDisconnected", "Service déconnecté " + arg0.flattenToString());
            iIngenicoPaymentService = null;
        }
    };

    /**
     * True when Build.PRODUCT, lowercased, contains the model substring; onPaymentResult uses it
     * to decide whether to bring the calling activity back to the front.
     */
    public static boolean isVersionPhone() {
        String MODEL = Build.PRODUCT;
        Log_Dev.i(IngenicoApiPayment.class, "isVersionPhone", "product : " + MODEL);
        return MODEL.toLowerCase().contains("apos a8");
    }

    /**
     * Unbinds the earlier per-transaction connection from the activity that bound it.
     * unbindService throws IllegalArgumentException when the connection is not registered; that is
     * only logged, and the fields are still cleared, so a repeated call does nothing.
     */
    private void releaseTransactionConnection() {
        if (transactionConnection != null) {
            try {
                transactionActivity.unbindService(transactionConnection);
            } catch (IllegalArgumentException e) {
                Log_Dev.w(getClass(), "releaseTransactionConnection", "Service non lié " + e.getMessage());
            }
            transactionConnection = null;
            transactionActivity = null;
        }
    }

    /**
     * Binds a fresh connection and replays the transaction once the proxy arrives, with all
     * arguments carried as finals captured by the anonymous connection. With a null activity
     * nothing is bound and no outcome is reported.
     */
    protected void startExecuteInitBeforetransaction(final Activity activity, final PayCodes.PaymentOperation ope, final long montant, final Currency currency, final String ticketID, final String caisseID, final Extra... extras) {
        Log_Dev.i(getClass(), "startExecuteInitBeforetransaction", "Init");
        Intent intent = new Intent("IngenicoPaymentService").setPackage(mIngenicoPaymentServiceURI);
        intent.putExtra("apiKey", mIngenicoPaymentApiKey);
        if (activity != null) {
            // Drops any earlier per-transaction binding first, so at most one is held at a time.
            releaseTransactionConnection();
            transactionActivity = activity;
            // This connection is built per call and its only job is to start the pending
            // transaction; a disconnect while bound releases the binding and reports a connection
            // error to the handler.
            activity.bindService(intent, transactionConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    Log_Dev.i(getClass(), "onServiceConnected", "Service connecté " + className.flattenToString());
                    iIngenicoPaymentService = IIngenicoPaymentService.Stub.asInterface(service);
                    // asInterface gives null for a null binder; in that case a connection error is
                    // reported instead of retrying the transaction.
                    if (iIngenicoPaymentService != null) {
                        startExecuteTransaction(activity, ope, montant, currency, ticketID, caisseID, extras);
                    } else {
                        getHandler().error(activity.getResources().getString(R.string.echec_connexion_ingenico));
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    Log_Dev.i(getClass(), "onServiceDisconnected", "Service déconnecté " + arg0.flattenToString());
                    iIngenicoPaymentService = null;
                    releaseTransactionConnection();
                    getHandler().error(activity.getResources().getString(R.string.echec_connexion_ingenico));
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void startExecuteTransaction(final Activity activity, final PayCodes.PaymentOperation ope, final long montant, final Currency currency, String ticketID, String caisseID, final Extra... extras) {
        // Checked before either request is built, so a device without a network reports the error
        // and never contacts the service.
        if(!RCTpe.isNetworkAvailable(activity)) {
            getHandler().error(activity.getString(R.string.no_internet_connexion));
            return;
        }
        // Only DEBIT is sent as a payment; every other operation goes down the refund branch.
        if (ope == PayCodes.PaymentOperation.DEBIT) {
            PaymentRequest request = new PaymentRequest();
            // currency.symbol is passed as the currency code, and the amount is forwarded
            // unchanged as a long.
            request.setCurrencyCode(currency.symbol);
            request.setPaymentApp(getPaymentApp().toString());
            request.setAmount(montant);
            if (iIngenicoPaymentService != null) {
                try {
                    Log_Dev.i(getClass(), "startExecuteTransaction", "Demande payement " + ope + " montant " + montant + " application " + getPaymentApp());
                    // The call returns before the outcome is known; results arrive later on the
                    // new callback, which keeps this activity.
                    iIngenicoPaymentService.payment(request, new RCIngenicoPayementCallBack(activity));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log_Dev.w(getClass(), "startExecuteTransaction", "Erreur de payment de l'API ingenico " + e.getMessage());
                    this.getHandler().error(activity.getResources().getString(R.string.error_occur));
                }
            } else {
                Log_Dev.w(getClass(), "startExecuteTransaction", "Service non initialisé ");
                // Binds and retries: the connect callback calls this method again with the same
                // arguments, and by then the proxy is set.
                startExecuteInitBeforetransaction(activity, ope, montant, currency, ticketID, caisseID, extras);
            }
        } else {
            RefundRequest request = new RefundRequest();
            request.setCurrencyCode(currency.symbol);
            request.setPaymentApp(getPaymentApp().toString());
            request.setAmount(montant);
            // A refund needs the RefundId extra; a null or empty value ends the call with an
            // incompatible-feature error before the service is touched.
            String refundId = Extra.get(extras, "RefundId");
            if (refundId != null && !refundId.isEmpty()) {
                request.setRefundId(refundId);
            } else {
                getHandler().error(activity.getResources().getString(R.string.fonctionnalite_incompatible));
                return;
            }
            if (iIngenicoPaymentService != null) {
                try {
                    Log_Dev.i(getClass(), "startExecuteTransaction", "Demande remboursement " + ope + " montant " + montant + " application " + getPaymentApp());
                    iIngenicoPaymentService.refund(request, new RCIngenicoPayementCallBack(activity));
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Log_Dev.w(getClass(), "startExecuteTransaction", "Erreur de payment de l'API ingenico " + e.getMessage());
                    this.getHandler().error(activity.getResources().getString(R.string.error_occur));
                }
            } else {
                Log_Dev.w(getClass(), "startExecuteTransaction", "Service non initialisé ");
                startExecuteInitBeforetransaction(activity, ope, montant, currency, ticketID, caisseID, extras);
            }
        }

    }

    /**
     * Receives the asynchronous callbacks for one payment or refund and reports them through the
     * enclosing device's handler, keeping the activity that started the request.
     */
    private class RCIngenicoPayementCallBack extends IIngenicoPaymentServiceCallback.Stub implements ServiceConnection {

        private Activity activity;

        public RCIngenicoPayementCallBack(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onPaymentReceived(String s) {
            Log_Dev.d(getClass(), "onPaymentReceived", "TransactionId : " + s);
            // Stores the transaction id in the result extras ahead of the final result.
            getHandler().getResult().addExtra("TransactionId", s);
        }

        @Override
        public void onPaymentResult(PaymentResponse paymentResponse) {
            Log_Dev.d(getClass(), "onPaymentResult", "RefundId : " + paymentResponse.getRefundId());
            Log_Dev.d(getClass(), "onPaymentResult", "TransactionType : " + paymentResponse.getTransactionType());
            Log_Dev.d(getClass(), "onPaymentResult", "PaymentApp : " + paymentResponse.getPaymentApp());
            Log_Dev.d(getClass(), "onPaymentResult", "Amount : " + paymentResponse.getAmount());
            Log_Dev.d(getClass(), "onPaymentResult", "CurrencyCode : " + paymentResponse.getCurrencyCode());
            Log_Dev.d(getClass(), "onPaymentResult", "Result : " + paymentResponse.getResult());
            Log_Dev.d(getClass(), "onPaymentResult", "Statut : " + paymentResponse.getStatus());
            Log_Dev.d(getClass(), "onPaymentResult", "StatutMessage : " + Status.getByCode(paymentResponse.getStatus()).getMessage(RCTpe.getContext()));
            Log_Dev.d(getClass(), "onPaymentResult", "AdditionalData : " + paymentResponse.getAdditionalData());

            // On matching devices, the activity is started again with REORDER_TO_FRONT, which
            // brings its existing instance forward rather than stacking a new one.
            if (isVersionPhone()) {
                // recall the currentActivity
                Class classActivity = activity.getClass();
                Intent renderingIntent = new Intent(activity, classActivity);
                renderingIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(renderingIntent);
            }

            // store the data in result
            getHandler().getResult().addExtra("RefundId", paymentResponse.getRefundId());
            getHandler().getResult().addExtra("TransactionType", paymentResponse.getTransactionType());
            getHandler().getResult().addExtra("PaymentApp", paymentResponse.getPaymentApp());
            // Numeric response fields are stored as strings because the extras take string values
            // here.
            getHandler().getResult().addExtra("Amount", String.valueOf(paymentResponse.getAmount()));
            getHandler().getResult().addExtra("CurrencyCode", paymentResponse.getCurrencyCode());
            getHandler().getResult().addExtra("Result", String.valueOf(paymentResponse.getResult()));
            getHandler().getResult().addExtra("Statut", String.valueOf(paymentResponse.getStatus()));
            getHandler().getResult().addExtra("AdditionalData", paymentResponse.getAdditionalData());

            // is transaction was ok
            if(paymentResponse.getResult() == TRANSACTION_ACCEPTED) {
                // The extras are filled before either outcome, so the handler finds them on
                // success and on failure alike.
                getHandler().success(Operation.TypeSuccess.TRANSACTION);
            } else {
                // transaction failed
                getHandler().error(Status.getByCode(paymentResponse.getStatus()).getMessage(RCTpe.getContext()));
            }
        }

        @Override
        public void onPrintResult(int resultCode) throws RemoteException {
            // Print outcomes are only logged and leave the transaction result unchanged.
            Log_Dev.d(getClass(), "onPrintResult", "Print " + resultCode);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log_Dev.i(getClass(), "onServiceConnected", "Service connecté " + name.flattenToString());
            // Sets the same proxy field that the other connections share.
            iIngenicoPaymentService = IIngenicoPaymentService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log_Dev.i(getClass(), "onServiceDisconnected", "Service déconnecté " + name.flattenToString());
            // Clearing the shared proxy here makes the next transaction bind again before it sends
            // a request.
            iIngenicoPaymentService = null;
            getHandler().error(activity.getResources().getString(R.string.service_deconnected));
        }
    }

    /**
     * Maps the service's negative status codes to message resources; getByCode resolves a response
     * status, and getMessage turns it into the text passed to the handler on failure.
     */
    public enum Status {

        TRANSACTION_ACCEPTED_ONLINE(-1001, R.string.TRANSACTION_ACCEPTED_ONLINE),
        TRANSACTION_ACCEPTED_OFFLINE(-1002, R.string.TRANSACTION_ACCEPTED_OFFLINE),
        TRANSACTION_ACCEPTED_WITH_FALLBACK(-1003, R.string.TRANSACTION_ACCEPTED_WITH_FALLBACK),
        TRANSACTION_DENIED_ONLINE(-1010, R.string.TRANSACTION_DENIED_ONLINE),
        TRANSACTION_DENIED_OFFLINE(-1011, R.string.TRANSACTION_DENIED_OFFLINE),
        TRANSACTION_CANCELLED_BY_USER(-1020, R.string.TRANSACTION_CANCELLED_BY_USER),
        TRANSACTION_CANCELLED_DUE_TIMEOUT(-1021, R.string.TRANSACTION_CANCELLED_DUE_TIMEOUT),
        ERR_COMMS_ECR_PAYMENTSERVER(-1022, R.string.ERR_COMMS_ECR_PAYMENTSERVER),
        ERR_COMMS_PAYMENTSERVER_INGENICOPAYMENTSERVICE(-1023, R.string.ERR_COMMS_PAYMENTSERVER_INGENICOPAYMENTSERVICE),
        ERR_COMMS_INGENICOPAYMENTSERVICE_PAYMENTAPP(-1024, R.string.ERR_COMMS_INGENICOPAYMENTSERVICE_PAYMENTAPP),
        CARD_ERROR(-1030, R.string.CARD_ERROR),
        CURRENCY_ERROR(-1031, R.string.CURRENCY_ERROR),
        NO_MERCHANT_NUMBER_SET(-1032, R.string.NO_MERCHANT_NUMBER_SET),
        NO_TERMINAL_NUMBER_SET(-1033, R.string.NO_TERMINAL_NUMBER_SET),
        NO_AMOUNT_SET(-1034, R.string.NO_AMOUNT_SET),
        NO_KEYS(-1035, R.string.NO_KEYS),
        NO_TRANSACTION_FOUND(-1036, R.string.NO_TRANSACTION_FOUND),
        UNKNOWN_PAYMENT_APP(-1037, R.string.UNKNOWN_PAYMENT_APP),
        UNDEFINED(0, R.string.UNDEFINED);

        private Integer statusCode;
        private int messageId;

        Status(Integer statusCode, int messageId) {
            this.statusCode = statusCode;
            this.messageId = messageId;
        }

        /**
         * A null context gives a fixed French fallback message instead of a resource lookup.
         */
        String getMessage(Context context) {
            if(context == null) {
                return "Une erreur inconnu est survenue.";
            } else {
                return context.getString(messageId);
            }
        }

        /**
         * Linear scan over values(); null or any code that is not listed gives UNDEFINED. Example:
         * -1020 gives TRANSACTION_CANCELLED_BY_USER, while 5 matches nothing and gives UNDEFINED,
         * whose own code 0 is also matched directly.
         */
        public static Status getByCode(Integer code) {
            if(code == null) {
                return UNDEFINED;
            }

            for (Status status : values()) {
                if (code.equals(status.statusCode)) {
                    return status;
                }
            }
            return UNDEFINED;
        }
    }

    /**
     * Constant names are sent through toString as the request's payment app and stored under
     * payment_app, so renaming one changes the value sent to the service and stops saved JSON from
     * restoring it.
     */
    public enum PaymentApp {
        santander,
        mposredsys,
        comercia,
        dummy
    }

}
