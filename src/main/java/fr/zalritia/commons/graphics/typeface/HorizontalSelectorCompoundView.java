/*
 * Builds a row of two equal-width text cells and keeps exactly one of them highlighted. Taps and
 * the public selectLeftSelector/selectRightSelector calls all go through select, which stores the
 * side, repaints both cells through refresh and then tells the listener whether a tap caused the
 * change. The constructor reads the optional texts and the starting side from layout attributes
 * before the first refresh, so the initial colours already match the chosen side.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;

/**
 * Two-choice selector (left or right, e.g. "sur place" / "à emporter"): the chosen side is
 * highlighted and the listener is told.
 */
public class HorizontalSelectorCompoundView extends LinearLayout {

    public interface OnSelectorChangedListener {
        /**
         * leftSelected: which side is chosen; userAction: chosen by a tap (not by the code).
         */
        void onSelectorChanged(boolean leftSelected, boolean userAction);
    }

    private final TypefaceTextView left;
    private final TypefaceTextView right;
    /**
     * true while the left cell is the chosen one; the constructor overwrites it from the
     * rightSelected attribute.
     */
    private boolean leftSelected = true;
    private OnSelectorChangedListener listener;

    public HorizontalSelectorCompoundView(Context context) {
        this(context, null);
    }

    public HorizontalSelectorCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        left = createSide(context);
        right = createSide(context);
        // Taps pass userAction true, while the public select methods pass false, so a listener can
        // tell them apart; the listener is called even when the tapped side was already selected.
        left.setOnClickListener(v -> select(true, true));
        right.setOnClickListener(v -> select(false, true));
        // A layout may give the two words and start on the right side (the code then sets neither).
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSelectorCompoundView);
        left.setText(a.getString(R.styleable.HorizontalSelectorCompoundView_textLeft));
        right.setText(a.getString(R.styleable.HorizontalSelectorCompoundView_textRight));
        // The attribute names the right side, so its value is negated: when it is absent or false,
        // leftSelected stays true.
        leftSelected = !a.getBoolean(R.styleable.HorizontalSelectorCompoundView_rightSelected, false);
        // All attribute reads must happen before recycle, which hands the TypedArray back for
        // reuse.
        a.recycle();
        refresh();
    }

    private TypefaceTextView createSide(Context context) {
        TypefaceTextView side = new TypefaceTextView(context);
        side.setGravity(Gravity.CENTER);
        side.setPadding(24, 12, 24, 12);
        // Width 0 with weight 1 gives each cell half the row; the order of the two createSide
        // calls puts the left cell first.
        addView(side, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return side;
    }

    public void setSelectorsText(String leftText, String rightText) {
        left.setText(leftText);
        right.setText(rightText);
    }

    public void setOnSelectorChangedListener(OnSelectorChangedListener listener) {
        this.listener = listener;
    }

    public void selectLeftSelector() {
        select(true, false);
    }

    public void selectRightSelector() {
        select(false, false);
    }

    public boolean isRightSelectorSelected() {
        return !leftSelected;
    }

    public boolean isLeftSelected() {
        return leftSelected;
    }

    private void select(boolean leftSide, boolean userAction) {
        leftSelected = leftSide;
        refresh();
        if (listener != null) {
            listener.onSelectorChanged(leftSide, userAction);
        }
    }

    private void refresh() {
        // The chosen colour is a colour resource id, because it is resolved by
        // ContextCompat.getColor below: RCCommons.getColor() when an app theme is set, otherwise
        // R.color.blue_dark.
        int selectedColor = RCCommons.getAppTheme() != null ? RCCommons.getColor() : R.color.blue_dark;
        // The chosen cell gets the theme colour behind R.color.blanc text, and the other gets
        // R.color.gris_clair behind R.color.noir text; each of the four lines flips on
        // leftSelected.
        left.setBackgroundColor(ContextCompat.getColor(getContext(), leftSelected ? selectedColor : R.color.gris_clair));
        right.setBackgroundColor(ContextCompat.getColor(getContext(), leftSelected ? R.color.gris_clair : selectedColor));
        left.setTextColor(ContextCompat.getColor(getContext(), leftSelected ? R.color.blanc : R.color.noir));
        right.setTextColor(ContextCompat.getColor(getContext(), leftSelected ? R.color.noir : R.color.blanc));
    }
}
