/*
 * Lists what a peripheral must expose to be offered for choice and saved.
 */
package fr.zalritia.core.device;

/** Périphérique proposé au choix de l'utilisateur (liste, favori, identification scannée). */
public interface DeviceWithStatut {
    String getName();

    String getUUID();

    String getUuid();

    String getLabel();

    long getIdObject();

    boolean isFavori();

    boolean setUtilisable();

    void saveDevice();

    String getIdentificationValue();
}
