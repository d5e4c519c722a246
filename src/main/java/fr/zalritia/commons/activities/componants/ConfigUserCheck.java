/*
 * Shows one configuration variable as a titled block of choice lines, one for each (value, label)
 * pair. A TOGGLE line shows a switch that writes its boolean state to the variable. Lines of the
 * other types show a check mark when their value matches the stored one, and clicking the line
 * writes that value. Every write goes through the MappingManager singleton, then rebuilds all
 * lines so they reflect the new value, and then calls the optional onConfigChangeListener.
 * createView must run before notifyDatasSetChanged, because it is createView that sets the
 * container the lines are rebuilt into.
 */
package fr.zalritia.commons.activities.componants;

import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.graphics.animation.ToggleButtonAnimation;
import fr.zalritia.commons.ui.utils.UiUtils;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;
import fr.zalritia.core.utils.DisplayUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConfigUserCheck {

    /**
     * A STRING line is matched by treating its value as a regex against the stored value, while
     * BOOLEAN and TOGGLE lines compare the stored value with their own using ==.
     */
    public enum VariableType {
        STRING, BOOLEAN, TOGGLE
    }

    /**
     * May stay null; both listeners check for null before calling it.
     */
    private onConfigChangeListener onConfigChanged;

    private LayoutInflater inflater;
    /**
     * Null until createView runs; after that it is the list inside the most recently created view.
     */
    private LinearLayout container;
    private MappingManager mappingManager;

    private String name;
    private RoverCashVariable variable;
    /**
     * In each pair, first is the value written to the variable and second is the label shown on
     * the line.
     */
    private List<Pair<Object, String>> valueAndLabel;

    private VariableType type;
    /**
     * Only changes the title font; whether the title is shown depends on name alone.
     */
    private boolean isTitle;

    public ConfigUserCheck(LayoutInflater inflater, VariableType type, String name, RoverCashVariable variable, List<Pair<Object, String>> valueAndLabel) {
        this(inflater, type, name, variable, valueAndLabel, false);
    }

    public ConfigUserCheck(LayoutInflater inflater, VariableType type, String name, RoverCashVariable variable, List<Pair<Object, String>> valueAndLabel, boolean isTitle) {
        this.type = type;
        this.inflater = inflater;
        this.name = name;
        this.variable = variable;
        this.valueAndLabel = valueAndLabel;
        mappingManager = MappingManager.getInstance();
        this.isTitle = isTitle;
    }

    public View createView() {
        // On the first call container is still null. Because attachToRoot is false, the inflated
        // view is not attached to it.
        View view = inflater.inflate(R.layout.config_user_check_block, container, false);
        TextView titleView = view.findViewById(R.id.title);
        container = view.findViewById(R.id.list);

        if (StringUtils.isNotBlank(name)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(name);

            if (isTitle) {
                UiUtils.setFont(titleView, UiUtils.FontsManager.OPENSANS_SEMIBOLD);
            }
        } else {
            titleView.setVisibility(View.GONE);
        }
        // Filling the list here builds the lines from the values stored at the moment the view is
        // created.
        refreshList();
        return view;
    }

    public void setOnConfigChanged(onConfigChangeListener onConfigChanged) {
        this.onConfigChanged = onConfigChanged;
    }

    public void notifyDatasSetChanged() {
        refreshList();
    }

    private void refreshList() {
        // The list is cleared and rebuilt in full on each refresh, so a line's check mark or
        // switch state is only updated by calling this again.
        container.removeAllViews();
        for (int i = 0, size = valueAndLabel.size(); i < size; i++) {
            View child = inflater.inflate(R.layout.config_user_check_block_line, null, false);
            Pair<Object, String> valContent = valueAndLabel.get(i);
            TextView text = child.findViewById(R.id.constant_label);
            text.setText(valContent.second);

            if (type == VariableType.TOGGLE) {
                final View toggleView = child.findViewById(R.id.toggle_checked);
                toggleView.setVisibility(View.VISIBLE);
                ToggleButtonAnimation toggle = (ToggleButtonAnimation) toggleView;
                // The switch starts in the state that checkValue finds for this line's value.
                toggle.setToggled(checkValue(valContent.first));
                toggle.setOnToggledListener(new OnToggleVariableListener(variable));
                // Tapping the label passes the click to the switch, so the label works the same as
                // the switch.
                text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggle.onClick(container);
                    }
                });
            } else {
                View img = child.findViewById(R.id.img_checked);
                if (checkValue(valContent.first)) {
                    img.setVisibility(View.VISIBLE);
                } else {
                    img.setVisibility(View.INVISIBLE);
                }
                // Clicking writes this line's own value, so with several lines the last one
                // clicked decides the variable's value.
                child.setOnClickListener(new OnVariableCheckListener(variable, valContent.first));
            }

            // The last line hides its separator, so the block ends with no trailing divider.
            if (i == size - 1) {
                child.findViewById(R.id.separator).setVisibility(View.GONE);
            }
            // Builds the accessibility description from the label; a line labelled Mode gets
            // "config_Mode" before formatting.
            child.setContentDescription(DisplayUtils.formatStrToContentDescription("config_" + text.getText()));
            container.addView(child);
        }
    }

    private boolean checkValue(Object value) {
        if (type == VariableType.BOOLEAN || type == VariableType.TOGGLE) {
            // Uses == rather than equals, so the result depends on both sides being the same
            // object.
            return mappingManager.getVariableValue(variable) == value;

        } else if (type == VariableType.STRING) {
            // Uses a whole-string match, so a candidate "A|B" matches a stored "B", while a
            // candidate "A" does not match a stored "AB".
            String val = mappingManager.getVariableValue(variable).toString();
            return val.matches(value.toString());
        }
        // Only reached when type is null, so no line counts as selected.
        return false;
    }

    private class OnVariableCheckListener implements View.OnClickListener {

        private Object value;
        private RoverCashVariable variable;

        OnVariableCheckListener(RoverCashVariable variable, Object value) {
            this.variable = variable;
            this.value = value;
        }

        @Override
        public void onClick(View v) {
            // Writes first, then rebuilds, so every line's check mark reflects the new value
            // before the listener is told.
            MappingManager.getInstance().setVariableValue(variable, value);
            refreshList();
            if (onConfigChanged != null) {
                onConfigChanged.onConfigChanged();
            }
        }
    }

    private class OnToggleVariableListener implements ToggleButtonAnimation.OnButtonToggledListener {
        private RoverCashVariable variable;

        OnToggleVariableListener(RoverCashVariable variable) {
            this.variable = variable;
        }

        @Override
        public void OnButtonToggled(ToggleButtonAnimation tgb, boolean isToggle) {
            // Stores the switch's new state as a boolean, whatever values the pairs hold.
            MappingManager.getInstance().setVariableValue(variable, isToggle);
            refreshList();
            if (onConfigChanged != null) {
                onConfigChanged.onConfigChanged();
            }
        }
    }

    public interface onConfigChangeListener {
        void onConfigChanged();
    }
}
