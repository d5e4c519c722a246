/*
 * Binds a labelled switch view to a Boolean variable held by MappingManager. The switch starts in
 * the state read from the variable, and each user toggle writes the variable back and then
 * notifies the optional listener. Code can also call setToggle directly; it writes the variable
 * and updates the view once createView has built one.
 */
package fr.zalritia.commons.activities.componants;

import android.app.Activity;
import android.view.View;

import fr.zalritia.commons.graphics.typeface.ToggleLabelCompoundView;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;

/**
 * A setting line: a label and a switch bound to an on/off variable (saved at each change).
 */
public class ConfigUserToggle {

    public interface OnButtonToggleListener {
        void onButtonToggle();
    }

    private final String label;
    private final RoverCashVariable<Boolean> variable;
    private ToggleLabelCompoundView view;
    private OnButtonToggleListener listener;

    public ConfigUserToggle(String label, RoverCashVariable<Boolean> variable) {
        this.label = label;
        this.variable = variable;
    }

    public View createView(Activity activity) {
        view = new ToggleLabelCompoundView(activity);
        view.setLabel(label);
        view.setToggled(isToggled());
        view.setOnToggledListener((button, isToggled) -> {
            setToggle(isToggled);
            if (listener != null) {
                listener.onButtonToggle();
            }
        });
        return view;
    }

    public void setOnButtonToggleListener(OnButtonToggleListener listener) {
        this.listener = listener;
    }

    public boolean isToggled() {
        Boolean value = MappingManager.getInstance().getVariableValue(variable);
        // A missing (null) value counts as off, so an unset variable shows the switch unchecked.
        return value != null && value;
    }

    public void setToggle(boolean toggled) {
        MappingManager.getInstance().setVariableValue(variable, toggled);
        // The view is null until createView runs; the variable is still written in that case.
        if (view != null) {
            view.setToggled(toggled);
        }
    }
}
