// Stand-in for the HP POS control service (AIDL): hands out one proxy per device class.
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

public interface IPOSControlSrv extends IInterface {
    ILights getILights() throws RemoteException;
    ILineDisplay getILineDisplay() throws RemoteException;
    IMICR getIMICR() throws RemoteException;
    IMSR getIMSR() throws RemoteException;
    IMotionSensor getIMotionSensor() throws RemoteException;
    IPINPad getIPINPad() throws RemoteException;
    IPOSKeyboard getIPOSKeyboard() throws RemoteException;
    IPOSPower getIPOSPower() throws RemoteException;
    IPOSPrinter getIPOSPrinter() throws RemoteException;
    IPackageEditor getPackageEditor() throws RemoteException;
    IPointCardRW getIPointCardRW() throws RemoteException;
    IRFIDScanner getIRFIDScanner() throws RemoteException;
    IRemoteOrderDisplay getIRemoteOrderDisplay() throws RemoteException;
    IScale getIScale() throws RemoteException;
    IScanner getIScanner() throws RemoteException;
    ISignatureCapture getISignatureCapture() throws RemoteException;
    ISmartCardRW getISmartCardRW() throws RemoteException;
    IToneIndicator getIToneIndicator() throws RemoteException;
}
