/*
 * Replaces the typeface coming from the XML style with one of two fonts from UiUtils.FontsManager,
 * using the semi-bold one when the incoming typeface is bold. This is skipped in the layout editor
 * (isInEditMode), where the default typeface stays.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import fr.zalritia.commons.ui.utils.UiUtils;

/**
 * TextView in the app's font (bold text in the semi-bold cut).
 */
public class TypefaceTextView extends TextView {

    public TypefaceTextView(Context context) {
        this(context, null);
    }

    public TypefaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            Typeface current = getTypeface();
            // A null typeface counts as not bold.
            boolean bold = current != null && current.isBold();
            setTypeface(bold ? UiUtils.FontsManager.OPENSANS_SEMIBOLD : UiUtils.FontsManager.OPENSANS_REGULAR);
        }
    }
}
