/*
 * Orders the steps of guided address entry, each naming the CAP address JSON field it fills; two
 * steps share streetNumber.
 */
package fr.zalritia.core.capIntegration;

import fr.zalritia.tpe.utils.Utils;

/** Étapes de la saisie guidée d'une adresse, de la commune au complément. */
public enum CapAddressStep {
    SearchLocality("locality"),
    SearchStreet("streetName"),
    SearchStreetNumber("streetNumber"),
    CheckStreetNumber("streetNumber"),
    SearchBuilding("building");

    private final String key;

    CapAddressStep(String key) {
        this.key = key;
    }

    /** Vrai si l'adresse a été choisie à une étape au-dessus de celle-ci (son champ n'y est pas encore rempli). */
    public boolean isUpper(CapObjectAddress address) {
        // Walks the steps in declaration order up to this one. For SearchStreet, a filled locality
        // with a blank streetName returns true. SearchLocality always returns false.
        for (CapAddressStep s : values()) {
            if (s == this) {
                return false;
            }
            if (!Utils.isBlank(Utils.JSONUtils.getString(address.getContent(), s.key))
                    && Utils.isBlank(Utils.JSONUtils.getString(address.getContent(), key))) {
                return true;
            }
        }
        return false;
    }
}
