/*
 * Drives a payment terminal through the GarnoTecNexo SDK: both initialisation and a debit connect
 * to getAddress(), then log in, and a debit then pays. This object is the SDK's only registered
 * handler and forwards each callback to currentHandler, which holds the handler built for the
 * running flow by getInitHandler or getPaymentHandler. The SDK instance is created lazily on first
 * use and reused by every later flow. Outcomes reach getHandler() as success(null) or error with a
 * message.
 */
package fr.zalritia.tpe.garnoTec;

import android.app.Activity;

import com.garnotec.nexo.api.ErrorEvent;
import com.garnotec.nexo.api.NexoResponseResult;
import com.garnotec.nexo.api.GarnoTecNexo;
import com.garnotec.nexo.api.GarnoTecNexoHandler;
import com.garnotec.nexo.api.GarnoTecNexoSettings;
import com.garnotec.nexo.login.LoginNexoResponse;
import com.garnotec.nexo.logout.LogoutNexoResponse;
import com.garnotec.nexo.payment.PaymentNexoResponse;

import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.utils.logging.Log_Dev;

public class NexoGarnoTec extends PaymentDevice implements GarnoTecNexoHandler {

    /**
     * Created by get() on first use and shared by the initialisation and payment flows.
     */
    private GarnoTecNexo garnoTecNexo;

    /**
     * Callbacks from the single GarnoTecNexo instance are routed to whichever flow set this last,
     * so starting a new initialisation or payment replaces the previous one.
     */
    private GarnoTecNexoHandler currentHandler;

    public NexoGarnoTec() {
        super(PaymentDeviceType.PAX);
    }

    @Override
    protected void startExecuteInitialisation(Activity main, String address) {
        // The flow handler must be set before connecting so that the connection callback reaches
        // the initialisation steps.
        currentHandler = getInitHandler();
        get().connect(getAddress());
    }

    @Override
    protected void startExecuteTransaction(final Activity act, PayCodes.PaymentOperation operation, final long mAmount, Currency currencyCode, final String code, final String data, Extra... extras) {
        // Only DEBIT is handled; any other operation is reported as an error without contacting
        // the terminal.
        if(operation == PayCodes.PaymentOperation.DEBIT){
            // The long amount is narrowed to int here, so it has to fit in an int to reach the
            // terminal unchanged.
            currentHandler = getPaymentHandler((int) mAmount);
            get().connect(getAddress());
        }else{
            getHandler().error(getString(R.string.montant_refuse));
        }
    }

    private GarnoTecNexo get(){
        // Built once, with fixed identifiers in its settings, and with this object as handler so
        // every SDK callback passes through the forwarding methods below.
        if(garnoTecNexo == null){
            GarnoTecNexoSettings garnoTecNexoSettings = new GarnoTecNexoSettings("serviceId", "saleId", "operatorId");
            garnoTecNexo = new GarnoTecNexo(garnoTecNexoSettings, this);
        }
        return garnoTecNexo;
    }

    /**
     * A garnoTec nexo méthode
     */

    @Override
    public void onConnectionCompleted(boolean isConnected) {
        Log_Dev.i(NexoGarnoTec.class, "onConnectionCompleted", isConnected+"");
        // A callback that arrives before any flow has started is only logged and then dropped.
        if(currentHandler != null) {
            currentHandler.onConnectionCompleted(isConnected);
        }
    }

    @Override
    public void onLoginCompleted(LoginNexoResponse response, ErrorEvent error) {
        Log_Dev.i(NexoGarnoTec.class, "onLoginCompleted", "");
        if(currentHandler != null) {
            currentHandler.onLoginCompleted(response, error);
        }
    }

    @Override
    public void onLogoutCompleted(LogoutNexoResponse logoutNexoResponse, ErrorEvent error) {
        Log_Dev.i(NexoGarnoTec.class, "onLogoutCompleted", "");
        if(currentHandler != null) {
            currentHandler.onLogoutCompleted(logoutNexoResponse, error);
        }
    }

    @Override
    public void onPaymentCompleted(PaymentNexoResponse response, ErrorEvent error) {
        Log_Dev.i(NexoGarnoTec.class, "onPaymentCompleted", "");
        if(currentHandler != null) {
            currentHandler.onPaymentCompleted(response, error);
        }
    }

    private GarnoTecNexoHandler getInitHandler(){
        return new GarnoTecNexoHandler() {
            @Override
            public void onConnectionCompleted(boolean isConnected) {
                // A successful connection moves on to login, whose result returns through
                // onLoginCompleted.
                if(isConnected){
                    get().login();
                }else{
                    getHandler().error(getString(R.string.echec_connexion));
                }
            }

            @Override
            public void onLoginCompleted(LoginNexoResponse response, ErrorEvent error) {
                // Initialisation counts as done once login returns without an error; no success
                // type is passed.
                if (error == null) {
                    getHandler().success(null);
                } else {
                    getHandler().error(getString(R.string.echec_login) + error.toString());
                }
            }

            // Logout and payment callbacks play no part in initialisation and are ignored.
            @Override
            public void onLogoutCompleted(LogoutNexoResponse response, ErrorEvent error) {
            }

            @Override
            public void onPaymentCompleted(PaymentNexoResponse response, ErrorEvent error) {

            }
        };
    }

    /**
     * toPay is captured by the returned handler and used only once login has succeeded.
     */
    private GarnoTecNexoHandler getPaymentHandler(final int toPay){
        return new GarnoTecNexoHandler() {
            @Override
            public void onConnectionCompleted(boolean isConnected) {
                if (isConnected) {
                    get().login();
                } else {
                    getHandler().error(getString(R.string.echec_connexion));
                }
            }

            @Override
            public void onLoginCompleted(LoginNexoResponse response, ErrorEvent error) {
                // After a clean login the payment is sent for toPay, with an id made from the text
                // of a random number below 5000 (0.25 gives "1250.0").
                if (error == null) {
                    get().pay("" + Math.random()* 5000, toPay);
                } else {
                    getHandler().error(getString(R.string.echec_login) + error.toString());
                }
            }

            @Override
            public void onLogoutCompleted(LogoutNexoResponse response, ErrorEvent error) {
            }

            @Override
            public void onPaymentCompleted(PaymentNexoResponse response, ErrorEvent error) {
                // An SDK error wins over any response and is reported with an empty message after
                // being logged.
                if (error != null) {
                    Log_Dev.i(NexoGarnoTec.class, "getPaymentHandler#onPaymentCompleted", "Error : " + error.toString());
                    getHandler().error("");
                } else if (response != null) {
                    if (response.getResult() == NexoResponseResult.SUCCESS) {
                        Log_Dev.i(NexoGarnoTec.class, "getPaymentHandler#onPaymentCompleted", response.toString());
                        getHandler().success(null);
                    } else {
                        // A response that is not SUCCESS is reported with the text of its error
                        // condition.
                        getHandler().error(response.getErrorCondition().toString());
                    }
                }else{
                    // Neither a response nor an error also ends the payment as an error with an
                    // empty message.
                    getHandler().error("");
                }
            }
        };
    }

    @Override
    public boolean needInitialisation() {
        return true;
    }
}
