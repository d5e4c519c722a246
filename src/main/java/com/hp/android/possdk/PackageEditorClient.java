/*
 * Shares the IPackageEditor proxy of the remote POS control service among JavaPOS controls through
 * one static instance created by createClient. Connection events are logged, then they replace the
 * stored service, clear the cached proxy and reach every registered control. getInterface fetches
 * the proxy on first use after a connect and reuses it until the next change. getProxy reaches it
 * statically and returns null before createClient runs or while disconnected.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class PackageEditorClient implements POSServiceConnection {
    public static final String TAG = "POSSDK_PackageEditorC";
    private List<BaseJposControl> mControls = new ArrayList();
    private IPOSControlSrv mService = null;
    private IPackageEditor proxy = null;


    private static PackageEditorClient sClientInst = null;

    @Override
    public void onServiceConnected(IPOSControlSrv service) {
        // Logged at error level under TAG, here and on disconnect, so connection changes show in
        // the log.
        Log.e(TAG,"service connected");
        this.mService = service;
        this.proxy = null;
        for (int i = 0; i < mControls.size(); i++) {
            mControls.get(i).onServiceConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        Log.e(TAG,"service disconnected");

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

    public static PackageEditorClient createClient() {
        if (sClientInst == null){
            sClientInst = new PackageEditorClient();
        }
        return sClientInst;
    }

    public static IPackageEditor getProxy() {
        PackageEditorClient client = sClientInst;
        if (client == null) {
            return null;
        }
        return (IPackageEditor) client.getInterface();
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
                    // If this remote call throws, proxy stays null and the next getInterface call
                    // tries again.
                    this.proxy = service.getPackageEditor();
                } catch (RemoteException e) {
                }
            }
            return this.proxy;
        }
    }

}
