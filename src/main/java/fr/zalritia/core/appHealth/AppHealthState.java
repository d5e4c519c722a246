/*
 * Three health levels, from OK through MEDIUM to ALERT.
 */
package fr.zalritia.core.appHealth;

/** État de santé d'un composant de l'application (sauvegardes, archives...). */
public enum AppHealthState {
    OK, MEDIUM, ALERT
}
