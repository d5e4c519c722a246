/*
 * Describes one typed setting and routes access to it. get and set go to the MappingManager
 * singleton, and text from outside passes through the current VariableValueManager in castValue.
 * Listeners registered on the variable run when notifyVariableSet is called. Subclasses supply
 * only getDefaultValue, and the key is what lookups by key match on.
 */
package fr.zalritia.core.config.variable.definition;

import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.VariableValueManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A configuration variable: its storage key, its scope and the type of its value. Values are read
 * and written through the MappingManager; getDefaultValue answers while nothing is stored.
 */
public abstract class RoverCashVariable<T> {

    private final String key;
    private final RoverCashScope scope;
    private final Class<T> type;
    /**
     * Not synchronized. notifyVariableSet runs the listeners in the order they were added.
     */
    private final List<Runnable> setListeners = new ArrayList<>();

    public RoverCashVariable(String key, RoverCashScope scope, Class<T> type) {
        this.key = key;
        this.scope = scope;
        this.type = type;
    }

    public abstract T getDefaultValue();

    public String getKey() {
        return key;
    }

    public RoverCashScope getScope() {
        return scope;
    }

    public Class<T> getType() {
        return type;
    }

    /**
     * The value written as text (as typed by the user) in this variable's type.
     */
    @SuppressWarnings("unchecked")
    public T castValue(String value) {
        try {
            // The unchecked cast relies on parse returning a value of this variable's declared
            // class.
            return (T) VariableValueManager.getInstance().parse(this, value);
        } catch (Exception e) {
            // Any failure, including a NullPointerException on null text, becomes an
            // IllegalArgumentException naming the key and the text. For example, a Long variable
            // given "abc" throws with "abc" in the message.
            throw new IllegalArgumentException("Valeur invalide pour " + key + " : " + value, e);
        }
    }

    public T get() {
        return MappingManager.getInstance().getVariableValue(this);
    }

    public boolean set(T value) {
        // The boolean is MappingManager's answer, passed on unchanged.
        return MappingManager.getInstance().setVariableValue(this, value);
    }

    /**
     * The listener runs each time a new value is stored.
     */
    public void addVariableSetListener(Runnable listener) {
        setListeners.add(listener);
    }

    public void notifyVariableSet() {
        // Iterates a copy, so a listener that adds another listener does not break the loop; the
        // added listener runs only from the next call.
        for (Runnable listener : new ArrayList<>(setListeners)) {
            listener.run();
        }
    }

    /**
     * Moves a value stored under the same key in another scope to this variable's scope.
     */
    public void migrateFrom(RoverCashScope oldScope) {
        // Only forwards this variable and the scope to read from to MappingManager.
        MappingManager.getInstance().migrate(this, oldScope);
    }

    @Override
    public String toString() {
        // Returning the key makes a variable print as its storage key in logs and string
        // concatenation.
        return key;
    }

    public static class BigDecimalUtils {
        /**
         * Numeric equality whatever the scale (1.0 equals 1.00); two nulls are equal.
         */
        public static boolean equals(BigDecimal a, BigDecimal b) {
            if (a == null || b == null) {
                // a == b holds only when both are null: equals(null, null) is true, and
                // equals(null, ZERO) is false.
                return a == b;
            }
            // compareTo ignores scale, unlike BigDecimal.equals, so 2.50 and 2.5 compare equal.
            return a.compareTo(b) == 0;
        }
    }
}
