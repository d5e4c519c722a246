/*
 * Contract for devices that carry a quick identification. The setters store an identification and
 * its type, and the getters return it as text, as its raw value and as its type.
 */
package fr.zalritia.core.printer;

import fr.zalritia.core.device.DeviceIdentification;

/**
 * Objet (imprimante, tiroir, pôle de périphériques) reconnaissable par une identification rapide
 * (QR code, badge...).
 */
public interface WithIdentification {

    void setIdentification(DeviceIdentification identification);

    void setIdentificationType(DeviceIdentification.DeviceIdentificationType type);

    String getIdentification();

    String getIdentificationValue();

    DeviceIdentification.DeviceIdentificationType getIdentificationType();
}
