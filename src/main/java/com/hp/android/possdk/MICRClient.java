/*
 * Lets JavaPOS controls share one lazily fetched MICR proxy from the remote POS control service. A
 * single instance, made by createClient, stores the connected service. Each connect or disconnect
 * clears the proxy and calls the matching method on every registered control. The first
 * getInterface call after a connect asks the service for the proxy and keeps it for later calls.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class MICRClient implements POSServiceConnection {
    private static final String TAG = "POSSDK_MICRClient";
    private List<BaseJposControl> mControls = new ArrayList();
    private IPOSControlSrv mService = null;
    private IMICR proxy = null;


    private static MICRClient sClientInst = null;

    private MICRClient() {
    }

    public void onServiceConnected(IPOSControlSrv service) {
        this.mService = service;
        this.proxy = null;
        for (int i = 0; i < mControls.size(); i++) {
            mControls.get(i).onServiceConnected();
        }
    }

    public void onServiceDisconnected() {
        this.mService = null;
        this.proxy = null;
        for (int i = 0; i < mControls.size(); i++) {
            mControls.get(i).onServiceDisconnected();
        }
    }

    public void addListener(BaseJposControl control) {
        if (control != null) {
            this.mControls.add(control);
        }
    }

    public void removeListener(BaseJposControl control) {
        this.mControls.remove(control);
    }

    /**
     * The instance lock makes threads racing here share one stored proxy instead of each fetching
     * their own. If the remote call throws RemoteException, proxy stays null and null is returned,
     * and the next call tries again.
     */
    public IInterface getInterface() {
        synchronized (this) {
            IPOSControlSrv service = mService;
            if (service == null) {
                return null;
            }
            if (this.proxy == null) {
                try {
                    this.proxy = service.getIMICR();
                } catch (RemoteException e) {
                }
            }
            return this.proxy;
        }
    }

    public static MICRClient createClient() {
        if (sClientInst == null){
            sClientInst = new MICRClient();
        }
        return sClientInst;
    }

    public static IMICR getProxy() {
        MICRClient client = sClientInst;
        if (client == null) {
            return null;
        }
        return (IMICR) client.getInterface();
    }
}
