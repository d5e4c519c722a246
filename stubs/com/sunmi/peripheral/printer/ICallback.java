// Stand-in for the Sunmi printer SDK result callback (AIDL interface with its Stub base).
package com.sunmi.peripheral.printer;

import android.os.RemoteException;

public interface ICallback {
    void onRunResult(boolean isSuccess) throws RemoteException;

    void onReturnString(String result) throws RemoteException;

    void onRaiseException(int code, String msg) throws RemoteException;

    void onPrintResult(int code, String msg) throws RemoteException;

    /**
     * The Sunmi Stub is an Android Binder; this one is a plain abstract class with no binder
     * behaviour.
     */
    abstract class Stub implements ICallback {
    }
}
