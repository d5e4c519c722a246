/*
 * Keeps a process-wide link between JavaPOS controls and the IPOSPrinter interface of the remote
 * POS control service. A single instance stores the service handed to onServiceConnected and
 * clears it in onServiceDisconnected. In both cases it empties the cached proxy and notifies every
 * listener. getInterface, also reached through the static getProxy, fetches the printer proxy
 * lazily and returns null when no service is connected.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class POSPrinterClient  implements POSServiceConnection {
    private static final String TAG = "POSSDK_POSPrinterClient";
    private List<BaseJposControl> mControls = new ArrayList();
    private IPOSControlSrv mService = null;
    private IPOSPrinter proxy = null;

    private static POSPrinterClient sClientInst = null;

    private POSPrinterClient() {
    }

    @Override
    public void onServiceConnected(IPOSControlSrv service) {
        this.mService = service;
        this.proxy = null;
        // Listeners are notified after the new service is stored, so a control that calls getProxy
        // from its onServiceConnected already gets a fresh proxy.
        for (int i = 0; i < mControls.size(); i++) {
            mControls.get(i).onServiceConnected();
        }
    }

    @Override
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

    @Override
    public IInterface getInterface() {
        synchronized (this) {
            IPOSControlSrv service = mService;
            if (service == null) {
                return null;
            }
            if (this.proxy == null) {
                try {
                    // If this throws RemoteException, the exception is caught and proxy stays
                    // null. This call then returns null and the next one retries.
                    this.proxy = service.getIPOSPrinter();
                } catch (RemoteException e) {
                }
            }
            return this.proxy;
        }
    }

    public static POSPrinterClient createClient() {
        if (sClientInst == null){
            sClientInst = new POSPrinterClient();
        }
        return sClientInst;
    }

    public static IPOSPrinter getProxy() {
        POSPrinterClient client = sClientInst;
        if (client == null) {
            return null;
        }
        return (IPOSPrinter) client.getInterface();
    }
}
