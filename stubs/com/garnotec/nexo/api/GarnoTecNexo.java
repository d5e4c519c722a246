// Stand-in for the GarnoTec Nexo terminal link: connect succeeds for any non-blank address, login
// succeeds, and a payment is approved for the asked amount unless it is above the limit given by the
// system property "stub.tpe.plafond" (minor units), where it is refused.
package com.garnotec.nexo.api;

import com.garnotec.nexo.login.LoginNexoResponse;
import com.garnotec.nexo.logout.LogoutNexoResponse;
import com.garnotec.nexo.payment.PaymentNexoResponse;

public class GarnoTecNexo {
    private final GarnoTecNexoSettings settings;
    private final GarnoTecNexoHandler handler;
    private boolean connected;
    private boolean logged;

    public GarnoTecNexo(GarnoTecNexoSettings settings, GarnoTecNexoHandler handler) {
        this.settings = settings;
        this.handler = handler;
    }

    public void connect(String address) {
        connected = address != null && !address.trim().isEmpty();
        handler.onConnectionCompleted(connected);
    }

    public void login() {
        if (!connected) {
            handler.onLoginCompleted(null, new ErrorEvent("NotConnected", "no connection"));
            return;
        }
        logged = true;
        handler.onLoginCompleted(new LoginNexoResponse(settings.saleId), null);
    }

    public void logout() {
        logged = false;
        handler.onLogoutCompleted(new LogoutNexoResponse(), null);
    }

    public void pay(String transactionId, int amount) {
        if (!logged) {
            handler.onPaymentCompleted(null, new ErrorEvent("LoggedOut", "login first"));
            return;
        }
        long plafond = Long.parseLong(System.getProperty("stub.tpe.plafond", String.valueOf(Long.MAX_VALUE)));
        if (amount > plafond) {
            handler.onPaymentCompleted(new PaymentNexoResponse(NexoResponseResult.FAILURE, "Refusal", amount, transactionId), null);
        } else {
            handler.onPaymentCompleted(new PaymentNexoResponse(NexoResponseResult.SUCCESS, null, amount, transactionId), null);
        }
    }
}
