// Stand-in for the HP POS SDK IScanner device proxy (AIDL interface); the clients only hand it out.
package com.hp.android.possdk;

import android.os.IInterface;

public interface IScanner extends IInterface {
}
