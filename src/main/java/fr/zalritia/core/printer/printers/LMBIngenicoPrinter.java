/*
 * Represents the printer built into an Ingenico terminal, reached over Bluetooth at a fixed MAC
 * address. Discovery does not scan; it asks the current DeviceModel for its printer. Text lines
 * are written as UTF-16LE to the inherited output stream, and barcodes are drawn as CODE_128
 * bitmaps and sent through printBitmap. The printer is its own PrinterReader.
 */
package fr.zalritia.core.printer.printers;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.JsonWrapperReader;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.bitmap.BarcodeUtils;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.printer.wrappers.JsonWrapper;
import fr.zalritia.core.utils.StringsUtils;
import fr.zalritia.tpe.ingenico_es.IngenicoApiPayment;

import java.io.IOException;
import java.util.List;

public class LMBIngenicoPrinter extends LMBBluetoothPrinter {

    /**
     * Fixed address of the built-in printer, used by getIngenicoBluetoothDevice both to create the
     * device and to pick it from the paired list.
     */
    protected static final String Innerprinter_Address = "00:01:02:03:0A:0B";

    public static class IngenicoPrinterUtils extends AbstractPrinterUtils {

        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener deviceSearch) {
            // Only Ingenico devices return a printer. On other devices onDeviceFound is not
            // called, but onFinish is always called.
            if (DeviceModel.get() instanceof DeviceModel.Ingenico) {
                DeviceModel.Ingenico ingenico = (DeviceModel.Ingenico) DeviceModel.get();
                LMBAbstractPrinter printer = ingenico.getPrinter();
                // A terminal whose DeviceModel has no printer reports nothing, but onFinish is
                // still called.
                if (printer != null)
                    deviceSearch.onDeviceFound(printer);
            }
            deviceSearch.onFinish();
        }

        @Override
        public void stopSearchDevices() {
            //noop
        }
    }

    public LMBIngenicoPrinter(BluetoothDevice device) {
        super(DEVICE_MARQUE.INGENICO, device);
    }

    public LMBIngenicoPrinter(PrinterModel model) {
        // The device may be null if the fixed address is neither created nor found among the
        // paired devices.
        super(DEVICE_MARQUE.INGENICO, model, getIngenicoBluetoothDevice());
    }

    /**
     * First builds the device straight from the fixed MAC. If that returns null or throws, the
     * paired devices are searched for the same address, and null is returned when none matches.
     */
    public static BluetoothDevice getIngenicoBluetoothDevice() {
        try {
            BluetoothDevice device = BluetoothUtils.createWithMacAddress(LMBIngenicoPrinter.Innerprinter_Address);
            if (device != null) {
                Log_Dev.printers.i(LMBIngenicoPrinter.class, "getIngenicoBluetoothDevice", "Create device: OK");
                return device;
            } else
                Log_Dev.printers.i(LMBIngenicoPrinter.class, "getIngenicoBluetoothDevice", "Create device: FAILURE");
        } catch (Exception e) {
            CrashlyticsUtils.recordException(e);
            e.printStackTrace();
        }
        List<BluetoothDevice> pairedDevices = BluetoothUtils.getPairedDevices();
        Log_Dev.printers.i(LMBIngenicoPrinter.class, "getIngenicoBluetoothDevice", pairedDevices.size() + " devices :");
        for (BluetoothDevice device : pairedDevices) {
            Log_Dev.printers.i(LMBIngenicoPrinter.class, "getIngenicoBluetoothDevice", "- " + device.getAddress());
            if (device.getAddress().equals(LMBIngenicoPrinter.Innerprinter_Address)) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void printLine(String line, JsonWrapperReader.TextAlign textAlign, List<JsonWrapper.TextStyle> styles) {
        Log_Dev.printers.i(LMBIngenicoPrinter.class, "printLine", line);
        String dataToPrint = line;
        // When symbols cannot be shown, the euro sign becomes "E" and accents are removed, so
        // "Café 5€" prints as "Cafe 5E".
        if (!displayParams.isSymbolDisplayable())
            dataToPrint = StringsUtils.removeAccents(dataToPrint.replaceAll("€", "E"));
        try {
            // The text and the newline are sent as UTF-16LE. IO errors
            // are only printed, and the line is dropped.
            outputStream.write(dataToPrint.getBytes("UTF-16LE"));
            outputStream.write("\n".getBytes("UTF-16LE"));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void addBarcode(String data) {

        // Both sizes come from the display params; this printer reports step 0 for each.
        int barcodeWidth = displayParams.getBarcodeWidth();
        int barcodeHeight = displayParams.getBarcodeHeight();

        // Phone-version terminals use the advanced generator. Both generators take height before
        // width.
        Bitmap barCodeBitmap = IngenicoApiPayment.isVersionPhone() ?
                BarcodeUtils.createBarCodeAdvanced(data, BarcodeFormat.CODE_128, barcodeHeight, barcodeWidth) :
                BarcodeUtils.createBarCode(data, BarcodeFormat.CODE_128, barcodeHeight, barcodeWidth);

        printBitmap(barCodeBitmap);
    }

    @Override
    public PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Ingenico();
    }

    @Override
    public int getBarcodeHeightStep() {
        return 0;
    }

    @Override
    public int getBarcodeWidthStep() {
        return 0;
    }

    @Override
    public String getDisplayableTypeName() {
        return "AECR C9";
    }

    @Override
    public PrinterReader getPrinterReader() {
        // Returns itself rather than a separate service, unlike the Epson printer.
        return this;
    }
}
