/*
 * Picks, once per process, the kind of hardware the till runs on and answers hardware questions
 * through it. get inspects the build brand and manufacturer on its first call and caches the
 * chosen subclass. Callers then use it to start the payment-terminal detection and to find the
 * printer that drives a built-in cash drawer.
 */
package fr.zalritia.core.device;

import android.content.Context;
import android.os.Build;

import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBIngenicoPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiT2MiniPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiVPrinter;
import fr.zalritia.tpe.mypos.MyPosDevice;
import fr.zalritia.tpe.pax.PAXASerieDevice;
import fr.zalritia.tpe.pax.PAXHolder;

/**
 * Matériel sur lequel tourne la caisse (terminal Ingenico, caisse Sunmi ou appareil ordinaire) :
 * ses périphériques intégrés et leurs services.
 */
public abstract class DeviceModel {

    private static DeviceModel instance;

    /**
     * Synchronized so concurrent first calls cannot build two instances. Brand and manufacturer
     * are uppercased so the tests ignore case, and a Sunmi brand wins over an Ingenico
     * manufacturer.
     */
    public static synchronized DeviceModel get() {
        if (instance == null) {
            String brand = Build.BRAND == null ? "" : Build.BRAND.toUpperCase();
            String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toUpperCase();
            if (brand.equals("SUNMI")) {
                instance = new Sunmi();
            } else if (manufacturer.contains("INGENICO")) {
                instance = new Ingenico();
            } else {
                instance = new Generic();
            }
        }
        return instance;
    }

    /** Détection des terminaux de paiement intégrés (PAX, myPOS). */
    public void startServices(Context context) {
        // The PAX holder is initialised with the context before the PAX and myPOS checks run.
        PAXHolder.getINSTANCE().init(context);
        PAXASerieDevice.check();
        MyPosDevice.check();
    }

    /** Imprimante qui pilote le tiroir-caisse intégré (null sans tiroir intégré). */
    public LMBAbstractPrinter getPrinterForCashDrawer() {
        // Null by default; only Sunmi overrides it, so Generic and Ingenico keep null.
        return null;
    }

    public static class Generic extends DeviceModel {
    }

    /** Terminal Ingenico : imprimante intégrée jointe en Bluetooth. */
    public static class Ingenico extends DeviceModel {
        public LMBAbstractPrinter getPrinter() {
            // Looks up the Bluetooth device twice, and gives null when the lookup finds none.
            return LMBIngenicoPrinter.getIngenicoBluetoothDevice() == null ? null : new LMBIngenicoPrinter(LMBIngenicoPrinter.getIngenicoBluetoothDevice());
        }
    }

    /** Caisse Sunmi : imprimante intégrée, qui pilote aussi le tiroir. */
    public static class Sunmi extends DeviceModel {
        public LMBAbstractPrinter getPrinter() {
            // Any model name containing T2, whatever its case, gets the T2 Mini printer; every
            // other Sunmi gets the V printer.
            return Build.MODEL.toUpperCase().contains("T2") ? new LMBSunmiT2MiniPrinter() : new LMBSunmiVPrinter();
        }

        @Override
        public LMBAbstractPrinter getPrinterForCashDrawer() {
            return getPrinter();
        }
    }
}
