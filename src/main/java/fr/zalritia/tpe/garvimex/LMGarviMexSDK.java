/*
 * Binds to the garvimex daemon's SDK service and turns NFC or USB tag events into CashlessTag
 * objects handed to a registered callback. A single instance lives on the application context.
 * init creates it once, reconnects the service on every call and asks for a USB reader check.
 * enableNfc then turns on foreground dispatch and picks up callbacks. Tags come back through
 * parseIntent, either from the activity's onNewIntent or from the USB broadcast receiver, and pass
 * through onTagFound to registerTag, which asks the daemon for a tag handle. forceSynchronization
 * polls the daemon's order upload on a background task.
 */
package fr.zalritia.tpe.garvimex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelUuid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import fr.zalritia.tpe.utils.logging.Log_Dev;

import io.garvimex.android.sdk.ISDKService;
import io.garvimex.android.sdk.ISDKService_Proxy;
import io.garvimex.android.sdk.UploadResultOrders;
import io.garvimex.android.sdk.exceptions.SDKException;
import io.garvimex.android.sdk.nfc.NfcCallback;
import io.garvimex.android.sdk.tag.CashlessTag;
import io.garvimex.android.sdk.util.UploadResultOrdersCallback;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Utility class that helps setup an application to be a garvimex device.
 */
public class LMGarviMexSDK {
    /**
     * Intent received when an USB tag is found
     */
    public static final String ACTION_USB_TAG_DISCOVERED = "io.garvimex.android.nfctech.tagdiscovered";

    /**
     * Singleton instance
     */
    @Nullable
    private static LMGarviMexSDK instance;
    /**
     * Context of the application
     */
    private final Context appContext;
    /**
     * Proxy to the SDK service provided by the daemon
     */
    @Nullable
    private volatile ISDKService_Proxy sdkService;
    /**
     * Atomic boolean to check accesses
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * If NFC Reader Mode should enabled or not
     */
    private final Boolean allowReaderMode = false;
    /**
     * ServiceConnection is used to bind to the service provided by the daemon throught IPCs
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Runs on the main thread when binding completes. A worker thread in connectSDKService
            // spins until this field becomes non-null.
            sdkService = new ISDKService_Proxy(service);
            // If the proxy reports the remote side gone, state is reset so isConnected turns false
            // and the next init or enableNfc binds again.
            sdkService.registerProxyListener(() -> {
                connected.set(false);
                sdkService = null;
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            connected.set(false);
            sdkService = null;
        }
    };
    /**
     * BroadcastListen is used when USB Tag is found by the daemon.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // USB readers report tags by broadcast rather than through the activity, so they are
            // routed through parseIntent here. Errors are only printed, since nothing here can
            // pass them to a caller.
            if (ACTION_USB_TAG_DISCOVERED.equals(intent.getAction())) {
                try {
                    parseIntent(intent);
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Tag callback used on found tag
     */
    @Nullable
    private NfcCallback.TagCallback tagCallback;
    /**
     * Callback called on Cashless tag detection
     */
    @Nullable
    private NfcCallback.CashlessTag cashlessCallback;

