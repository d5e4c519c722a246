/*
 * Choice holding an int value, boxed to Integer, with its label.
 */
package fr.zalritia.commons.activities.configurationsNew.configVariables;

public class ConfigVariableInteger extends ConfigVariable<Integer> {

    public ConfigVariableInteger(int value, String libelle) {
        super(value, libelle);
    }
}
