/*
 * An on/off switch built in code as a FrameLayout: a track drawable with round ends, and a white
 * oval knob 4 dp smaller than the track's height. The state lives in toggled, and every change
 * goes through refresh, which recolours the track and moves the knob, sliding it when animate is
 * true. A tap goes through onClick, which flips the state with animation and then calls the
 * listener. setToggled changes the state without telling the listener.
 */
package fr.zalritia.commons.graphics.animation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.RCCommons;

/**
 * An on/off switch whose knob slides from one side to the other; a tap toggles it (when enabled)
 * and tells the listener.
 */
public class ToggleButtonAnimation extends FrameLayout {

    public interface OnButtonToggledListener {
        void OnButtonToggled(ToggleButtonAnimation button, boolean isToggled);
    }

    /**
     * Track size in dp; the knob travels WIDTH_DP - HEIGHT_DP, which is 22 dp.
     */
    private static final int WIDTH_DP = 48;
    private static final int HEIGHT_DP = 26;

    private final View knob;
    private final GradientDrawable track = new GradientDrawable();
    private boolean toggled = false;
    /**
     * When false, taps do nothing, but setToggled still changes the state.
     */
    private boolean toggleEnabled = true;
    private OnButtonToggledListener listener;

    public ToggleButtonAnimation(Context context) {
        this(context, null);
    }

    public ToggleButtonAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // A radius of half the height gives fully round ends.
        track.setCornerRadius(HEIGHT_DP * density / 2);
        setBackground(track);
        setMinimumWidth((int) (WIDTH_DP * density));
        setMinimumHeight((int) (HEIGHT_DP * density));

        knob = new View(context);
        GradientDrawable knobShape = new GradientDrawable();
        knobShape.setShape(GradientDrawable.OVAL);
        knobShape.setColor(Color.WHITE);
        knob.setBackground(knobShape);
        int knobSize = (int) ((HEIGHT_DP - 4) * density);
        LayoutParams params = new LayoutParams(knobSize, knobSize, Gravity.CENTER_VERTICAL | Gravity.START);
        // A 2 dp margin plus a 22 dp knob leaves 2 dp at each end of the 26 dp track.
        params.leftMargin = (int) (2 * density);
        addView(knob, params);

        setOnClickListener(this::onClick);
        // Draws the initial off state without animation.
        refresh(false);
    }

    /**
     * A tap on the switch (or on its label): toggles it when enabled and tells the listener.
     */
    public void onClick(View v) {
        if (toggleEnabled) {
            setToggled(!toggled, true);
            if (listener != null) {
                listener.OnButtonToggled(this, toggled);
            }
        }
    }

    public void setOnToggledListener(OnButtonToggledListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setOnToggledListener; both set the one listener.
     */
    public void setOnToggleListener(OnButtonToggledListener listener) {
        setOnToggledListener(listener);
    }

    public boolean isToggled() {
        return toggled;
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setToggled(boolean toggled) {
        setToggled(toggled, false);
    }

    public void setToggled(boolean toggled, boolean animate) {
        this.toggled = toggled;
        refresh(animate);
    }

    public void disableToggle() {
        toggleEnabled = false;
        setAlpha(0.5f);
    }

    public void enableToggle() {
        toggleEnabled = true;
        setAlpha(1f);
    }

    private void refresh(boolean animate) {
        // The track takes RCCommons.getColor only when the switch is on and an app theme is set;
        // otherwise it is dark gray.
        track.setColor(ContextCompat.getColor(getContext(), toggled && RCCommons.getAppTheme() != null ? RCCommons.getColor() : android.R.color.darker_gray));
        float density = getResources().getDisplayMetrics().density;
        // When on, the knob shifts 22 dp to the right: 66 px at density 3.
        float shift = toggled ? (WIDTH_DP - HEIGHT_DP) * density : 0;
        if (animate) {
            // Slides over 150 ms from wherever the knob currently is.
            knob.animate().translationX(shift).setDuration(150).start();
        } else {
            knob.setTranslationX(shift);
        }
    }
}
