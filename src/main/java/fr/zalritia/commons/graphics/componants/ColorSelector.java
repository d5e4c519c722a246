/*
 * Builds a horizontal row of round colour swatches from a fixed palette and reports the tapped
 * swatch's colour to the listener. init creates the row and must be called before anything is
 * drawn. refresh repaints every swatch and marks the one equal to backgroundColor with a thicker
 * black outline. setBackgroundColor can be called before or after init: before init it only stores
 * the colour, which init's own refresh then uses.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of colour swatches; tapping one tells the listener its colour.
 */
public class ColorSelector {

    public interface OnSelectorSelectedListener {
        void onSelected(int color);
    }

    /**
     * The order here is the left-to-right order of the swatches. Each swatch keeps its colour as
     * its tag so refresh can read it back.
     */
    private static final int[] COLORS = {
            Color.WHITE, Color.parseColor("#E53935"), Color.parseColor("#FB8C00"), Color.parseColor("#FDD835"),
            Color.parseColor("#43A047"), Color.parseColor("#1E88E5"), Color.parseColor("#8E24AA"), Color.parseColor("#6D4C41"),
            Color.parseColor("#757575"), Color.BLACK
    };

    /**
     * Compared with exact int equality, so a colour outside the palette leaves every swatch
     * unmarked.
     */
    private int backgroundColor;
    private OnSelectorSelectedListener listener;
    private LinearLayout view;

    public ColorSelector(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setOnSelectorSelectedListener(OnSelectorSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The colour shown as chosen.
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
        refresh();
    }

    public View init(Context context) {
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.HORIZONTAL);
        // 32 dp converted to pixels. At a density of 2 this is 64 px, with a margin of 8 px (size
        // / 8) on each side.
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        for (final int color : COLORS) {
            View swatch = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            swatch.setTag(color);
            // The listener is read at tap time, so one set after init still receives taps. The
            // selection mark does not move here; the caller has to call setBackgroundColor.
            swatch.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onSelected(color);
                }
            });
            view.addView(swatch, params);
        }
        refresh();
        return view;
    }

    private void refresh() {
        // Before init there are no swatches to paint.
        if (view == null) {
            return;
        }
        for (int i = 0; i < view.getChildCount(); i++) {
            View swatch = view.getChildAt(i);
            int color = (int) swatch.getTag();
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            // The selected swatch gets a 6 px black stroke and the others a 2 px light grey one.
            shape.setStroke(color == backgroundColor ? 6 : 2, color == backgroundColor ? Color.BLACK : Color.LTGRAY);
            swatch.setBackground(shape);
        }
    }
}
