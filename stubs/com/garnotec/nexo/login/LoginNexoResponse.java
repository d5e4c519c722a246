// Stand-in for a GarnoTec Nexo login answer.
package com.garnotec.nexo.login;

public class LoginNexoResponse {
    private final String saleId;

    public LoginNexoResponse(String saleId) {
        this.saleId = saleId;
    }

    @Override
    public String toString() {
        return "LoginNexoResponse{saleId=" + saleId + "}";
    }
}
