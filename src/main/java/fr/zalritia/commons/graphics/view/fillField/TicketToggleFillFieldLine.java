/*
 * Builds a checkout option line whose field is a single switch, its state kept in the given
 * TicketOptionManager rather than in the line. Construction resets that option to its default;
 * each flip stores the new state, logs it and calls the onToggled hook. At validation, onValidate
 * runs only when the option is both visible and on.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.activities.encaissement.displayDatas.TicketOptionManager;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;

/**
 * A checkout option line (print the ticket, send it...): a switch set by its option manager; when
 * on at validation, the line does its job (onValidate).
 */
public abstract class TicketToggleFillFieldLine extends FillFieldLine<Boolean> {

    protected final TicketOptionManager optionManager;
    protected ToggleButtonAnimation toggle;

    public TicketToggleFillFieldLine(Context context, TicketOptionManager optionManager, Log_User.Element element) {
        super(optionManager.getTitle(context), LINE_STYLE.BASIC, null, element);
        this.optionManager = optionManager;
        this.context = context;
        // Each new line starts from the option's default state, not from whatever an earlier line
        // set on the same manager.
        optionManager.setValue(optionManager.getDefaultValue());
        this.defaultValue = optionManager.isValue();
    }

    protected abstract void onValidate();

    @Override
    protected View initField(LayoutInflater li, ViewGroup parent) {
        toggle = new ToggleButtonAnimation(li.getContext());
        toggle.setToggled(optionManager.isValue());
        if (optionManager.isLocked()) {
            toggle.disableToggle();
        }
        // The manager is updated before onToggled runs, so getValue called inside the hook already
        // returns the new state.
        toggle.setOnToggledListener((button, isToggled) -> {
            optionManager.setValue(isToggled);
            logSaisie(isToggled);
            onToggled(isToggled);
        });
        return toggle;
    }

    @Override
    public void initOtherContent(Context context) {
        if (!optionManager.isVisible()) {
            mLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Expanding is refused while the option is hidden.
        super.setExpanded(expanded && optionManager.isVisible());
    }

    /**
     * The switch changed.
     */
    protected void onToggled(boolean checked) {
    }

    @Override
    public Boolean getValue() {
        return optionManager.isValue();
    }

    @Override
    public void validate() {
        if (optionManager.isVisible() && optionManager.isValue()) {
            onValidate();
        }
    }
}
