/*
 * Represents a USB printer found through Android's UsbManager and hands its work to a lazily
 * created LMBAdvantechPrinterService, which also serves as its PrinterReader. AdvantechUtils scans
 * the attached USB devices and reports each match to a DeviceSearchListener before calling
 * onFinish. The printers it creates carry the Context and UsbDevice that the service is later
 * built from.
 */
package fr.zalritia.core.printer.printers;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;

import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBAdvantechPrinterService;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.util.Collection;
import java.util.HashMap;

public class LMBAdvantechPrinter extends LMBAbstractPrinter<LMBAdvantechPrinterService> {

    private static final int barcodeHeightStep = 25;
    private static final int barcodeWidthStep = 1;
    private static final String ADVANTECH_MANUFACTURER_NAME = "Microchip";
    private static final String PRINTER_TYPE_ADVANTECH = "Advantech";

    /**
     * Created on the first executeGetService call and reused afterwards, so each later call
     * returns the same service instance.
     */
    private LMBAdvantechPrinterService service = null;

    /**
     * Set only by the Context/UsbDevice constructor, and handed to the service when it is first
     * created.
     */
    private Context context = null;
    private UsbDevice usbDevice;


    public LMBAdvantechPrinter(PrinterModel printerModel) {
        // The model is switched to the USB connection type before the parent constructor receives
        // it.
        super(DEVICE_MARQUE.ADVANTECH, printerModel.setConnexionType(CONNEXION_TYPE.USB));
    }

    public LMBAdvantechPrinter(Context context, UsbDevice usbDevice) {
        // The USB product id, as text, is the third parent argument; address is then replaced by
        // getDeviceName() once the context and device fields are set.
        super(CONNEXION_TYPE.USB, DEVICE_MARQUE.ADVANTECH, String.valueOf(usbDevice.getProductId()));
        this.context = context;
        this.usbDevice = usbDevice;
        this.address = getDeviceName();
    }


    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    /**
     * Doit retourner le service relatif à cette imprimante
     */
    @Override
    public LMBAdvantechPrinterService executeGetService() {
        if (service == null) {
            service = new LMBAdvantechPrinterService(context, this);
        }
        return service;
    }

    /**
     * Doit retourner le type d'imprimante, tel qu'il sera affiché
     */
    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_ADVANTECH;
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }

    @Override
    public PrinterReader getPrinterReader() {
        // Reading goes through the service object, unlike LMBBluetoothPrinter and
        // LMBEmulatorPrinter, which return themselves as the reader.
        return getService();
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Advantech();
    }

    /**
     * Permet une auto-régulation de la création de barcode
     */
    @Override
    public int getBarcodeHeightStep() {
        return barcodeHeightStep;
    }

    /**
     * Permet une auto-régulation de la création de barcode
     */
    @Override
    public int getBarcodeWidthStep() {
        return barcodeWidthStep;
    }

    public static class AdvantechUtils extends AbstractPrinterUtils {


        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener) {
            UsbManager usbManager = (UsbManager) context
                    .getSystemService(Context.USB_SERVICE);
            // Without a USB system service no scan is possible, but onFinish is still called so
            // the listener is not left waiting.
            if (usbManager == null) {
                listener.onFinish();
                return;
            }

            HashMap<String, UsbDevice> map = usbManager
                    .getDeviceList();
            Collection<UsbDevice> listeUSB = map.values();

            for (UsbDevice device : listeUSB) {
                // getManufacturerName exists only from Lollipop; on older versions the
                // manufacturer cannot be checked and every attached USB device is reported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // A device with no readable manufacturer gives null here, so startsWith
                        // throws and the catch below skips that device.
                        String manufacturer = device.getManufacturerName();
                        // Only devices whose manufacturer name begins with
                        // ADVANTECH_MANUFACTURER_NAME are reported.
                        if (manufacturer.startsWith(ADVANTECH_MANUFACTURER_NAME)) {
                            listener.onDeviceFound(new LMBAdvantechPrinter(context, device));
                        }
                    } catch (NullPointerException e) {
                        // Fabricant inconnu : l'appareil est ignoré
                    }
                } else {
                    listener.onDeviceFound(new LMBAdvantechPrinter(context, device));
                }
            }
            // Reached once after the loop whether or not any device matched; with the early return
            // above, each search ends with exactly one onFinish.
            listener.onFinish();
        }

        @Override
        public void stopSearchDevices() {

        }

    }
}
