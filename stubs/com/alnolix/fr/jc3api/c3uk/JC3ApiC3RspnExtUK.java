// Stand-in for the Alnolix extended C3 response of the UK flavour.
package com.alnolix.fr.jc3api.c3uk;

import com.alnolix.fr.jc3api.JC3ApiC3RspnExt;

public class JC3ApiC3RspnExtUK extends JC3ApiC3RspnExt {

    public JC3ApiC3RspnExtUK() {
        super();
    }

    public JC3ApiC3RspnExtUK(byte[] buffer) {
        super(buffer);
    }

    @Override
    protected String getC3RspnName() {
        return "C3 extended response (UK)";
    }
}
