/*
 * Builds a two-choice configuration bloc for one RoverCashVariable: an explicit choice, and an
 * other-value choice that expands a hidden selector where a number is typed. createView() must run
 * first; it inflates the layout, caches the views, lets IsetActions pick the starting choice and
 * wires the click listeners. The isExpand flag is the shared state: setCheckExplicit and
 * setCheckImplicit act only when it changes, swapping the check marks and animating the selector.
 * Typed input passes IsetActions.isInputValid, is cast by the variable and written through
 * MappingManager.
 */
package fr.zalritia.airkitchen.tablet.configuration.tables;

import android.app.Activity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.graphics.animation.AnimationUtils;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.graphics.typeface.TypefaceTextView;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

public class ConfigurationExpandableBloc<T>
{

    private LinearLayout explicitLayout;
    private LinearLayout implicitLayout;
    private LinearLayout hiddenSelector;
    private ImageViewColored checkExplicit;
    private ImageViewColored checkImplicit;
    private TypefaceTextView hiddenConfigSelector;
    private TypefaceTextView blocTitle;
    private Activity activity;
    private RoverCashVariable<T> variable;
    private IsetActions IActions;
    /**
     * True while the other-value choice is selected and its selector expanded. Both setters use it
     * as a guard, so repeated clicks on the current choice neither re-animate nor re-read the
     * value.
     */
    private boolean isExpand;
    private String title;

