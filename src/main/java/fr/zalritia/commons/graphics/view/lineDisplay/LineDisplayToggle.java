/*
 * Builds a labelled row with an animated toggle button for one boolean setting. The constructor
 * only stores the label, start state and listener; generateView inflates the row and keeps the
 * button, so setToggled and refresh need it to have run first. With no listener the button is
 * disabled; otherwise each toggle stores the new state and then forwards it to the listener.
 */
package fr.zalritia.commons.graphics.view.lineDisplay;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.core.utils.GetterUtil;

public class LineDisplayToggle extends LineDisplay {

    private boolean toggled = false;
    private ToggleButtonAnimation toggleButton;
    private ToggleButtonAnimation.OnButtonToggledListener buttonToggledListener;

    public LineDisplayToggle(String text, boolean toggled, ToggleButtonAnimation.OnButtonToggledListener btnListener) {
        super(text);
        this.toggled = toggled;
        buttonToggledListener = btnListener;
    }

    public boolean isToggled() {
        return toggled;
    }

    public void setToggled(boolean toggled) { toggleButton.setToggled(toggled); }

    @Override
    public View generateView(Activity activity) {
        View layout = activity.getLayoutInflater().inflate(R.layout.line_display_toggle, null, false);
        ((TextView)layout.findViewById(R.id.config_user_toggle_lib)).setText(lib);

        toggleButton = (ToggleButtonAnimation)layout.findViewById(R.id.config_user_toggle);
        toggleButton.setToggled(toggled);
        if(buttonToggledListener == null) toggleButton.disableToggle();
        else {
            toggleButton.setOnToggledListener((toggleableView, on) -> {
                toggled = on;
                buttonToggledListener.OnButtonToggled(toggleableView, on);
            });
            // Row taps flip from the stored field, which the toggled callback keeps in step with
            // the button.
            layout.setOnClickListener(view -> toggleButton.setToggled(!toggled));
        }
        return layout;
    }

    @Override
    public void refresh(Object... value) {
        // Only a Boolean first value is applied; an empty call fails on value[0].
        if(value[0] instanceof Boolean){
            boolean toggle = GetterUtil.getBoolean(value[0]);
            toggleButton.setToggled(toggle);
        }
    }
}
