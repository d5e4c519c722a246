// Stand-in for the HP POS SDK service-connection contract implemented by the device clients.
package com.hp.android.possdk;

import android.os.IInterface;

import jpos.BaseJposControl;

public interface POSServiceConnection {
    void onServiceConnected(IPOSControlSrv service);

    void onServiceDisconnected();

    IInterface getInterface();

    void addListener(BaseJposControl control);

    void removeListener(BaseJposControl control);
}
