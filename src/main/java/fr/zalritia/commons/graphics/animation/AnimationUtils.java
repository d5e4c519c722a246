/*
 * Height animations for showing and hiding a view inside its parent. expand measures the view's
 * natural height at the parent's width and grows it from 1 px to that height. collapse shrinks the
 * view from its current measured height to 0, then hides it. Both last 200 ms and end on
 * WRAP_CONTENT, so the view can still resize later.
 */
package fr.zalritia.commons.graphics.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens or closes a block by animating its height.
 */
public class AnimationUtils {

    private static final int DURATION_MS = 200;

    public static void expandOrCollapse(View view, boolean expand) {
        if (expand) {
            expand(view);
        } else {
            collapse(view);
        }
    }

    /**
     * Closes the block when open, opens it when closed.
     */
    public static void exOrCol(View view) {
        // A view that is INVISIBLE or GONE counts as closed and gets expanded.
        expandOrCollapse(view, view.getVisibility() != View.VISIBLE);
    }

    public static void expand(final View view) {
        // Measured at the parent's exact width with unbounded height, to get the height the
        // content needs. The parent must already be laid out, or its width is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // The height is set to 1 before the view is made visible, so it does not appear at full
        // size before the first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With a target of 200 px, the height is 100 at the halfway point. The last frame
                // switches to WRAP_CONTENT.
                view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.max(1, (int) (targetHeight * interpolatedTime));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION_MS);
        view.startAnimation(animation);
    }

    public static void collapse(final View view) {
        // Taken from the last measure, so the view must have been laid out at least once.
        final int initialHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // At the end the view is hidden and its height reset to WRAP_CONTENT, ready
                    // for a later expand.
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // Starting from 120 px, a quarter of the way through gives 120 - 30 = 90 px.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION_MS);
        view.startAnimation(animation);
    }
}
