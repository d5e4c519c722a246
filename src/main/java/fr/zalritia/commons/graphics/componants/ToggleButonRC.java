/*
 * A ToggleButtonAnimation whose only addition is isToggle and setToggle, which forward to
 * isToggled and setToggled.
 */
package fr.zalritia.commons.graphics.componants;

import android.content.Context;
import android.util.AttributeSet;

import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;

/**
 * The on/off switch of the settings screens.
 */
public class ToggleButonRC extends ToggleButtonAnimation {

    public ToggleButonRC(Context context) {
        this(context, null);
    }

    public ToggleButonRC(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isToggle() {
        return isToggled();
    }

    public void setToggle(boolean toggle) {
        setToggled(toggle);
    }
}
