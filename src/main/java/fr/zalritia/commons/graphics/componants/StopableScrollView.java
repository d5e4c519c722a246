/*
 * A ScrollView that ignores touch while stopped. It then neither takes touches from its children
 * nor scrolls, so a child can receive vertical moves, for example for a drag.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be stopped (while a child is dragged).
 */
public class StopableScrollView extends ScrollView {

    private boolean stopped = false;

    public StopableScrollView(Context context) {
        this(context, null);
    }

    public StopableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture to the child under the finger.
        return !stopped && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !stopped && super.onTouchEvent(ev);
    }
}
