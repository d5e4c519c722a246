/*
 * Inflates the validation_popup layout into a title-less Dialog, writes the message into it and
 * shows it, then posts a task on the main looper that closes the dialog after a fixed delay.
 */
package fr.zalritia.commons.popup;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import fr.zalritia.commons.R;

/**
 * A short confirmation over the screen (a tick and a message) that closes by itself.
 */
public class ValidationPopup {

    /**
     * The delay before the dialog closes itself: 1500 ms, so one and a half seconds.
     */
    private static final long DURATION_MS = 1500;

    private final Activity activity;
    private final String message;

    public ValidationPopup(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.validation_popup);
        ((TextView) dialog.findViewById(R.id.validation_popup_message)).setText(message);
        dialog.show();
        // The posted task runs on the main thread. The isShowing check skips a dialog that is
        // already closed, so the user closing it first is harmless.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException ignore) {
                    // the activity is gone already
                }
            }
        }, DURATION_MS);
    }
}
