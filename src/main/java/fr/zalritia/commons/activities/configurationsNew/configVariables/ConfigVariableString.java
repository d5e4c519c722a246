/*
 * Choice holding a String value with its label.
 */
package fr.zalritia.commons.activities.configurationsNew.configVariables;

public class ConfigVariableString extends ConfigVariable<String> {

    public ConfigVariableString(String value, String libelle) {
        super(value, libelle);
    }
}
