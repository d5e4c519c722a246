/*
 * Base for devices whose printer check defers to the PAXHolder singleton; the constructor only
 * passes the device type up to PaymentDeviceOutter.
 */
package fr.zalritia.tpe.pax;

import fr.zalritia.tpe.PaymentDeviceOutter;
import fr.zalritia.tpe.PaymentDeviceType;

/** Terminal PAX intégré : la caisse tourne sur le terminal et lui passe la main par intent. */
public abstract class PAXDevice extends PaymentDeviceOutter {

    protected PAXDevice(PaymentDeviceType type) {
        super(type);
    }

    @Override
    public boolean hasPrinter() {
        return PAXHolder.getINSTANCE().hasPAXPrinter();
    }
}
