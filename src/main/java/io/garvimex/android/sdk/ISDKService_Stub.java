/*
 * Dispatches incoming binder transactions for an SDK service to the ISDKService implementation
 * held by the stub. onTransact matches the transaction code against a fixed table of offsets from
 * FIRST_CALL_TRANSACTION and checks the interface token. It then reads the arguments from the
 * request parcel in the exact order the caller wrote them, calls the implementation, and writes a
 * no-exception header followed by the result. Nullable parcelables travel as an int presence flag
 * followed by the object, and booleans travel as 0 or 1 ints. The synchronization result uses a
 * tagged encoding built on Parceler wrappers, with getParcelerClass choosing the class to wrap.
 * The only state is the implementation reference, set once in the constructor and shared by every
 * transaction.
 */
package io.garvimex.android.sdk;

import android.content.Intent;
import android.nfc.Tag;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;

import org.parceler.Parcels;

/**
 * Stub contract implementation. <br/>
 * Every call is wrapped in a try/catch block so that any {@link Throwable} raised while handling
 * the transaction is written back into the reply (or logged for one-way calls) instead of
 * propagating out of the binder.
 */
public class ISDKService_Stub extends Binder {
    /**
     * @see Binder
     */
    private final static String DESCRIPTOR = "io.garvimex.android.sdk.ISDKService";
    /**
     * Reply code marking that the call failed with an exception
     */
    private static final int REMOTER_EXCEPTION_CODE = -99999;
    /**
     * Each code is FIRST_CALL_TRANSACTION plus the offset in its name's suffix. Together the
     * offsets cover 0 through 29 with no gaps, but they are declared out of order. A new entry
     * must take an unused offset, and a client must send the same offset for each method, or its
     * call lands on a different branch of onTransact.
     */
    private static final int TRANSACTION_provideTag_0 = IBinder.FIRST_CALL_TRANSACTION + 0;
    /**
     * Offsets 1 and 2 serve the two credit overloads: offset 1 carries a uid and an amount, and
     * offset 2 adds a session uid after the amount.
     */
    private static final int TRANSACTION_credit_1 = IBinder.FIRST_CALL_TRANSACTION + 1;
    private static final int TRANSACTION_credit_2 = IBinder.FIRST_CALL_TRANSACTION + 2;
    /**
     * Same request layout as credit_1 (presence flag, uid, long amount), but routed to debit.
     */
    private static final int TRANSACTION_debit_3 = IBinder.FIRST_CALL_TRANSACTION + 3;
    private static final int TRANSACTION_getGarviMexUid_4 = IBinder.FIRST_CALL_TRANSACTION + 4;
    /**
     * Offsets 5 and 6 serve the two getInfo overloads; offset 6 adds a trailing int wallet after
     * the uid.
     */
    private static final int TRANSACTION_getInfo_5 = IBinder.FIRST_CALL_TRANSACTION + 5;
    private static final int TRANSACTION_getInfo_6 = IBinder.FIRST_CALL_TRANSACTION + 6;
    /**
     * The commit request carries a uid, a string message and a boolean encoded as an int.
     */
    private static final int TRANSACTION_commit_7 = IBinder.FIRST_CALL_TRANSACTION + 7;
    /**
     * Offsets 8, 9 and 10 each take only a uid; retry and hasRetry reply with a boolean, while
     * stopRetry replies with the status header alone.
     */
    private static final int TRANSACTION_retry_8 = IBinder.FIRST_CALL_TRANSACTION + 8;
    private static final int TRANSACTION_stopRetry_10 = IBinder.FIRST_CALL_TRANSACTION + 10;
    /**
     * getGuarantee replies with a raw long and no presence flag, since a primitive result can
     * never be null.
     */
    private static final int TRANSACTION_getGuarantee_15 = IBinder.FIRST_CALL_TRANSACTION + 15;
    /**
     * @see ISDKService#forceSynchronization()
     */
    private static final int TRANSACTION_forceSynchronization_16 = IBinder.FIRST_CALL_TRANSACTION + 16;
    /**
     * @see ISDKService#getForceSynchronizationResult()
     */
    private static final int TRANSACTION_getForceSynchronizationResult_17 = IBinder.FIRST_CALL_TRANSACTION + 17;
    /**
     * @see ISDKService#formatFactory(ParcelUuid)
     */
    private static final int TRANSACTION_formatFactory_18 = IBinder.FIRST_CALL_TRANSACTION + 18;
    /**
     * @see ISDKService#getSdkImplVersion()
     */
    private static final int TRANSACTION_getSdkImplVersion_19 = IBinder.FIRST_CALL_TRANSACTION + 19;
    /**
     * Takes no arguments after the interface token and replies with a nullable CommitInfo.
     */
    private static final int TRANSACTION_getCommitInfo_21 = IBinder.FIRST_CALL_TRANSACTION + 21;
    /**
     * @see ISDKService#cancelOrder(ParcelUuid, OrderInfo)
     */
    private static final int TRANSACTION_cancelOrder_22 = IBinder.FIRST_CALL_TRANSACTION + 22;
    /**
     * @see ISDKService#getPreOrder(String)
     */
    private static final int TRANSACTION_getPreOrder_23 = IBinder.FIRST_CALL_TRANSACTION + 23;
    /**
     * The request puts the transaction id string before the uid, which is the reverse of most
     * other codes, so the writer must follow the same order.
     */
    private static final int TRANSACTION_sendPreOrderConfirmation_24 = IBinder.FIRST_CALL_TRANSACTION + 24;
    /**
     * @see ISDKService#getContractSettingsInfo()
     */
    private static final int TRANSACTION_getContractSettingsInfo_25 = IBinder.FIRST_CALL_TRANSACTION + 25;
    /**
     * Takes no arguments and replies with a boolean as a 0 or 1 int.
     */
    private static final int TRANSACTION_isConfigValid_26 = IBinder.FIRST_CALL_TRANSACTION + 26;
    /**
     * Offsets 27 and 28 mirror getInfo_5 and getInfo_6 (uid, then an optional int wallet) but
     * reply with a CashlessInfoDetailed.
     */
    private static final int TRANSACTION_getInfoDetailed_27 = IBinder.FIRST_CALL_TRANSACTION + 27;
    private static final int TRANSACTION_getInfoDetailed_28 = IBinder.FIRST_CALL_TRANSACTION + 28;
    /**
     * The request carries three strings, read as version, package name and commit hash.
     */
    private static final int TRANSACTION_registerAppIdentity_29 = IBinder.FIRST_CALL_TRANSACTION + 29;
    /**
     * Offsets 9, 11, 12 and 13 are declared here rather than in numeric order; only the numeric
     * value matters for dispatch.
     */
    private static final int TRANSACTION_checkOnlineActionOnNetwork_12 = IBinder.FIRST_CALL_TRANSACTION + 12;
    private static final int TRANSACTION_isOnlineActionOnNetworkDone_13 = IBinder.FIRST_CALL_TRANSACTION + 13;
    private static final int TRANSACTION_hasRetry_9 = IBinder.FIRST_CALL_TRANSACTION + 9;
    private static final int TRANSACTION_displayExternalLcdNfcReader_11 = IBinder.FIRST_CALL_TRANSACTION + 11;
    /**
     * @see ISDKService#setGuarantee(ParcelUuid, long)
     */
    private static final int TRANSACTION_setGuarantee_14 = IBinder.FIRST_CALL_TRANSACTION + 14;
    /**
     * @see ISDKService#isNew(ParcelUuid)
     */
    private static final int TRANSACTION_isNew_20 = IBinder.FIRST_CALL_TRANSACTION + 20;
    /**
     * Implementation of the {@link ISDKService} to use when calling this class' methods
     */
    private ISDKService serviceImpl;

