// Stand-in for the PAX NeptuneLite entry point: no PAX hardware here, so getDal fails like on a non-PAX device.
package com.pax.neptunelite.api;

import android.content.Context;

import com.pax.dal.IDAL;

public class NeptuneLiteUser {
    private static final NeptuneLiteUser INSTANCE = new NeptuneLiteUser();

    public static NeptuneLiteUser getInstance() {
        return INSTANCE;
    }

    public IDAL getDal(Context context) throws Exception {
        throw new Exception("NeptuneLite service not available on this device");
    }
}
