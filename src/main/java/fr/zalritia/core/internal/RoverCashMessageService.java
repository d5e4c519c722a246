/*
 * Singleton registry of MSHandlers. register ignores a handler that is already present. post
 * copies the list under the lock and then, outside the lock, queues a separate copy of the message
 * to each handler whose accept returns true. A handler can therefore register or unregister while
 * a post is in progress without changing who receives it. postInfo shows a toast instead when no
 * handler takes the info code.
 */
package fr.zalritia.core.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import fr.zalritia.core.CommonsCore;

import java.util.ArrayList;
import java.util.List;

/**
 * In-process message bus: a posted message goes to every registered handler that takes its code.
 */
public class RoverCashMessageService {

    private static RoverCashMessageService INSTANCE;

    private final List<MSHandler> handlers = new ArrayList<>();

    public static synchronized RoverCashMessageService getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RoverCashMessageService();
        }
        return INSTANCE;
    }

    public synchronized void register(MSHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public synchronized void unregister(MSHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Delivers a copy of the message to each handler taking its code; true when one did.
     */
    public boolean post(Message message) {
        List<MSHandler> targets;
        synchronized (this) {
            targets = new ArrayList<>(handlers);
        }
        boolean delivered = false;
        for (MSHandler handler : targets) {
            if (handler.accept(message.what)) {
                // Each handler gets its own copy because one Message can only be queued to one
                // target. Message.obtain(Message) copies what, the args and obj.
                Message copy = Message.obtain(message);
                copy.setTarget(handler);
                copy.sendToTarget();
                // True means the message was queued, not handled; handle runs later on the main
                // thread.
                delivered = true;
            }
        }
        return delivered;
    }

    /**
     * Information for the user (code MSMasks.INFO, text in obj); shown as a toast when no screen
     * takes it.
     */
    public void postInfo(final String info) {
        Message message = Message.obtain();
        message.what = MSMasks.INFO;
        message.obj = info;
        // The toast is posted to the main looper because postInfo may be called from a worker
        // thread.
        if (!post(message)) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(CommonsCore.getContext(), info, Toast.LENGTH_LONG).show());
        }
    }
}
