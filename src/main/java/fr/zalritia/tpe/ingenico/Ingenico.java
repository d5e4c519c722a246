/*
 * Base class for the Ingenico protocol objects that IngenicoDevice delegates to. Each subclass
 * handles initialisation, configuration, transactions, its own JSON fields, its connection and
 * clean-up when the device is deleted. All of them report through the TpeHandler they are given
 * and share the PCL tools held by IngenicoC3. The log helpers tag every line with the name of the
 * owning device.
 */
package fr.zalritia.tpe.ingenico;

import android.hardware.usb.UsbDevice;

import com.alnolix.pclutilities.PclUtilities;

import org.json.JSONObject;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.TpeHandler;
import fr.zalritia.tpe.utils.logging.Log_Dev;

/** Protocole de dialogue d'un terminal Ingenico (PCL), utilisé par IngenicoDevice. */
public abstract class Ingenico {

    /**
     * The device that owns this protocol object; it is used for log tags and passed to subclasses.
     */
    protected final IngenicoDevice device;
    protected UsbDevice usbDevice;
    protected String companionName;

    protected Ingenico(IngenicoDevice device) {
        this.device = device;
    }

    public abstract String getType();

    public abstract void startInitialisation(TpeHandler handler, String options);

    public abstract JSONObject toJSON(JSONObject json);

    public abstract void onDeleted();

    public abstract Connection createConnection();

    public abstract void startConfiguration(TpeHandler handler, String code);

    public abstract void startExecute(TpeHandler handler, PayCodes.PaymentOperation paymentOperation, long montantC3, Currency currency,
                                      String invoice, String type, PaymentDevice.Extra... extras);

    public static PclUtilities getPclUtils() {
        // All protocol objects get the same single instance, created lazily by IngenicoC3.
        return IngenicoC3.getPclUtils();
    }

    protected void log(String msg) {
        log(device, msg, "");
    }

    protected void log(String msg, Object data) {
        log(device, msg, data);
    }

    protected static void log(IngenicoDevice device, String msg, Object data) {
        // The tag is the device name, or empty for no device. A null or empty data value is left
        // out, so log("Connexion", "BT") gives "Connexion : BT".
        Log_Dev.i(Ingenico.class, device == null ? "" : device.getName(), msg + (data == null || "".equals(data) ? "" : " : " + data));
    }
}
