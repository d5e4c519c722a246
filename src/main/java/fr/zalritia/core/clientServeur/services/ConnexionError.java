/*
 * Lists the failures of the master/pad link, each tied to the Android string resource of its
 * message.
 */
package fr.zalritia.core.clientServeur.services;

import fr.zalritia.core.R;

/** Erreurs de la liaison maître / pads, avec le message à montrer. */
public enum ConnexionError {
    COMMUNICATION(R.string.erreur_comm_ak),
    PORT_REFUSED(R.string.pad_error_port_refused),
    PORT_MALFORMED(R.string.pad_error_port_malformed),
    SERVICE(R.string.pad_service_echec);

    public final int resid;

    ConnexionError(int resid) {
        this.resid = resid;
    }
}
