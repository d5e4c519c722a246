/*
 * Lists every known terminal family, each with a display label, the PaymentDevice class that runs
 * it, and a built-in flag. Availability lives on the enum constant and can be changed at run time
 * with setBuiltIn, so it is shared by the whole process. RCTpe uses fromName and newInstance to
 * turn stored JSON back into device objects.
 */
package fr.zalritia.tpe;

import fr.zalritia.tpe.garnoTec.NexoGarnoTec;
import fr.zalritia.tpe.garvimex.GarviMexDevice;
import fr.zalritia.tpe.ingenico.IngenicoDevice;
import fr.zalritia.tpe.ingenico_es.IngenicoApiPayment;
import fr.zalritia.tpe.nepting.NeptingDevice;
import fr.zalritia.tpe.pax.PAXASerieDevice;
import fr.zalritia.tpe.mypos.MyPosDevice;
import fr.zalritia.tpe.virtual.VirtualDevice;

/**
 * Familles de terminaux connues. Les terminaux intégrés (PAX, myPOS) ne sont proposés que si
 * leur détection (setBuiltIn) les a déclarés présents.
 */
public enum PaymentDeviceType {
    VIRTUAL("Terminal virtuel", VirtualDevice.class, false),
    NEPTING("Nepting", NeptingDevice.class, false),
    INGENICO("Ingenico", IngenicoDevice.class, false),
    PAX("PAX Nexo", NexoGarnoTec.class, false),
    /**
     * Built-in families start out unavailable, because the constructor sets available to !builtIn;
     * only a later setBuiltIn(…, true) makes them selectable.
     */
    PAXASerie("PAX série A", PAXASerieDevice.class, true),
    MY_POS("myPOS", MyPosDevice.class, true),
    INGENICO_ES("Ingenico (Espagne)", IngenicoApiPayment.class, false),
    GARVIMEX("GarviMex cashless", GarviMexDevice.class, false);

    private final String label;
    private final Class<? extends PaymentDevice> deviceClass;
    /**
     * These two fields are not final, so a change made through setBuiltIn is seen everywhere this
     * constant is used.
     */
    private boolean builtIn;
    private boolean available;

    PaymentDeviceType(String label, Class<? extends PaymentDevice> deviceClass, boolean builtIn) {
        this.label = label;
        this.deviceClass = deviceClass;
        this.builtIn = builtIn;
        this.available = !builtIn;
    }

    public String getLabel() {
        return label;
    }

    public void setBuiltIn(boolean builtIn, boolean available) {
        this.builtIn = builtIn;
        this.available = available;
    }

    public boolean isBuiltIn() {
        return builtIn;
    }

    public boolean isAvailable() {
        // A family also counts as unavailable when it has no device class, whatever the flag says.
        return available && deviceClass != null;
    }

    public PaymentDevice newInstance() {
        if (deviceClass == null) {
            return null;
        }
        try {
            // Reflection needs a public no-argument constructor; any failure, whether it is
            // missing or it throws, gives null instead of an exception.
            return deviceClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static PaymentDeviceType fromName(String name) {
        for (PaymentDeviceType t : values()) {
            // This matches the constant name, not the label, ignoring case: "paxaserie" gives
            // PAXASerie, but "PAX Nexo" gives null. A null name never matches, so the method
            // returns null.
            if (t.name().equalsIgnoreCase(name)) return t;
        }
        return null;
    }
}
