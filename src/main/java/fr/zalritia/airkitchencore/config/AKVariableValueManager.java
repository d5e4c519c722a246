/*
 * A subclass of VariableValueManager that adds no members and inherits all behaviour.
 */
package fr.zalritia.airkitchencore.config;

import fr.zalritia.core.config.variable.VariableValueManager;

public class AKVariableValueManager extends VariableValueManager {

}
