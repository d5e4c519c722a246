/*
 * Turns flings on a view into onSwipeLeft or onSwipeRight calls, which subclasses override. A
 * GestureDetector receives every touch, and a fling counts only when it is mostly horizontal and
 * passes both a distance and a speed threshold.
 */
package fr.zalritia.commons.activities.statistiques;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal swipes on a view (e.g. a chart, to move to the previous or next period); other touches
 * go on to the view.
 */
class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * In pixels of horizontal travel between the first and last touch.
     */
    private static final int SEUIL_DISTANCE = 100;
    /**
     * In pixels per second of horizontal speed.
     */
    private static final int SEUIL_VITESSE = 100;

    private final GestureDetector gestureDetector;

    OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector receive the rest of the gesture and
                // report the fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // E.g. dx -150, dy 40 and velocityX -800 pass every test and call onSwipeLeft; dx
                // 80 fails the distance test.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SEUIL_DISTANCE && Math.abs(velocityX) > SEUIL_VITESSE) {
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The result tells the view whether the detector used the event.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
