/*
 * The two storage places a variable can name; getRoverCashGlobalVariables selects the GLOBAL ones.
 */
package fr.zalritia.core.config.variable.definition;

/**
 * Where a variable is stored: GLOBAL in the application's preferences (shared by every profile),
 * ENTREPRISE in the entreprise_configurations table of the active profile's database.
 */
public enum RoverCashScope {
    GLOBAL,
    ENTREPRISE
}
