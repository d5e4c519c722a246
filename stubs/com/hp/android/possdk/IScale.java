// Stand-in for the HP POS SDK IScale device proxy (AIDL interface); the clients only hand it out.
package com.hp.android.possdk;

import android.os.IInterface;

public interface IScale extends IInterface {
}
