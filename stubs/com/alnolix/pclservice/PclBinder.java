// Stand-in for the PCL service binder: gives the bound service.
package com.alnolix.pclservice;

import android.os.Binder;

public class PclBinder extends Binder {
    private final PclService service;

    public PclBinder(PclService service) {
        this.service = service;
    }

    public PclService getService() {
        return service;
    }
}
