/*
 * A TypefaceTextView whose background is a GradientDrawable with 8 dp corners; setSolidColor fills
 * it with a colour from a resource.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.graphics.typeface.TypefaceTextView;

/**
 * A text on a rounded coloured background (badge).
 */
public class TextViewColored extends TypefaceTextView {

    private final GradientDrawable background = new GradientDrawable();

    public TextViewColored(Context context) {
        this(context, null);
    }

    public TextViewColored(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 8 dp in pixels, e.g. 16 px at a density of 2.
        background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        setBackground(background);
    }

    /**
     * Background colour, a colour resource.
     */
    public void setSolidColor(int colorRes) {
        // Takes a resource id, not a colour value; ContextCompat resolves it against the view's
        // context.
        background.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }
}