    /**
     * @param serviceImpl the {@link ISDKService} implementation to use for methods calls
     */
    public ISDKService_Stub(ISDKService serviceImpl) {
        // Kept for the stub's lifetime and called by every transaction branch. If it is null, each
        // call throws inside its try block and the caller gets an error reply instead of a result.
        this.serviceImpl = serviceImpl;
        // attachInterface records an owner and DESCRIPTOR on this Binder, so
        // getInterfaceDescriptor reports the descriptor. A same-process
        // queryLocalInterface(DESCRIPTOR) gets the anonymous owner, whose asBinder leads back to
        // this stub.
        attachInterface(new IInterface() {
            @Override
            public IBinder asBinder() {
                return ISDKService_Stub.this;
            }
        }, DESCRIPTOR);
    }

    /**
     * Every recognised code returns true on both the success path and the failure path, so the
     * transaction always counts as handled. Only unrecognised codes fall through to Binder.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // INTERFACE_TRANSACTION is the system code a caller sends to learn the binder's
        // descriptor. It carries no interface token, so it is answered without enforceInterface.
        if (code == INTERFACE_TRANSACTION) {
            try {
                reply.writeString(DESCRIPTOR);
                return true;
            } catch (Throwable throwable) {
                // With FLAG_ONEWAY set the caller is not waiting and no reply travels back, so the
                // failure can only be logged.
                if ((flags & FLAG_ONEWAY) == 0) {
                    // Rewinding to position 0 makes the error overwrite anything the branch had
                    // already written, such as the no-exception header or part of a result. The
                    // reply then begins with REMOTER_EXCEPTION_CODE, followed by the message and
                    // the serialized throwable.
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            // Returning true after the catch makes the error reply (or the logged one-way failure)
            // the outcome, rather than reporting the code as unknown.
            return true;
        }
        if (code == TRANSACTION_provideTag_0) {
            try {
                // enforceInterface reads the token the caller wrote first and throws if it is not
                // DESCRIPTOR. The catch below turns that into an error reply, so a request
                // carrying another interface's token never reaches the implementation.
                data.enforceInterface(DESCRIPTOR);
                Tag _tag;
                // Presence flag: a nonzero int means a parcelable follows, and 0 means null with
                // nothing following. The tag is read before the intent, so the writer must use
                // that order.
                if (data.readInt() != 0) {
                    _tag = Tag.CREATOR.createFromParcel(data);
                } else {
                    _tag = null;
                }
                Intent _intent;
                if (data.readInt() != 0) {
                    _intent = Intent.CREATOR.createFromParcel(data);
                } else {
                    _intent = null;
                }
                // Either argument may be null here and is passed through as is; the implementation
                // decides what a missing tag or intent means.
                ParcelUuid _result = this.serviceImpl.provideTag(_tag, _intent);
                // The status header goes before the payload, so a caller checks it first and only
                // then reads the result.
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    // The flag value 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the
                    // object as a method return value.
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_credit_1) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // The amount is a 64-bit long read right after the uid. For example, a request of
                // token, 1, uid, 500L ends up as credit(uid, 500).
                long _amount = data.readLong();
                boolean _result = this.serviceImpl.credit(_uid, _amount);
                reply.writeNoException();
                // The boolean travels as an int, 1 for true and 0 for false.
                reply.writeInt(_result ? 1 : 0);
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_credit_2) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // The amount sits between the two uids. The full layout is token, flag, uid, long
                // amount, flag, session uid, and each flag can independently make its uid null.
                long _amount = data.readLong();
                ParcelUuid _sessionUid;
                if (data.readInt() != 0) {
                    _sessionUid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _sessionUid = null;
                }
                boolean _result = this.serviceImpl.credit(_uid, _amount, _sessionUid);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_debit_3) {
            try {
                // Identical decoding to credit_1, so the two codes differ only in which
                // implementation method receives the uid and amount.
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                long _amount = data.readLong();
                boolean _result = this.serviceImpl.debit(_uid, _amount);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_getGarviMexUid_4) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // A null result is sent as a lone 0 flag, so the caller can tell "no id" apart
                // from a failed call, which carries REMOTER_EXCEPTION_CODE.
                ParcelUuid _result = this.serviceImpl.getGarviMexUid(_uid);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_getInfo_5) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // The one-argument getInfo overload; the CashlessInfo result uses the same
                // flag-then-object encoding as the ParcelUuid results.
                CashlessInfo _result = this.serviceImpl.getInfo(_uid);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_getInfo_6) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // The wallet is a plain int with no presence flag, so any value, including 0 or a
                // negative number, is handed to the implementation unchanged.
                int _wallet = data.readInt();
                CashlessInfo _result = this.serviceImpl.getInfo(_uid, _wallet);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_commit_7) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // readString may yield null, and that null is passed on as the message.
                String _message = data.readString();
                // Any nonzero int decodes as true. For example, a writer sending 2 still sets
                // ignoreGuarantee.
                boolean _ignoreGuarantee = data.readInt() != 0;
                boolean _result = this.serviceImpl.commit(_uid, _message, _ignoreGuarantee);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_retry_8) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // The retry request holds only the optional uid; the reply is the status header
                // plus a 0 or 1 int.
                boolean _result = this.serviceImpl.retry(_uid);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_hasRetry_9) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // Same request shape as retry, but this branch only reads state through hasRetry
                // and reports it as a 0 or 1 int.
                boolean _result = this.serviceImpl.hasRetry(_uid);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_stopRetry_10) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // stopRetry returns nothing, so on success the reply carries only the status
                // header.
                this.serviceImpl.stopRetry(_uid);
                reply.writeNoException();
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_displayExternalLcdNfcReader_11) {
            try {
                data.enforceInterface(DESCRIPTOR);
                // This is the only branch besides registerAppIdentity whose request has no uid:
                // just a string, then a boolean encoded as an int.
                String _message = data.readString();
                boolean _longDisplay = data.readInt() != 0;
                this.serviceImpl.displayExternalLcdNfcReader(_message, _longDisplay);
                reply.writeNoException();
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_checkOnlineActionOnNetwork_12) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // Returns nothing; the reply holds just the status header.
                this.serviceImpl.checkOnlineActionOnNetwork(_uid);
                reply.writeNoException();
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_isOnlineActionOnNetworkDone_13) {
            try {
                data.enforceInterface(DESCRIPTOR);
                // No arguments follow the token. The nullable CashlessError result uses the
                // flag-then-object encoding.
                CashlessError _result = this.serviceImpl.isOnlineActionOnNetworkDone();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_setGuarantee_14) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // The guarantee is read as a long after the uid, mirroring credit's amount.
                long _guarantee = data.readLong();
                boolean _result = this.serviceImpl.setGuarantee(_uid, _guarantee);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_getGuarantee_15) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                long _result = this.serviceImpl.getGuarantee(_uid);
                reply.writeNoException();
                // The long goes straight after the header, so the caller must read exactly one
                // long and no presence flag.
                reply.writeLong(_result);
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_forceSynchronization_16) {
            try {
                data.enforceInterface(DESCRIPTOR);
                // A void call with no arguments; any throwable it raises becomes an error reply
                // for two-way calls.
                this.serviceImpl.forceSynchronization();
                reply.writeNoException();
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_getForceSynchronizationResult_17) {
            try {
                data.enforceInterface(DESCRIPTOR);
                UploadResultOrders _result = this.serviceImpl.getForceSynchronizationResult();
                reply.writeNoException();
                // Tagged result encoding. Tag 1 is followed by a class name and a Parceler-wrapped
                // parcel; tag 2 is followed by a writeValue payload. A null result has no parceler
                // class and so always takes tag 2. writeValue throws for types it cannot marshal,
                // which turns into an error reply.
                Class _clazz = getParcelerClass(_result);
                if (_clazz != null) {
                    reply.writeInt(1);
                    // The written name is the class found in the hierarchy, which may be a
                    // superclass of the runtime type. A reader resolves it by appending
                    // $$Parcelable, as getParcelerObject does.
                    reply.writeString(_clazz.getName());
                    // Unlike the other branches, this one writes with flags 0, so the wrapped
                    // object is not marked as a return value.
                    Parcels.wrap(_clazz, _result).writeToParcel(reply, 0);
                } else {
                    reply.writeInt(2);
                    reply.writeValue(_result);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_formatFactory_18) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // Same uid-in, nullable-uid-out shape as getGarviMexUid, routed to formatFactory.
                ParcelUuid _result = this.serviceImpl.formatFactory(_uid);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_getSdkImplVersion_19) {
            try {
                data.enforceInterface(DESCRIPTOR);
                // A primitive long result, written without a presence flag.
                long _result = this.serviceImpl.getSdkImplVersion();
                reply.writeNoException();
                reply.writeLong(_result);
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_isNew_20) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // isNew takes the optional uid and replies with a 0 or 1 int.
                boolean _result = this.serviceImpl.isNew(_uid);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_getCommitInfo_21) {
            try {
                data.enforceInterface(DESCRIPTOR);
                // No arguments; the nullable CommitInfo result is flagged 1 or 0.
                CommitInfo _result = this.serviceImpl.getCommitInfo();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_cancelOrder_22) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                OrderInfo _orderInfo;
                if (data.readInt() != 0) {
                    // The order info follows the uid with its own presence flag and is rebuilt
                    // through OrderInfo.CREATOR, so OrderInfo must be Parcelable.
                    _orderInfo = OrderInfo.CREATOR.createFromParcel(data);
                } else {
                    _orderInfo = null;
                }
                boolean _result = this.serviceImpl.cancelOrder(_uid, _orderInfo);
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_getPreOrder_23) {
            try {
                data.enforceInterface(DESCRIPTOR);
                // The transaction id is the only argument; a null string reaches getPreOrder
                // unchanged.
                String _transactionId = data.readString();
                PreOrder _result = this.serviceImpl.getPreOrder(_transactionId);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_sendPreOrderConfirmation_24) {
            try {
                data.enforceInterface(DESCRIPTOR);
                // The string comes first and the flagged uid second, so a writer using the usual
                // uid-first order would misread both values.
                String _transactionId = data.readString();
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                CashlessError _result = this.serviceImpl.sendPreOrderConfirmation(_transactionId, _uid);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_getContractSettingsInfo_25) {
            try {
                data.enforceInterface(DESCRIPTOR);
                // No arguments; the ContractSettingsInfo result is flagged 1 or 0 like the other
                // parcelable results.
                ContractSettingsInfo _result = this.serviceImpl.getContractSettingsInfo();
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_isConfigValid_26) {
            try {
                data.enforceInterface(DESCRIPTOR);
                // The only no-argument branch that replies with a boolean.
                boolean _result = this.serviceImpl.isConfigValid();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_getInfoDetailed_27) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // Mirrors getInfo_5 but returns the detailed type.
                CashlessInfoDetailed _result = this.serviceImpl.getInfoDetailed(_uid);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_getInfoDetailed_28) {
            try {
                data.enforceInterface(DESCRIPTOR);
                ParcelUuid _uid;
                if (data.readInt() != 0) {
                    _uid = ParcelUuid.CREATOR.createFromParcel(data);
                } else {
                    _uid = null;
                }
                // As in getInfo_6, the wallet int follows the uid with no presence flag.
                int _wallet = data.readInt();
                CashlessInfoDetailed _result = this.serviceImpl.getInfoDetailed(_uid, _wallet);
                reply.writeNoException();
                if (_result != null) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        } else if (code == TRANSACTION_registerAppIdentity_29) {
            try {
                data.enforceInterface(DESCRIPTOR);
                // All three are plain strings read in this fixed order. A writer that swaps two of
                // them causes no failure, only swapped values.
                String _version = data.readString();
                String _packageName = data.readString();
                String _gitCommitHash = data.readString();
                this.serviceImpl.registerAppIdentity(_version, _packageName, _gitCommitHash);
                reply.writeNoException();
                return true;
            } catch (Throwable throwable) {
                if ((flags & FLAG_ONEWAY) == 0) {
                    reply.setDataPosition(0);
                    reply.writeInt(REMOTER_EXCEPTION_CODE);
                    reply.writeString(throwable.getMessage());
                    reply.writeSerializable(throwable);
                } else {
                    Log.w(serviceImpl.getClass().getName(), "Binder call failed.", throwable);
                }
            }
            return true;
        }
        // Unrecognised codes go to Binder, which handles its own system transactions and otherwise
        // reports the code as not handled.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Get an object's parceler class if the object has one
     *
     * @param o the object to get the parceler class from
     * @return the first class in the object's hierarchy having a generated parceler, or null
     */
    private Class getParcelerClass(Object o) {
        // A null object has no class to inspect, so it returns null, which sends the caller to the
        // tag 2 encoding.
        if (o != null) {
            Class clazz = o.getClass();
            boolean parcelerClassFound = false;
            // Walks up the hierarchy until a generated class is found. For example, if runtime
            // class B extends A and only A$$Parcelable exists, the lookup for B fails and then A
            // matches, so A is returned. If nothing matches, getSuperclass eventually yields null
            // after Object, and null is returned.
            while (!parcelerClassFound && clazz != null) {
                try {
                    // Parceler names its generated wrapper by appending $$Parcelable to the binary
                    // class name. getName already gives the binary name, so nested classes resolve
                    // as Outer$Inner$$Parcelable.
                    Class.forName(clazz.getName() + "$$Parcelable");
                    parcelerClassFound = true;
                } catch (ClassNotFoundException e) {
                    // A missing wrapper is the normal miss case, so the exception only moves the
                    // search one level up.
                    clazz = clazz.getSuperclass();
                }
            }
            return clazz;
        }
        return null;
    }

    /**
     * Read a parceler-wrapped object from a parcel
     *
     * @param className the name of the wrapped object's class
     * @param parcel    the parcel to read from
     * @return the unwrapped object, or null if it could not be read
     */
    private Object getParcelerObject(String className, Parcel parcel) {
        try {
            // This reverses the tag 1 encoding: the class name written there is resolved to its
            // generated wrapper.
            Class clazz = Class.forName(className + "$$Parcelable");
            // The wrapper's static CREATOR is read by reflection, since its type is unknown at
            // compile time.
            Object object = clazz.getField("CREATOR").get(null);
            Object parcelable = ((Parcelable.Creator) object).createFromParcel(parcel);
            // getParcel unwraps the Parceler wrapper back to the original object.
            return parcelable.getClass().getMethod("getParcel").invoke(parcelable);
        } catch (Exception e) {
            // Any failure, such as a missing class, a missing CREATOR or getParcel, or an error
            // while reading, yields null rather than an exception.
            return null;
        }
    }
}
