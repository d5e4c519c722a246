// Stand-in for the GarviMex cashless SDK: the service interface the daemon exposes.
package io.garvimex.android.sdk;

import android.content.Intent;
import android.nfc.Tag;
import android.os.ParcelUuid;

public interface ISDKService {
    ParcelUuid provideTag(Tag tag, Intent intent);

    boolean credit(ParcelUuid uid, long amount);

    boolean credit(ParcelUuid uid, long amount, ParcelUuid sessionUid);

    boolean debit(ParcelUuid uid, long amount);

    ParcelUuid getGarviMexUid(ParcelUuid uid);

    CashlessInfo getInfo(ParcelUuid uid);

    CashlessInfo getInfo(ParcelUuid uid, int wallet);

    boolean commit(ParcelUuid uid, String message, boolean ignoreGuarantee);

    boolean retry(ParcelUuid uid);

    boolean hasRetry(ParcelUuid uid);

    void stopRetry(ParcelUuid uid);

    void displayExternalLcdNfcReader(String message, boolean longDisplay);

    void checkOnlineActionOnNetwork(ParcelUuid uid);

    CashlessError isOnlineActionOnNetworkDone();

    boolean setGuarantee(ParcelUuid uid, long guarantee);

    long getGuarantee(ParcelUuid uid);

    void forceSynchronization();

    UploadResultOrders getForceSynchronizationResult();

    ParcelUuid formatFactory(ParcelUuid uid);

    long getSdkImplVersion();

    boolean isNew(ParcelUuid uid);

    CommitInfo getCommitInfo();

    boolean cancelOrder(ParcelUuid uid, OrderInfo orderInfo);

    PreOrder getPreOrder(String transactionId);

    CashlessError sendPreOrderConfirmation(String transactionId, ParcelUuid uid);

    ContractSettingsInfo getContractSettingsInfo();

    boolean isConfigValid();

    CashlessInfoDetailed getInfoDetailed(ParcelUuid uid);

    CashlessInfoDetailed getInfoDetailed(ParcelUuid uid, int wallet);

    void registerAppIdentity(String version, String packageName, String gitCommitHash);
}
