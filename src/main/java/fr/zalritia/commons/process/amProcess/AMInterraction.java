/*
 * Keeps one static first-in, first-out queue of title/message pairs, shared by every caller.
 * Adding, checking and taking are synchronized on the class, so producers and the popup manager
 * may run on different threads. AMPopupsManager takes one entry at a time and shows the next only
 * from the previous popup's validation. Messages therefore appear in the order they were added,
 * and onEnd runs once the queue is empty.
 */
package fr.zalritia.commons.process.amProcess;

import android.app.Activity;

import fr.zalritia.commons.popup.communication.MessagePopupNice;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages that applied marketing animations have for the user (a gift, a discount won...):
 * queued by the animation process, shown one after the other by AMPopupsManager.
 */
public class AMInterraction {

    /**
     * Each entry is a two-element array: index 0 the title, index 1 the message.
     */
    private static final List<String[]> popups = new ArrayList<>();

    public static synchronized void addPopup(String titre, String message) {
        popups.add(new String[]{titre, message});
    }

    public static synchronized boolean hasPopups() {
        return !popups.isEmpty();
    }

    private static synchronized String[] pollPopup() {
        // Returning null on empty lets the manager tell the end of the queue apart without a
        // separate hasPopups call.
        return popups.isEmpty() ? null : popups.remove(0);
    }

    /**
     * Shows the queued messages one after the other, then runs the end callback.
     */
    public static class AMPopupsManager {

        private final Runnable onEnd;

        public AMPopupsManager(Runnable onEnd) {
            this.onEnd = onEnd;
        }

        public void start(final Activity activity) {
            String[] popup = pollPopup();
            if (popup == null) {
                onEnd.run();
                return;
            }
            MessagePopupNice nice = new MessagePopupNice(popup[1], popup[0]);
            // The next message is taken only when this one is validated; with nothing left, onEnd
            // runs.
            nice.setOnValidateListener(() -> start(activity));
            nice.show(activity);
        }
    }
}
