/*
 * A vertical LinearLayout whose children are reordered by dragging a handle view. setViewDraggable
 * installs a touch listener on the handle that moves the child with the finger. Once the drag
 * passes half of the neighbour's height, it calls swap, which moves the neighbour to the other
 * side of the child in the child list. For one gesture the listener receives onStartSwap, then
 * each onSwap, then onStopSwap.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A vertical list whose rows can be moved by dragging their handle: a row dragged past the middle
 * of its neighbour takes its place, and the listener is told of each swap.
 */
public class DragLinearLayout extends LinearLayout {

    public interface OnViewSwapListener {
        void onStartSwap(View firstView);

        void onSwap(View firstView, int xFirstView, View secView, int xSecView);

        /** The dragged row was let go. */
        default void onStopSwap(View firstView) {
        }
    }

    private OnViewSwapListener swapListener;

    public DragLinearLayout(Context context) {
        this(context, null);
    }

    public DragLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnViewSwapListener(OnViewSwapListener swapListener) {
        this.swapListener = swapListener;
    }

    /**
     * The child moves when its handle is dragged.
     */
    public void setViewDraggable(final View child, View handle) {
        handle.setOnTouchListener(new OnTouchListener() {
            // Raw Y of the reference point. After each swap it shifts by the neighbour's height,
            // so the drag continues from the row's new slot.
            private float startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates are screen-based, so they do not jump when the child
                        // moves inside the layout.
                        startY = event.getRawY();
                        if (swapListener != null) {
                            swapListener.onStartSwap(child);
                        }
                        // Returning true on down is what makes the later move and up events arrive
                        // here.
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dy = event.getRawY() - startY;
                        child.setTranslationY(dy);
                        int index = indexOfChild(child);
                        // A downward drag looks at the next child and an upward one at the
                        // previous child; a dy of zero counts as upward.
                        int target = dy > 0 ? index + 1 : index - 1;
                        if (target >= 0 && target < getChildCount()) {
                            View neighbour = getChildAt(target);
                            // Example: with a neighbour 100 px high, dragging down 51 px passes
                            // the threshold and swaps, while 50 px does not.
                            if (Math.abs(dy) > neighbour.getHeight() / 2f) {
                                swap(child, index, neighbour, target);
                                // After the swap the child sits one neighbour height further, so
                                // the translation is recomputed from the moved origin. With dy 60
                                // and a height of 100, the translation becomes -40.
                                startY += dy > 0 ? neighbour.getHeight() : -neighbour.getHeight();
                                child.setTranslationY(event.getRawY() - startY);
                            }
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        child.setTranslationY(0);
                        if (swapListener != null) {
                            swapListener.onStopSwap(child);
                        }
                        // Every release, even one ending a drag, also runs the handle's click
                        // handling.
                        v.performClick();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    private void swap(View first, int firstIndex, View second, int secondIndex) {
        // Moving the neighbour into the child's old index puts the child into the target slot. For
        // a child at 2 and a target of 3, the neighbour goes to 2 and the child ends at 3. For a
        // target of 1, the child ends at 1 and the neighbour at 2.
        removeView(second);
        addView(second, firstIndex);
        if (swapListener != null) {
            swapListener.onSwap(first, firstIndex, second, secondIndex);
        }
    }
}
