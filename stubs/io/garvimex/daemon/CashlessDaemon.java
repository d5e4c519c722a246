// Stand-in for the GarviMex daemon (app "io.garvimex.daemon"): the service the SDK binds with
// "garvimex.intent.action.BIND_SDK"; onBind answers the SDK's binder stub over its own wallets. Each tag
// gets a wallet whose first balance is the system property "stub.garvimex.solde" (minor units, default
// 10000); a debit above the balance is refused; debits and credits are pending until commit applies them.
package io.garvimex.daemon;

import android.app.Service;
import io.garvimex.android.sdk.*;
import android.content.Intent;
import android.nfc.Tag;
import android.os.IBinder;
import android.os.ParcelUuid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CashlessDaemon extends Service implements ISDKService {

    private static final Map<UUID, Long> BALANCES = new HashMap<>();
    private static final Map<UUID, Long> PENDING = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return new ISDKService_Stub(this);
    }

    private static synchronized long balance(ParcelUuid uid) {
        Long b = BALANCES.get(uid.getUuid());
        if (b == null) {
            b = Long.parseLong(System.getProperty("stub.garvimex.solde", "10000"));
            BALANCES.put(uid.getUuid(), b);
        }
        return b;
    }

    @Override
    public ParcelUuid provideTag(Tag tag, Intent intent) {
        byte[] id = tag != null ? tag.getId() : (intent != null && intent.getStringExtra("tag_id") != null ? intent.getStringExtra("tag_id").getBytes() : new byte[]{0});
        return new ParcelUuid(UUID.nameUUIDFromBytes(id));
    }

    @Override
    public boolean credit(ParcelUuid uid, long amount) {
        synchronized (CashlessDaemon.class) {
            PENDING.put(uid.getUuid(), amount);
            return true;
        }
    }

    @Override
    public boolean credit(ParcelUuid uid, long amount, ParcelUuid sessionUid) {
        return credit(uid, amount);
    }

    @Override
    public boolean debit(ParcelUuid uid, long amount) {
        synchronized (CashlessDaemon.class) {
            if (amount > balance(uid)) return false;
            PENDING.put(uid.getUuid(), -amount);
            return true;
        }
    }

    @Override
    public ParcelUuid getGarviMexUid(ParcelUuid uid) {
        return uid;
    }

    @Override
    public CashlessInfo getInfo(ParcelUuid uid) {
        return new CashlessInfo(balance(uid));
    }

    @Override
    public CashlessInfo getInfo(ParcelUuid uid, int wallet) {
        return getInfo(uid);
    }

    @Override
    public boolean commit(ParcelUuid uid, String message, boolean ignoreGuarantee) {
        synchronized (CashlessDaemon.class) {
            Long p = PENDING.remove(uid.getUuid());
            if (p == null) return false;
            BALANCES.put(uid.getUuid(), balance(uid) + p);
            return true;
        }
    }

    @Override
    public boolean retry(ParcelUuid uid) {
        return false;
    }

    @Override
    public boolean hasRetry(ParcelUuid uid) {
        return false;
    }

    @Override
    public void stopRetry(ParcelUuid uid) {
    }

    @Override
    public void displayExternalLcdNfcReader(String message, boolean longDisplay) {
    }

    @Override
    public void checkOnlineActionOnNetwork(ParcelUuid uid) {
    }

    @Override
    public CashlessError isOnlineActionOnNetworkDone() {
        return null;
    }

    @Override
    public boolean setGuarantee(ParcelUuid uid, long guarantee) {
        return false;
    }

    @Override
    public long getGuarantee(ParcelUuid uid) {
        return 0;
    }

    @Override
    public void forceSynchronization() {
    }

    @Override
    public UploadResultOrders getForceSynchronizationResult() {
        return UploadResultOrders.NOTHING_TO_UPLOAD;
    }

    @Override
    public ParcelUuid formatFactory(ParcelUuid uid) {
        return uid;
    }

    @Override
    public long getSdkImplVersion() {
        return (1 << 16) | 3;
    }

    @Override
    public boolean isNew(ParcelUuid uid) {
        return !BALANCES.containsKey(uid.getUuid());
    }

    @Override
    public CommitInfo getCommitInfo() {
        return null;
    }

    @Override
    public boolean cancelOrder(ParcelUuid uid, OrderInfo orderInfo) {
        return false;
    }

    @Override
    public PreOrder getPreOrder(String transactionId) {
        return null;
    }

    @Override
    public CashlessError sendPreOrderConfirmation(String transactionId, ParcelUuid uid) {
        return null;
    }

    @Override
    public ContractSettingsInfo getContractSettingsInfo() {
        return null;
    }

    @Override
    public boolean isConfigValid() {
        return true;
    }

    @Override
    public CashlessInfoDetailed getInfoDetailed(ParcelUuid uid) {
        return null;
    }

    @Override
    public CashlessInfoDetailed getInfoDetailed(ParcelUuid uid, int wallet) {
        return null;
    }

    @Override
    public void registerAppIdentity(String version, String packageName, String gitCommitHash) {
    }
}
