/*
 * Sends the ESC/POS stream built by LMBBasicPrinter to a Bluetooth printer through
 * LMBBluetoothPrinterService, and acts as its own PrinterReader. Each constructor ends with
 * mDevice holding either the device it was given or the paired device looked up by address. Text
 * lines lose their accents when the display parameters say symbols cannot be shown.
 */
package fr.zalritia.core.printer.printers;

import android.bluetooth.BluetoothDevice;

import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBBluetoothPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;

import java.util.List;

/**
 * Description : Parent pour imprimante utilisant le Bluetooth comme mode de comunication
 */
public class LMBBluetoothPrinter extends LMBBasicPrinter {

    private static final String PRINTER_TYPE_BLUETOOTH = "Bluetooth";

    /**
     * Null when no paired device matched the address at construction time.
     */
    private BluetoothDevice mDevice = null;


    public LMBBluetoothPrinter(BluetoothDevice btDevice) {
        // The delegated constructor looks up a paired device by address; the given device then
        // replaces that lookup result.
        this(btDevice.getName(), btDevice.getAddress());
        this.mDevice = btDevice;
        this.address =  btDevice.getAddress();
    }

    public LMBBluetoothPrinter(String displayableName, String address) {
        // The display name goes in the parent's address argument, and this.address is set from the
        // address argument right after.
        super(CONNEXION_TYPE.BT, displayableName);
        this.address = address;
        mDevice = BluetoothUtils.getPairedDeviceByAddress(address);
    }

    public LMBBluetoothPrinter(DEVICE_MARQUE deviceMarque, BluetoothDevice btDevice) {
        this(deviceMarque, btDevice.getName(), btDevice.getAddress());
        this.address = btDevice.getAddress();
        this.mDevice = btDevice;
    }

    public LMBBluetoothPrinter(DEVICE_MARQUE deviceMarque, String displayableName, String address) {
        super(CONNEXION_TYPE.BT, deviceMarque, displayableName);
        this.address = address;
        mDevice = BluetoothUtils.getPairedDeviceByAddress(address);
    }

    public LMBBluetoothPrinter(PrinterModel printerModel) {
        super(printerModel);
        // The lookup uses the address as left by the parent constructor from the model.
        mDevice = BluetoothUtils.getPairedDeviceByAddress(address);
    }

    public LMBBluetoothPrinter(DEVICE_MARQUE deviceMarque, PrinterModel printerModel) {
        super(deviceMarque, printerModel);
        mDevice = BluetoothUtils.getPairedDeviceByAddress(address);
    }

    public LMBBluetoothPrinter(DEVICE_MARQUE deviceMarque, PrinterModel printerModel, BluetoothDevice device) {
        super(deviceMarque, printerModel);
        // Uses the given device as is, with no paired-device lookup.
        mDevice = device;
    }

    @Override
    public LMBPrinterService executeGetService() {
        // The service is obtained from LMBBluetoothPrinterService for this printer rather than
        // kept in a field here.
        return LMBBluetoothPrinterService.getService(this);
    }

    public BluetoothDevice getBTDevice() {
        return mDevice;
    }

    @Override
    public void printLine(String content, JsonWrapperReader.TextAlign textAlign, List<JsonWrapper.TextStyle> styles) {
        String fContent = content;
        // When symbols are not displayable, accents are stripped before the text reaches the
        // parent's byte encoding.
        if (!displayParams.isSymbolDisplayable()) {
            fContent = StringsUtils.removeAccents(content);
        }
        super.printLine(fContent, textAlign, styles);
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_BLUETOOTH;
    }

    @Override
    public PrinterReader getPrinterReader() {
        return this;
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }
}
