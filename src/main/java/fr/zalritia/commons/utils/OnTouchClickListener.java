/*
 * Turns a touch sequence into a click. The down position is remembered, and on lift the click runs
 * only if the finger stayed within the system touch slop on both axes.
 */
package fr.zalritia.commons.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A touch listener that turns a tap (finger lifted where it went down) into a click.
 */
public class OnTouchClickListener implements View.OnTouchListener {

    private final View.OnClickListener onClick;
    private float downX;
    private float downY;

    public OnTouchClickListener(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Consuming the down event is what makes the view receive the later up event.
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
                // With a slop of 16 px, a lift 10 px away counts as a tap, while 20 px away on
                // either axis does not.
                if (Math.abs(event.getX() - downX) < slop && Math.abs(event.getY() - downY) < slop) {
                    onClick.onClick(view);
                }
                return true;
            default:
                return false;
        }
    }
}
