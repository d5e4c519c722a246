/*
 * Base of lines bound to a RoverCashVariable. The value is read from and written to the
 * MappingManager singleton on every call, and the line keeps no copy. Each write is reported to an
 * optional listener and then to the bloc.
 */
package fr.zalritia.commons.activities.configurationsNew.configComponants;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.definition.RoverCashVariable;

/**
 * A line bound to a configuration variable: it shows the stored value and stores the user's
 * choice.
 */
public abstract class ConfigVariableLine<T> extends ConfigLine {

    public interface OnVariableUpdated {
        void onUpdated(Object value);
    }

    protected final RoverCashVariable<T> variable;
    /**
     * At most one listener; each setOnVariableUpdated call replaces the previous one.
     */
    protected OnVariableUpdated onVariableUpdated;

    public ConfigVariableLine(RoverCashVariable<T> variable) {
        this.variable = variable;
    }

    public void setOnVariableUpdated(OnVariableUpdated onVariableUpdated) {
        this.onVariableUpdated = onVariableUpdated;
    }

    public T getValue() {
        return MappingManager.getInstance().getVariableValue(variable);
    }

    /**
     * Stores the value, then tells the listener and the bloc.
     */
    protected void setValue(T value) {
        // Stored first, so the listener and the bloc read the new value through getValue.
        MappingManager.getInstance().setVariableValue(variable, value);
        if (onVariableUpdated != null) {
            onVariableUpdated.onUpdated(value);
        }
        notifyBlocChanged();
    }
}
