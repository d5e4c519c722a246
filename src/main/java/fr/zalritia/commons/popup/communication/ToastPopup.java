/*
 * Holds a context and a message and hands both to RCToast.makeText with the long duration when
 * show is called.
 */
package fr.zalritia.commons.popup.communication;

import android.content.Context;
import android.widget.Toast;

/**
 * A short message shown over the screen for a moment.
 */
public class ToastPopup {

    private final Context context;
    private final String message;

    public ToastPopup(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public void show() {
        // Nothing is sent until show is called, so the same instance can be passed around and
        // triggered later.
        RCToast.makeText(context, message, Toast.LENGTH_LONG);
    }
}
