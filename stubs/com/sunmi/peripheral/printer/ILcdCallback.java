// Stand-in for the Sunmi customer LCD callback (AIDL interface with its Stub base).
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

public interface ILcdCallback {
    void onRunResult(boolean isSuccess) throws RemoteException;

    abstract class Stub implements ILcdCallback {
    }
}