    /**
     * LMGarviMexSDK constructor.
     *
     * @param context Application context
     */
    private LMGarviMexSDK(Context context) {
        this.appContext = context;
        /* Intent filter to get ACTION_USB_TAG_DISCOVERED intent */
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_TAG_DISCOVERED);
        // Registered on the application context, so USB tag broadcasts are received whichever
        // activity is showing.
        context.registerReceiver(receiver, filter);
    }

    /**
     * Initialize the garvimex SDK.
     *
     * @param context Application context.
     * @return Single instance of LMGarviMexSDK
     */
    @NonNull
    public static LMGarviMexSDK init(Context context) {
        // Only the first call's context is kept, as its application context. Later calls reuse the
        // instance but still reconnect and send the USB check again.
        if (instance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            instance = new LMGarviMexSDK(context.getApplicationContext());
        }
        /* Connect daemon service */
        instance.connectSDKService();

        /* Check if USB NfcReader is attached */
        context.sendBroadcast(new Intent("io.garvimex.android.nftech.checkusb"));
        return instance;
    }

    /**
     * Return if the SDK is connected
     * @return boolean isConnected
     */
    public boolean isConnected() {
        // connected turns true as soon as bindService succeeds, before the proxy exists, so both
        // must be checked.
        return connected.get() && sdkService != null;
    }

    /**
     * Return LMGarviMexSDK instance
     *
     * @return LMGarviMexSDK
     */
    @Nullable
    public static LMGarviMexSDK getInstance() {
        return instance;
    }

    /**
     * Sets a tag callback
     *
     * @param callback Any class who extends {@link NfcCallback.TagCallback}
     * @param <T>      Class that extends {@link NfcCallback.TagCallback}
     */
    public <T extends NfcCallback.TagCallback> void setTagCallback(@Nullable T callback) {
        this.tagCallback = callback;
    }

    /**
     * Sets a cashless callback
     *
     * @param callback Any class who extends {@link NfcCallback.CashlessTag}
     * @param <T>      Class that extends {@link NfcCallback.CashlessTag}
     */
    public <T extends NfcCallback.CashlessTag> void setCashlessCallback(@Nullable T callback) {
        this.cashlessCallback = callback;
    }

    /**
     * Connects to the garvimex Daemon.
     */
    @SuppressLint("QueryPermissionsNeeded")
    private boolean connectSDKService() {
        System.err.println("LMGarviMexSDK :: connectSDKService");
        // Already bound with a live proxy, so there is nothing to do.
        if (connected.get() && sdkService != null) {
            return true;
        }
                Intent intent = new Intent("garvimex.intent.action.BIND_SDK").setPackage("io.garvimex.daemon");
        try {

            System.err.println("LMGarviMexSDK :: bindService");
            if (appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                // Marks the binding as requested; the proxy itself is filled in later by
                // onServiceConnected.
                connected.set(true);
                /* Off the main thread, wait until the service is connected */
                while (Looper.myLooper() != Looper.getMainLooper()) {
                    if (sdkService != null)
                        break;
                }
                // On a worker thread the loop ends only once onServiceConnected has set the proxy.
                // On the main thread the loop is skipped and true is returned with sdkService
                // possibly still null, so isConnected may stay false until the callback runs.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            connected.set(false);
            sdkService = null;
        }
        // Reached only when bindService returned false or threw. After a throw connected is false;
        // otherwise it keeps its earlier value.
        return connected.get();
    }

    /**
     * Disconnects from garvimex Daemon.
     *
     * @param context Application context
     */
    public static void disconnectSDKService(Activity context) {
        // Needs both an activity and an existing instance, otherwise it throws. Unbinding happens
        // only when a binding is marked, but NFC dispatch is turned off on the given activity in
        // both cases.
        if (context != null && instance != null) {
            if (instance.connected.get()) {
                if (instance.appContext != null && instance.connection != null) {
                    instance.appContext.unbindService(instance.connection);
                }
                instance.sdkService = null;
                instance.connected.set(false);
            }
            instance.disableNfc(context);
        } else {
            throw new IllegalArgumentException("Context must not be null");
        }

    }

    /**
     * Enables NFC for the given activity
     *
     * @param activity Main activity
     */
    public final void enableNfc(Activity activity) throws SDKException {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }
        // Binds again if the service dropped after init.
        if (!connected.get() || sdkService ==null) {
            connectSDKService();
        }
        // An activity implementing these callback types replaces whatever callback was set before.
        if (activity instanceof NfcCallback.TagCallback) {
            setTagCallback((NfcCallback.TagCallback) activity);
        }
        if (activity instanceof NfcCallback.CashlessTag) {
            setCashlessCallback((NfcCallback.CashlessTag) activity);
        }

        // With allowReaderMode false only foreground dispatch is enabled. onTagFound is passed as
        // the reader-mode callback for the case where reader mode is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LMNfcHelper.enableNfc(activity, allowReaderMode, this::onTagFound);
        } else {
            LMNfcHelper.enableNfc(activity);
        }
    }

    /**
     * Disables NFC for the given activity
     *
     * @param activity Main activity
     */
    public final void disableNfc(Activity activity) throws SDKException {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }
        LMNfcHelper.disableNfc(activity, allowReaderMode);
    }

    /**
     * Parses an intent received by the activity.
     * Return true if a tag (NFC or USB) was found and handled.
     *
     * @param intent Intent received from onNewIntent
     * @return Returns true if tag was available, false otherwise
     */
    public boolean parseIntent(Intent intent) throws SDKException {
        // When not bound, the intent is ignored and false is returned, which GarviMexActivity
        // reports as a connection error.
        if (!connected.get()) {
            return false;
        }

        /* Check versions */
        int sdkVersion = (int) sdkService.getSdkImplVersion();
        // The upper 16 bits hold the major version and the lower 16 bits the minor. For example
        // 0x00010003 gives major 1 and minor 3, the expected pair. Only a major mismatch fails; a
        // minor mismatch just logs.
        int sdkMajor = sdkVersion >> 16;
        int sdkMinor = sdkVersion & 0xFFFF;
        /* Version of the API that uses the SDK is correct, however it could be too "recent" for the Daemon */
        if (sdkMajor != 1) {
            throw new SDKException(SDKException.ErrorCode.OUTDATED_MAJOR_SDK_API);
        } else if (sdkMinor > 3) {
            Log_Dev.i(LMGarviMexSDK.class, "Please update your Garvimex SDK version!");
        } else if (sdkMinor < 3) {
            Log_Dev.i(LMGarviMexSDK.class, "Please update your Daemon SDK version, some methods might not be implemented and throw an exception!");
        }

        /* Check if the intent provides a tag */
        Tag tag = LMNfcHelper.getTag(intent);
        // An NFC tag takes priority. A USB broadcast carries no Tag, so the whole intent is given
        // to the daemon instead.
        if (tag != null) {
            onTagFound(tag);
            return true;
        } else if (ACTION_USB_TAG_DISCOVERED.equalsIgnoreCase(intent.getAction())) {
            registerTag(null, intent);
            return true;
        }
        return false;
    }

    /**
     * Register a Tag to daemon.
     * Used as a CashlessTag callback.
     *
     * @param tag    Tag to register.
     * @param intent Intent which may have additional informations (USB)
     */
    private void registerTag(@Nullable final Tag tag, Intent intent) throws SDKException {
        try {
            /* Give the entire component to the daemon */
            ParcelUuid uuid = sdkService.provideTag(tag, intent);
            /* If specified, create CashlessTag and call the callback */
            CashlessTag cashlessTag = new CashlessTag(sdkService, uuid);
            // The callback runs synchronously on the caller's thread, which is the main thread for
            // onNewIntent and for broadcasts. With no callback set, the handle is created and
            // dropped.
            if (cashlessCallback != null) {
                cashlessCallback.onCashlessTag(cashlessTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only SDKException propagates. Any other failure from the daemon or the callback is
            // printed and swallowed, so parseIntent still returns true.
            if (e instanceof SDKException) {
                throw (SDKException) e;
            }
        }
    }

    /**
     * Called everytime a tag is found.
     *
     * @param tag Tag found
     */
    public void onTagFound(Tag tag) throws SDKException {
        // A tag callback that returns true consumes the tag. Otherwise, or when none is set, the
        // tag goes to the daemon as a cashless tag.
        boolean handled = tagCallback != null ? tagCallback.onTagFound(tag) : false;
        if (!handled) {
            registerTag(tag, null);
        }
    }

    /**
     * Forces the synchronization of orders.
     *
     * @param callback Listener which contains callback to execute after synchronization.
     * @throws SDKException if failed to call method.
     */
    public void forceSynchronization(final UploadResultOrdersCallback callback)
            throws SDKException {
        // Starts the task with the current proxy. The callback runs on the task's background
        // thread, not the main thread.
        new waitForOrdersSync(sdkService).execute(callback);
    }

    /**
     * AsyncTask to wait for synchronization of orders.
     */
    private static class waitForOrdersSync extends AsyncTask<UploadResultOrdersCallback, Void, Void> {

        final ISDKService sdkService;

        public waitForOrdersSync(ISDKService sdkService) {
            this.sdkService = sdkService;
        }

        @Override
        protected Void doInBackground(UploadResultOrdersCallback... uploadResultOrdersListeners) {
            UploadResultOrders result;
            boolean sync = false;
            // Starts the upload, then polls every 200 ms until the result is anything other than
            // UPLOAD_STARTED; the wait has no limit. Only the first callback passed to execute is
            // called, once, with the final result.
            sdkService.forceSynchronization();
            do {
                result = sdkService.getForceSynchronizationResult();
                if (result != UploadResultOrders.UPLOAD_STARTED) {
                    sync = true;
                } else {
                    /* Sync is still in progress */
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        /* Ignored */
                    }
                }
            } while (!sync);
            /* Execute callback */
            uploadResultOrdersListeners[0].callback(result);
            return null;
        }
    }
}
