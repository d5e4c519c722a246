// Stand-in for the GarviMex cashless SDK: a wallet tag whose operations go to the SDK service with the tag's uid.
package io.garvimex.android.sdk.tag;

import android.os.ParcelUuid;

import io.garvimex.android.sdk.CashlessInfo;
import io.garvimex.android.sdk.ISDKService;

public class CashlessTag implements ICashlessTag {
    private final ISDKService service;
    private final ParcelUuid uid;

    public CashlessTag(ISDKService service, ParcelUuid uid) {
        this.service = service;
        this.uid = uid;
    }

    @Override
    public boolean debit(long amount) {
        return service.debit(uid, amount);
    }

    @Override
    public boolean credit(long amount) {
        return service.credit(uid, amount);
    }

    @Override
    public boolean commit(String message) {
        return service.commit(uid, message, false);
    }

    @Override
    public CashlessInfo getInfo() {
        return service.getInfo(uid);
    }
}
