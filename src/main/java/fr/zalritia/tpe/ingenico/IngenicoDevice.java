/*
 * Connects an Ingenico terminal to the PaymentDevice framework by handing all work to an Ingenico
 * protocol object, IngenicoPCL. Stored JSON is read and written in two layers: the base fields
 * first, then the protocol's own fields. Initialisation, configuration and transactions each start
 * on their own thread, because the protocol blocks while it waits for the terminal. Results come
 * back through the device's TpeHandler, which posts UI updates to the main thread.
 */
package fr.zalritia.tpe.ingenico;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import org.json.JSONObject;

import java.util.List;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.utils.Utils;

/**
 * Terminal Ingenico relié par le service PCL (Bluetooth, USB ou réseau). Le dialogue bloque en
 * attendant le terminal : il tourne sur un fil à part.
 */
public class IngenicoDevice extends PaymentDevice {

    /**
     * This default lets a device that was never loaded from JSON still work; constructJSONObject
     * replaces it.
     */
    private Ingenico ingenico = new IngenicoPCL(this);

    public IngenicoDevice() {
        super(PaymentDeviceType.INGENICO);
    }

    @Override
    public void constructJSONObject(JSONObject json) {
        super.constructJSONObject(json);
        // The protocol object is rebuilt from the same JSON after the base class has read the
        // common fields.
        ingenico = new IngenicoPCL(this, json);
    }

    @Override
    public JSONObject toJSON() {
        // The base class builds the JSON object first; the protocol then adds its own fields to
        // it.
        return ingenico.toJSON(super.toJSON());
    }

    @Override
    protected void createConnection() {
        Connection c = ingenico.createConnection();
        if (c != null) {
            connection = c;
        } else {
            // If the protocol does not supply a connection, the base class's default connection is
            // used.
            super.createConnection();
        }
    }

    public List<UsbDevice> getUsbDevices() {
        return Utils.USBUtils.getPairedDevices();
    }

    @Override
    protected void startExecuteInitialisation(Activity activity, final String idCaisse) {
        // The call blocks until the terminal answers, so it runs off the calling thread; results
        // reach the screen through the handler's posts.
        Utils.ThreadUtils.createAndStart(IngenicoDevice.class, "initialisation", () -> ingenico.startInitialisation(getHandler(), idCaisse));
    }

    @Override
    protected void startExecuteConfiguration(Activity activity, final String idCaisse) {
        Utils.ThreadUtils.createAndStart(IngenicoDevice.class, "configuration", () -> ingenico.startConfiguration(getHandler(), idCaisse));
    }

    @Override
    protected void startExecuteTransaction(Activity activity, final PayCodes.PaymentOperation operation, final long montant, final Currency currency,
                                           final String code, final String data, final Extra... extras) {
        Utils.ThreadUtils.createAndStart(IngenicoDevice.class, "transaction", () -> ingenico.startExecute(getHandler(), operation, montant, currency, code, data, extras));
    }

    @Override
    public void onDeleted() {
        super.onDeleted();
        // The base class cleans up first, then the protocol releases its own resources.
        ingenico.onDeleted();
    }
}