    private View.OnClickListener onClickExplicit = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            IActions.onClickExplicit();
            setCheckExplicit();
        }
    };
    /**
     * onClickImplicit runs before setCheckImplicit, which reads the variable from MappingManager
     * into the selector. Any value the callback writes is therefore what the selector shows.
     */
    private View.OnClickListener onClickImplicit = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            IActions.onClickImplicit();
            setCheckImplicit();
        }
    };
    private View.OnClickListener onClickSetValue = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The popup starts from the implicit label text, accepts digits only through
            // TYPE_CLASS_NUMBER, and takes its default value from
            // NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE.
            TypefaceTextView otherValue = (TypefaceTextView) implicitLayout.findViewById(R.id.config_expandable_textview_implicit_value);
            String defaultInput = otherValue.getText().toString();
            InputPopupNice popup = new InputPopupNice(defaultInput);
            popup.setInputType(InputType.TYPE_CLASS_NUMBER);
            popup.setDefaultValue(String.valueOf(MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.NOMBRE_TABLE_MIN_DIRECT_AFFICHAGE)));

            popup.setOnValidateListener(new InputPopupNice.OnInputPopupValidatedListener()
            {
                @Override
                public void onValidated(String input)
                {
                    // Rejected input changes nothing, but refresh() still runs. Example: a valid
                    // input equal to the variable's default is stored, then refresh() sees the
                    // match and switches back to the explicit choice, collapsing the selector.
                    if(IActions.isInputValid(input)){
                        hiddenConfigSelector.setText(input);
                        // The selector shows the raw text, while castValue converts it to T before
                        // MappingManager stores it.
                        MappingManager.getInstance().setVariableValue(variable, variable.castValue(input));
                    }
                    refresh();
                }
            });
            popup.show(activity);

        }
    };

    /**
     * Only stores its arguments; no view exists until createView() runs, and every other public
     * method uses views cached there.
     */
    public ConfigurationExpandableBloc(String title, Activity activity, RoverCashVariable<T> variable, IsetActions actions)
    {
        this.variable = variable;
        this.title = title;
        this.activity = activity;
        IActions = actions;
    }

    public View createView()
    {
        final LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent, so the caller must attach the returned view itself.
        View view = inflater.inflate(R.layout.configuration_expandable_bloc_layout, null, false);
        blocTitle = ((TypefaceTextView) view.findViewById(R.id.config_expandable_top_title));
        setTitle(title);

        explicitLayout = ((LinearLayout) view.findViewById(R.id.config_expandable_explicit_value_layout));
        implicitLayout = ((LinearLayout) view.findViewById(R.id.config_expandable_other_value_layout));
        hiddenSelector = ((LinearLayout) view.findViewById(R.id.config_expandable_other_value_hidden_layout));

        checkExplicit = ((ImageViewColored) view.findViewById(R.id.config_expandable_check_explicit_value));
        checkImplicit = ((ImageViewColored) view.findViewById(R.id.config_expandable_check_other_value));
        hiddenConfigSelector = ((TypefaceTextView) view.findViewById(R.id.config_expandable_other_value_selector));

        // Must follow the findViewById calls, because initValues touches checkExplicit,
        // checkImplicit, hiddenSelector and the variable's current value.
        initActionsInterface(IActions);
        initListeners();

        return view;
    }

    public void setTitle(String title)
    {
        blocTitle.setText(title);
    }

    public void setExplicitLabel(String label)
    {
        TypefaceTextView explicitValue = (TypefaceTextView) explicitLayout.findViewById(R.id.config_expandable_textview_explicit_value);
        explicitValue.setText(label);
    }

    public void setImplicitLabel(String label)
    {
        TypefaceTextView otherValue = (TypefaceTextView) implicitLayout.findViewById(R.id.config_expandable_textview_implicit_value);
        otherValue.setText(label);
    }

    private void initActionsInterface(IsetActions action)
    {
        IActions = action;
        initValues();
    }

    private void setVariable(RoverCashVariable<T> variable)
    {
        this.variable = variable;
    }

    /**
     * Does nothing when already explicit (isExpand false). Otherwise it shows the explicit check,
     * hides the other one and collapses the selector.
     */
    private void setCheckExplicit()
    {
        if (isExpand) {
            isExpand = false;
            checkExplicit.setVisibility(View.VISIBLE);
            checkImplicit.setVisibility(View.GONE);
            AnimationUtils.expandOrCollapse(hiddenSelector, isExpand);
        }
    }

    /**
     * Mirrors setCheckExplicit. On expanding, it also copies the variable's current value into the
     * selector text via String.valueOf.
     */
    private void setCheckImplicit()
    {
        if (!isExpand) {
            isExpand = true;
            checkImplicit.setVisibility(View.VISIBLE);
            checkExplicit.setVisibility(View.GONE);
            Object value = MappingManager.getInstance().getVariableValue(variable);
            hiddenConfigSelector.setText(String.valueOf(value));
            AnimationUtils.expandOrCollapse(hiddenSelector, isExpand);
        }
    }

    /**
     * isExpand is preset to the opposite of the target state so that the guarded setter actually
     * runs. Example: isExplicit() true sets isExpand true, then setCheckExplicit sees true, sets
     * it false and collapses.
     */
    private void initValues()
    {
        if (IActions.isExplicit()) {
            isExpand = true;
            setCheckExplicit();
        }else{
            isExpand = false;
            setCheckImplicit();
        }
    }

    private void initListeners()
    {
        explicitLayout.setOnClickListener(onClickExplicit);
        implicitLayout.setOnClickListener(onClickImplicit);
        hiddenSelector.setOnClickListener(onClickSetValue);
    }

    /**
     * Only ever moves toward the explicit choice. getVariableValue must return non-null here,
     * since equals is called on its result.
     */
    private void refresh(){
        Object o = MappingManager.getInstance().getVariableValue(variable);
        if (o.equals(variable.getDefaultValue())) {
            setCheckExplicit();
        }
    }

    /**
     * Caller-supplied behaviour: the two click callbacks run before the view switches,
     * isInputValid gates what is stored, and isExplicit() is read once in createView to choose the
     * starting state.
     */
    public interface IsetActions
    {
        void onClickExplicit();

        void onClickImplicit();

        /**
         * methode servant au controle de l'input
         *
         * @param input
         * @return true si l'input est valide
         */
        boolean isInputValid(String input);

        boolean isExplicit();
    }
}
