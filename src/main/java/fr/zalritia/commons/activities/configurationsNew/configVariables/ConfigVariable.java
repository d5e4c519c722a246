/*
 * Pairs the value to store in a variable with the label shown for it; both are fixed at
 * construction.
 */
package fr.zalritia.commons.activities.configurationsNew.configVariables;

/**
 * One choice of a setting: the value stored in the variable and its label.
 */
public abstract class ConfigVariable<T> {

    protected final T value;
    protected final String libelle;

    public ConfigVariable(T value, String libelle) {
        this.value = value;
        this.libelle = libelle;
    }

    public T getValue() {
        return value;
    }

    public String getLibelle() {
        return libelle;
    }

    /**
     * Returning the label lets adapters such as ArrayAdapter display it.
     */
    @Override
    public String toString() {
        return libelle;
    }
}
