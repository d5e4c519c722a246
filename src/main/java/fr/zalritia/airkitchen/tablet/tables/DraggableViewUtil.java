/*
 * Makes a view draggable by finger. The listener records the touch-down point and time. While
 * moving, once the delay has elapsed, it shifts the view's bounds by the finger's offset. On
 * release it stores the final left and top as `FrameLayout` margins so a later layout pass keeps
 * the position. The view's layout params must be `FrameLayout.LayoutParams`.
 */
package fr.zalritia.airkitchen.tablet.tables;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class DraggableViewUtil {

    private static class TouchListener implements View.OnTouchListener {

        private float downX;
        private float downY;
        private long downTime;
        /**
         * Stays 0 with the no-argument constructor, so dragging starts immediately.
         */
        private long delay;

        private TouchListener() {
        }

        private TouchListener(long delay) {
            this.delay = delay;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    downX = event.getX();
                    downY = event.getY();
                    downTime = System.currentTimeMillis();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if (System.currentTimeMillis() - downTime >= delay) {
                        // Event coordinates are relative to the view, which moves with the finger,
                        // so this is the step since the last move. For example, down at x=10 and a
                        // move at x=15 shift the view 5 pixels right, after which the finger is
                        // back at x=10 relative to it.
                        float dx = event.getX() - downX;
                        float dy = event.getY() - downY;
                        // The view only moves when both offsets are non-zero, so a purely
                        // horizontal or vertical step is ignored.
                        if (dx != 0 && dy != 0) {
                            v.layout((int) (v.getLeft() + dx), (int) (v.getTop() + dy), (int) (v.getRight() + dx), (int) (v.getBottom() + dy));
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                    layoutParams.setMargins(v.getLeft(), v.getTop(), 0, 0);
                    layoutParams.gravity = Gravity.TOP;
                    v.setLayoutParams(layoutParams);
                    break;
                }
            }
            // Returning false lets the view's own touch handling run; later move and up events
            // reach this listener only if that handling consumes the down event.
            return false;
        }
    }

    public static void drag(View v) {
        v.setOnTouchListener(new TouchListener());
    }

    public static void drag(View v, long delay) {
        v.setOnTouchListener(new TouchListener(delay));
    }
}
