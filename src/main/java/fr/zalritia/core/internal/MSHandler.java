/*
 * Handler on the main looper that declares which message codes it takes. RoverCashMessageService
 * calls accept with a message's what before queuing a copy, and handleMessage forwards that copy
 * to handle on the main thread. The owner class is used only for the name in toString.
 */
package fr.zalritia.core.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Receiver of the messages of the RoverCashMessageService, on the main thread, for the message
 * codes (Message.what) given at construction.
 */
public abstract class MSHandler extends Handler {

    private final Class owner;
    private final int[] whats;

    public MSHandler(Class owner, int... whats) {
        super(Looper.getMainLooper());
        this.owner = owner;
        this.whats = whats;
    }

    /**
     * Linear scan of the codes given at construction. A handler built with no codes never accepts
     * anything.
     */
    public boolean accept(int what) {
        for (int w : whats) {
            if (w == what) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "MSHandler of " + owner.getSimpleName();
    }

    @Override
    public void handleMessage(Message msg) {
        handle(msg);
    }

    public abstract void handle(Message msg);
}
