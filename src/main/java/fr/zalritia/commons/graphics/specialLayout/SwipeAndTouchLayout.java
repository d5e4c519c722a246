/*
 * Watches the vertical movement of each gesture and calls the callback once when it becomes a
 * swipe. Events are seen in onInterceptTouchEvent, which never steals them, so children still get
 * taps. Gestures that no child handles arrive in onTouchEvent. Both methods feed follow(), which
 * keeps the start point and a per-gesture flag.
 */
package fr.zalritia.commons.graphics.specialLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Layout telling its callback of vertical swipes made over it; taps still reach its children.
 */
public class SwipeAndTouchLayout extends FrameLayout {

    public interface OnSwipe {
        void onSwipeTop();

        void onSwipeBottom();
    }

    /**
     * May stay null; swipes are then still tracked but not reported.
     */
    public OnSwipe callback;
    private final int touchSlop;
    private float startY;
    private float startX;
    private boolean swiped;

    public SwipeAndTouchLayout(Context context) {
        this(context, null);
    }

    public SwipeAndTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Three times the platform slop, so small drags on children are not taken as swipes.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        follow(event);
        // Returning false only observes; children keep receiving the gesture.
        return false;
    }

    /**
     * Gestures that no child took come here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        follow(event);
        // Returning true keeps the move events of a gesture that no child took coming here.
        return true;
    }

    private void follow(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getX();
                startY = event.getY();
                // A down starts a new gesture, so one swipe may be reported again.
                swiped = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - startY;
                // A mostly vertical move longer than the slop is a swipe, told once per gesture.
                if (!swiped && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(event.getX() - startX)) {
                    // Events can pass through both methods; the flag keeps one callback per
                    // gesture. For example, with a threshold of 24 px, a move of dy=-30 and dx=10
                    // reports one swipe.
                    swiped = true;
                    if (callback != null) {
                        // Y grows downward, so a negative dy is a swipe toward the top.
                        if (dy < 0) {
                            callback.onSwipeTop();
                        } else {
                            callback.onSwipeBottom();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
