/*
 * Holds the one shared link between the point-of-sale service and the remote order display
 * controls. The service reports connect and disconnect events here, and each event clears the
 * cached display interface and is passed on to every registered control. Callers get that
 * interface through getInterface or the static getProxy, which fetch it from the service on first
 * use and reuse it until the next event.
 */
package com.hp.android.possdk;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

import jpos.BaseJposControl;

public class RemoteOrderDisplayClient implements POSServiceConnection {

	private static final String TAG = "POSSDK_RemoteOrderDisplayClient";

	/**
	 * Controls are told of connection changes in the order they were added; a control added twice
	 * is told twice.
	 */
	private List<BaseJposControl> mControls = new ArrayList<BaseJposControl>();

	private static RemoteOrderDisplayClient sClientInst;

	private RemoteOrderDisplayClient() {
	}

	private IPOSControlSrv mService = null;

	@Override
	public void onServiceConnected(IPOSControlSrv Service) {

		mService = Service;
		// Dropping the cached interface makes the next getInterface call fetch it from the newly
		// connected service instead of reusing the old one.
		proxy = null;
		for (int i = 0; i < mControls.size(); i++) {
			mControls.get(i).onServiceConnected();
		}
	}

	@Override
	public void onServiceDisconnected() {

		mService = null;
		proxy = null;
		for (int i = 0; i < mControls.size(); i++) {
			mControls.get(i).onServiceDisconnected();
		}

	}

	@Override
	public void addListener(BaseJposControl Control) {
		if (Control != null)
			mControls.add(Control);
	}

	@Override
	public void removeListener(BaseJposControl Control) {
		mControls.remove(Control);

	}

	private IRemoteOrderDisplay proxy = null;

	@Override
	public IInterface getInterface() {
		synchronized (this) {
			if (mService == null)
				return null;
			// If the fetch throws a RemoteException the cache stays null, so null is returned now
			// and the fetch is tried again on the next call.
			if (proxy == null) {
				try {
					proxy = mService.getIRemoteOrderDisplay();
				} catch (RemoteException e) {
				}
			}
			return proxy;
		}
	}

	public static RemoteOrderDisplayClient createClient() {
		if (sClientInst == null) {
			sClientInst = new RemoteOrderDisplayClient();
		}
		return sClientInst;
	}

	public static IRemoteOrderDisplay getProxy() {
		if (sClientInst == null)
			return null;

		return (IRemoteOrderDisplay) sClientInst.getInterface();

	}
}
