/*
 * Wraps Android's NfcAdapter to route tags to an activity, either by foreground dispatch, which
 * redelivers the activity with an NFC intent, or by reader mode, which calls a callback directly.
 * Each enable or disable looks up the default adapter. It throws SDKException when the device has
 * no NFC or NFC is switched off, and does nothing for a null activity. getTag pulls the Tag back
 * out of a dispatched intent.
 */
package fr.zalritia.tpe.garvimex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import io.garvimex.android.sdk.exceptions.SDKException;

public class LMNfcHelper {

    private static boolean isNfcIntent(Intent intent) {
        // Only the TECH and TAG discovered actions count. Any other action, NDEF discovered
        // included, yields no tag from getTag.
        return (intent != null) && (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()));
    }

    private static void enableForegroundDispatch(@Nullable Activity activity, int flags)
            throws SDKException {
        if (activity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (nfcAdapter == null) {
                throw new SDKException(SDKException.ErrorCode.NFC_NOT_SUPPORTED);
            } else if (!nfcAdapter.isEnabled()) {
                throw new SDKException(SDKException.ErrorCode.NFC_DISABLED);
            } else {
                // The pending intent targets the activity's own class. With SINGLE_TOP the running
                // instance receives it in onNewIntent instead of a new instance being created.
                Intent intent = new Intent(activity, activity.getClass());
                intent.addFlags(flags);
                PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, 0);
                // Null filters and tech lists make the foreground activity receive every tag.
                nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, null);
            }
        }
    }

    private static void enableForegroundDispatch(@Nullable Activity activity)
            throws SDKException {
        enableForegroundDispatch(activity, Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    private static void disableForegroundDispatch(@Nullable Activity activity)
            throws SDKException {
        if (activity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (nfcAdapter == null) {
                throw new SDKException(SDKException.ErrorCode.NFC_NOT_SUPPORTED);
            } else if (!nfcAdapter.isEnabled()) {
                throw new SDKException(SDKException.ErrorCode.NFC_DISABLED);
            }
            nfcAdapter.disableForegroundDispatch(activity);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static void enableReaderMode(Activity activity, NfcAdapter.ReaderCallback callback, int flags, @Nullable Bundle extras) throws SDKException {
        if (activity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (nfcAdapter == null) {
                throw new SDKException(SDKException.ErrorCode.NFC_NOT_SUPPORTED);
            } else if (!nfcAdapter.isEnabled()) {
                throw new SDKException(SDKException.ErrorCode.NFC_DISABLED);
            }
            nfcAdapter.enableReaderMode(activity, callback, flags, extras);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static void enableReaderMode(Activity activity, NfcAdapter.ReaderCallback callback) throws SDKException {
        // Polls all the listed technologies and skips the NDEF check, so any tag is reported to
        // the callback without its NDEF content being read first.
        enableReaderMode(activity, callback, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_NFC_F | NfcAdapter.FLAG_READER_NFC_V | NfcAdapter.FLAG_READER_NFC_BARCODE | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static void disableReaderMode(Activity activity) throws SDKException {
        if (activity != null) {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
            if (nfcAdapter == null) {
                throw new SDKException(SDKException.ErrorCode.NFC_NOT_SUPPORTED);
            } else if (!nfcAdapter.isEnabled()) {
                throw new SDKException(SDKException.ErrorCode.NFC_DISABLED);
            }
            nfcAdapter.disableReaderMode(activity);
        }
    }

    static void enableNfc(Activity activity, boolean allowReaderMode, NfcAdapter.ReaderCallback readerCallback) throws SDKException {
        // When allowed, reader mode is added on top of foreground dispatch, not used instead of
        // it.
        if (allowReaderMode) {
            enableReaderMode(activity, readerCallback);
        }
        enableForegroundDispatch(activity);
    }

    static void enableNfc(Activity activity) throws SDKException {
        enableForegroundDispatch(activity);
    }

    static void disableNfc(Activity activity, boolean allowReaderMode) throws SDKException {
        // The API level is checked here because callers pass any version. On the enable side the
        // check is done in LMGarviMexSDK.enableNfc.
        if (allowReaderMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            disableReaderMode(activity);
        }
        disableForegroundDispatch(activity);
    }

    @Nullable
    static Tag getTag(@Nullable Intent intent) {
        Tag tag = null;
        if (isNfcIntent(intent)) {
            // Stays null when the intent is not an NFC discovery intent or carries no tag.
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        }
        return tag;
    }
}
