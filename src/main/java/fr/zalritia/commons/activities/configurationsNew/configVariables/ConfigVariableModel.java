/*
 * Choice built from a database object: the value is its key from getKeyValue and the label is its
 * toString, both read once at construction.
 */
package fr.zalritia.commons.activities.configurationsNew.configVariables;

import fr.zalritia.core.model.LMBMetaModel;

/**
 * A choice that is a database object: the variable stores its id.
 */
public class ConfigVariableModel extends ConfigVariable<Long> {

    public ConfigVariableModel(LMBMetaModel model) {
        super(model.getKeyValue(), model.toString());
    }
}
