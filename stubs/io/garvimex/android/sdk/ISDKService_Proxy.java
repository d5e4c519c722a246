// Stand-in for the GarviMex SDK's client proxy: each call is marshalled into a Parcel and sent through
// the daemon's binder (transaction codes of ISDKService_Stub); a reply starting with -99999 carries the
// daemon's exception, which is thrown again here. Calls the till never makes are refused.
package io.garvimex.android.sdk;

import android.content.Intent;
import android.nfc.Tag;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.RemoteException;

public class ISDKService_Proxy implements ISDKService {

    public interface ProxyListener {
        void onProxyDied();
    }

    private static final String DESCRIPTOR = "io.garvimex.android.sdk.ISDKService";

    private final IBinder binder;

    public ISDKService_Proxy(IBinder binder) {
        this.binder = binder;
    }

    public void registerProxyListener(ProxyListener listener) {
        try {
            binder.linkToDeath(listener::onProxyDied, 0);
        } catch (RemoteException e) {
            listener.onProxyDied();
        }
    }

    private interface Writer {
        void write(Parcel data);
    }

    private interface Reader<T> {
        T read(Parcel reply);
    }

    private <T> T call(int n, Writer args, Reader<T> result) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (args != null) args.write(data);
            binder.transact(IBinder.FIRST_CALL_TRANSACTION + n, data, reply, 0);
            reply.setDataPosition(0);
            if (reply.readInt() == -99999) {
                throw new RuntimeException(reply.readString());
            }
            return result == null ? null : result.read(reply);
        } catch (RemoteException e) {
            throw new RuntimeException(e);
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    private static void put(Parcel p, Parcelable value) {
        if (value == null) {
            p.writeInt(0);
        } else {
            p.writeInt(1);
            value.writeToParcel(p, 0);
        }
    }

    private static <T> T get(Parcel p, Parcelable.Creator<T> creator) {
        return p.readInt() != 0 ? creator.createFromParcel(p) : null;
    }

    @Override
    public ParcelUuid provideTag(Tag tag, Intent intent) {
        return call(0, d -> { put(d, tag); put(d, intent); }, r -> get(r, ParcelUuid.CREATOR));
    }

    @Override
    public boolean credit(ParcelUuid uid, long amount) {
        return call(1, d -> { put(d, uid); d.writeLong(amount); }, r -> r.readInt() != 0);
    }

    @Override
    public boolean credit(ParcelUuid uid, long amount, ParcelUuid sessionUid) {
        return call(2, d -> { put(d, uid); d.writeLong(amount); put(d, sessionUid); }, r -> r.readInt() != 0);
    }

    @Override
    public boolean debit(ParcelUuid uid, long amount) {
        return call(3, d -> { put(d, uid); d.writeLong(amount); }, r -> r.readInt() != 0);
    }

    @Override
    public ParcelUuid getGarviMexUid(ParcelUuid uid) {
        return call(4, d -> put(d, uid), r -> get(r, ParcelUuid.CREATOR));
    }

    @Override
    public CashlessInfo getInfo(ParcelUuid uid) {
        return call(5, d -> put(d, uid), r -> get(r, CashlessInfo.CREATOR));
    }

    @Override
    public CashlessInfo getInfo(ParcelUuid uid, int wallet) {
        return call(6, d -> { put(d, uid); d.writeInt(wallet); }, r -> get(r, CashlessInfo.CREATOR));
    }

    @Override
    public boolean commit(ParcelUuid uid, String message, boolean ignoreGuarantee) {
        return call(7, d -> { put(d, uid); d.writeString(message); d.writeInt(ignoreGuarantee ? 1 : 0); }, r -> r.readInt() != 0);
    }

    @Override
    public void forceSynchronization() {
        call(16, null, null);
    }

    @Override
    public long getSdkImplVersion() {
        return call(19, null, Parcel::readLong);
    }

    private static <T> T refused() {
        throw new UnsupportedOperationException("not used by the till");
    }

    @Override public boolean retry(ParcelUuid uid) { return refused(); }
    @Override public boolean hasRetry(ParcelUuid uid) { return refused(); }
    @Override public void stopRetry(ParcelUuid uid) { refused(); }
    @Override public void displayExternalLcdNfcReader(String message, boolean longDisplay) { refused(); }
    @Override public void checkOnlineActionOnNetwork(ParcelUuid uid) { refused(); }
    @Override public CashlessError isOnlineActionOnNetworkDone() { return refused(); }
    @Override public boolean setGuarantee(ParcelUuid uid, long guarantee) { return refused(); }
    @Override public long getGuarantee(ParcelUuid uid) { return refused(); }
    @Override public UploadResultOrders getForceSynchronizationResult() { return refused(); }
    @Override public ParcelUuid formatFactory(ParcelUuid uid) { return refused(); }
    @Override public boolean isNew(ParcelUuid uid) { return refused(); }
    @Override public CommitInfo getCommitInfo() { return refused(); }
    @Override public boolean cancelOrder(ParcelUuid uid, OrderInfo orderInfo) { return refused(); }
    @Override public PreOrder getPreOrder(String transactionId) { return refused(); }
    @Override public CashlessError sendPreOrderConfirmation(String transactionId, ParcelUuid uid) { return refused(); }
    @Override public ContractSettingsInfo getContractSettingsInfo() { return refused(); }
    @Override public boolean isConfigValid() { return refused(); }
    @Override public CashlessInfoDetailed getInfoDetailed(ParcelUuid uid) { return refused(); }
    @Override public CashlessInfoDetailed getInfoDetailed(ParcelUuid uid, int wallet) { return refused(); }
    @Override public void registerAppIdentity(String version, String packageName, String gitCommitHash) { refused(); }
}
