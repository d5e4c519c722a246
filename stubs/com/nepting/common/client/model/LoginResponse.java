// Stand-in for the Nepting NepClient SDK: answer to a login.
package com.nepting.common.client.model;

public class LoginResponse extends NeptingResponse {
    public LoginResponse(ExtendedResult result) {
        super(result);
    }
}
