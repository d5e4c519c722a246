/*
 * Builds a checkout print option as a switch, a copies drop-down and, placed first, a model
 * drop-down when the option's ticket model type has more than one model. The switch state is not
 * held by the line: the TicketOptionManager passed in stores it, getValue reads it back, and the
 * copies drop-down is enabled only while it is on. On validate, a visible and switched-on option
 * resolves the model and the number of copies and hands them to onValidate, which subclasses
 * implement to print.
 */
package fr.zalritia.commons.graphics.view.fillField;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.encaissement.displayDatas.TicketOptionManager;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.graphics.spinners.LMBAdvancedSpinnerAdapter;
import fr.zalritia.commons.graphics.view.fillFieldStyle.LINE_STYLE;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.printer.ticket_modele.LMBImpressionTicketModele;
import fr.zalritia.core.printer.ticket_modele.TicketModelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A checkout printing option with a number of copies and, when several exist, the ticket model
 * to use; when on at validation, the line prints (onValidate).
 */
public abstract class TicketQuantityFillFieldLine extends FillFieldLine<Boolean> {

    private static final int MAX_COPIES = 10;

    protected final TicketOptionManager optionManager;
    private Spinner quantity;
    private Spinner modeles;
    /**
     * Starts empty, so a null model type leaves no model choice and validate falls through to its
     * later cases.
     */
    private List<LMBImpressionTicketModele> modelesList = new ArrayList<>();

    public TicketQuantityFillFieldLine(Context context, TicketOptionManager optionManager, Log_User.Element element) {
        super(optionManager.getTitle(context), LINE_STYLE.BASIC, null, element);
        this.optionManager = optionManager;
        this.context = context;
        // Each new line resets the shared option to its default, so a state set through the same
        // manager earlier is not kept; defaultValue then mirrors it.
        optionManager.setValue(optionManager.getDefaultValue());
        this.defaultValue = optionManager.isValue();
    }

    protected abstract void onValidate(LMBImpressionTicketModele model, int quantity);

    /**
     * The ticket models offered (null: none to choose).
     */
    protected abstract LMBImpressionTicketModele.ImpressionTicketModelType getTicketModelType();

    @Override
    protected View initField(LayoutInflater li, ViewGroup parent) {
        Context ctx = li.getContext();
        LinearLayout field = new LinearLayout(ctx);
        field.setOrientation(LinearLayout.HORIZONTAL);

        LMBImpressionTicketModele.ImpressionTicketModelType type = getTicketModelType();
        if (type != null) {
            modelesList = TicketModelManager.getAllTicketModel(type);
        }
        // A single model needs no choice: with one model no drop-down is built and validate uses
        // modelesList.get(0).
        if (modelesList.size() > 1) {
            modeles = new Spinner(ctx);
            LMBAdvancedSpinnerAdapter<LMBImpressionTicketModele> adapter = new LMBAdvancedSpinnerAdapter<>(modelesList);
            adapter.setBaseLayoutID(R.layout.spinner_base_rounded_grey);
            modeles.setAdapter(adapter);
            field.addView(modeles);
        }

        // The number of copies, 1 to MAX_COPIES, in a one-line drop-down.
        List<Integer> copies = new ArrayList<>();
        for (int i = 1; i <= MAX_COPIES; i++) copies.add(i);
        quantity = new Spinner(ctx);
        LMBAdvancedSpinnerAdapter<Integer> copiesAdapter = new LMBAdvancedSpinnerAdapter<>(copies);
        copiesAdapter.setBaseLayoutID(R.layout.spinner_base_rounded_grey);
        quantity.setAdapter(copiesAdapter);
        // The number of copies can only be changed while the option is on; the toggle listener
        // keeps this in step.
        quantity.setEnabled(optionManager.isValue());
        field.addView(quantity);

        ToggleButtonAnimation toggle = new ToggleButtonAnimation(ctx);
        toggle.setToggled(optionManager.isValue());
        // A locked option shows the switch with toggling disabled.
        if (optionManager.isLocked()) {
            toggle.disableToggle();
        }
        toggle.setOnToggledListener((button, isToggled) -> {
            optionManager.setValue(isToggled);
            quantity.setEnabled(isToggled);
            logSaisie(isToggled);
        });
        field.addView(toggle);
        return field;
    }

    @Override
    public void initOtherContent(Context context) {
        if (!optionManager.isVisible()) {
            // A hidden option stays in the layout tree but takes no space; validate skips it as
            // well.
            mLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setExpanded(boolean expanded) {
        // A hidden option never expands, whatever the caller asks.
        super.setExpanded(expanded && optionManager.isVisible());
    }

    @Override
    public Boolean getValue() {
        return optionManager.isValue();
    }

    @Override
    public void validate() {
        // Folding "Options" hides the line, it doesn't cancel its choice.
        if (!optionManager.isVisible() || !optionManager.isValue()) {
            return;
        }
        // Model resolution order: the entry picked in the model drop-down; else the only model of
        // the list; else, when the list is empty but a type exists, the manager's model for that
        // type; else null.
        LMBImpressionTicketModele model = null;
        if (modeles != null) {
            model = (LMBImpressionTicketModele) modeles.getSelectedItem();
        } else if (!modelesList.isEmpty()) {
            model = modelesList.get(0);
        } else if (getTicketModelType() != null) {
            model = TicketModelManager.getInstance().getModele(getTicketModelType());
        }
        // The number of copies defaults to 1 when the drop-down was never built, e.g. validate
        // called before initField.
        onValidate(model, quantity != null ? (Integer) quantity.getSelectedItem() : 1);
    }
}
