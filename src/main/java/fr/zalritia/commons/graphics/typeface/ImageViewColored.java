/*
 * Tints the icon drawable with a stored colour filter and applies it again whenever the drawable,
 * the colour or the blend mode changes. No tint is applied until setColor or setColorId has been
 * called, so drawables are shown untinted until then. Drawables are mutated before the filter is
 * set, so the tint stays off other users of the same drawable state.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * ImageView whose icon is tinted with a colour (status lights, category icons).
 */
public class ImageViewColored extends ImageView {

    private int color = 0;
    /**
     * Tells "no tint yet" apart from a colour value of 0, which is a valid ARGB value (fully
     * transparent).
     */
    private boolean hasColor = false;
    private boolean isAtop = false;

    public ImageViewColored(Context context) {
        this(context, null);
    }

    public ImageViewColored(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * true: the tint is laid over the icon (SRC_ATOP) instead of replacing its colours (SRC_IN).
     */
    public void setIsAtop(boolean isAtop) {
        this.isAtop = isAtop;
        // Calling this before any colour is set only stores the mode; it takes effect once
        // setColor runs.
        applyColor();
    }

    /**
     * Tints with a colour resource.
     */
    public void setColorId(int colorRes) {
        setColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /**
     * Tints with a colour value (ARGB).
     */
    public void setColor(int color) {
        this.color = color;
        this.hasColor = true;
        applyColor();
    }

    /**
     * Fills the view's background shape with a colour value (plan components).
     */
    public void setSolidColorId(int color) {
        // Takes an ARGB colour value, not a resource id, and replaces any background; it has no
        // effect on the icon tint.
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        setBackground(background);
    }

    /**
     * The icon tinted with a colour resource.
     */
    public void setImageDrawable(Drawable drawable, int colorRes) {
        setImageDrawable(drawable);
        setColorId(colorRes);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // The drawable is mutated before the base class stores it, so the filter set in applyColor
        // stays on this view only.
        super.setImageDrawable(drawable != null ? drawable.mutate() : null);
        applyColor();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // A drawable loaded from a resource id is tinted the same way as one passed in directly.
        applyColor();
    }

    private void applyColor() {
        if (hasColor && getDrawable() != null) {
            // With SRC_IN the colour replaces the icon's pixels inside its alpha shape; with
            // SRC_ATOP it is drawn over them, which looks different when the colour is
            // translucent.
            getDrawable().mutate().setColorFilter(color, isAtop ? PorterDuff.Mode.SRC_ATOP : PorterDuff.Mode.SRC_IN);
        }
    }
}
