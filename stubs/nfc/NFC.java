// Stand-in for the small NFC reader library: reads tag ids through Android's NFC reader mode (when the
// device has NFC) and hands each id, as upper-case hex, to the listener on the UI thread.
package nfc;

import android.app.Activity;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

import fr.zalritia.core.utils.activity.ActivityListener;

public class NFC {

    /** An activity that lets others follow its results and lifecycle. */
    public interface ActivityListenable {
        void addActivityListener(ActivityListener listener);

        void removeActivityListener(ActivityListener listener);
    }

    public abstract static class OnReceivedID {
        protected abstract void run(String value);
    }

    private final Activity activity;
    private final NfcAdapter adapter;

    private NFC(Activity activity, NfcAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    public static NFC start(final Activity activity, ActivityListener listener, final OnReceivedID onReceivedID) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        NFC nfc = new NFC(activity, adapter);
        if (adapter != null && adapter.isEnabled()) {
            adapter.enableReaderMode(activity, new NfcAdapter.ReaderCallback() {
                @Override
                public void onTagDiscovered(Tag tag) {
                    final String id = toHex(tag.getId());
                    activity.runOnUiThread(() -> onReceivedID.run(id));
                }
            }, NfcAdapter.FLAG_READER_NFC_A | NfcAdapter.FLAG_READER_NFC_B | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK, null);
        }
        return nfc;
    }

    public void stop() {
        if (adapter != null && adapter.isEnabled()) {
            adapter.disableReaderMode(activity);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }
}
