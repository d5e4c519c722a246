/*
 * Wraps the raw text of a device identifier; its type is kept apart, as the
 * DeviceIdentificationType that Device stores.
 */
package fr.zalritia.core.device;

/** Identifiant physique d'un périphérique (QR code collé dessus, adresse...). */
public class DeviceIdentification {

    public enum DeviceIdentificationType {
        QR_CODE, NFC, BARCODE, UNKNOWN
    }

    private final String value;

    public DeviceIdentification(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Returns the raw value, possibly null; Device stores this text as the identification.
        return value;
    }
}
