// Stand-in for the GarnoTec Nexo callbacks.
package com.garnotec.nexo.api;

import com.garnotec.nexo.login.LoginNexoResponse;
import com.garnotec.nexo.logout.LogoutNexoResponse;
import com.garnotec.nexo.payment.PaymentNexoResponse;

public interface GarnoTecNexoHandler {
    void onConnectionCompleted(boolean isConnected);

    void onLoginCompleted(LoginNexoResponse response, ErrorEvent error);

    void onLogoutCompleted(LogoutNexoResponse response, ErrorEvent error);

    void onPaymentCompleted(PaymentNexoResponse response, ErrorEvent error);
}
