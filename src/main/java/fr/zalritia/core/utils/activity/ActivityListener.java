/*
 * Lets helper objects follow an activity. They register here, and the activity calls
 * dispatchDestroy when it is destroyed and dispatchActivityResult with each result. Any number of
 * destroy listeners can be registered, but only one result listener is kept.
 */
package fr.zalritia.core.utils.activity;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Hooks a helper object onto the life of an activity: the activity forwards its results and its
 * destruction to the listeners added to it.
 */
public class ActivityListener {

    public interface OnDestroyListener {
        void onFragmentDestroy();
    }

    public interface OnActivityResultListener {
        /**
         * True when the result is consumed (no other listener sees it).
         */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }

    private final List<OnDestroyListener> destroyListeners = new ArrayList<>();
    private OnActivityResultListener activityResultListener;

    public void setOnDestroyListener(OnDestroyListener listener) {
        // Adds rather than replaces, despite the set prefix; a listener added twice is called
        // twice.
        destroyListeners.add(listener);
    }

    public void removeOnDestroyListener(OnDestroyListener listener) {
        destroyListeners.remove(listener);
    }

    public void setOnActivityResultListener(OnActivityResultListener listener) {
        // Replaces any previous result listener; passing null leaves every result unconsumed, so
        // dispatchActivityResult returns false.
        activityResultListener = listener;
    }

    /**
     * Called by the activity when it is destroyed.
     */
    public void dispatchDestroy() {
        // Iterates over a copy so a listener can remove itself during the call without disturbing
        // the loop.
        for (OnDestroyListener l : new ArrayList<>(destroyListeners)) {
            l.onFragmentDestroy();
        }
    }

    /**
     * Called by the activity with each result; true when a listener consumed it.
     */
    public boolean dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        return activityResultListener != null && activityResultListener.onActivityResult(requestCode, resultCode, data);
    }
}
