/*
 * Common base for Sunmi printers: it fixes the brand, derives the connection type from a Sunmi
 * model, and looks up the internal Bluetooth printer. Its utils report the printer that the
 * current Sunmi device model provides. Subclasses choose the model and complete the printer.
 */
package fr.zalritia.core.printer.printers;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import fr.zalritia.core.CrashlyticsUtils;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.device.DeviceModel;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.util.List;

public abstract class LMBSunmiPrinter extends LMBAbstractPrinter{

    /**
     * Each model carries the connection type the constructors hand to the base class: USB for V1
     * and Bluetooth for the others.
     */
    public enum SUNMI_MODELS {
        V1(CONNEXION_TYPE.USB),
        T(CONNEXION_TYPE.BT),
        T2(CONNEXION_TYPE.BT),
        T2Mini(CONNEXION_TYPE.BT);

        CONNEXION_TYPE type;

        SUNMI_MODELS(CONNEXION_TYPE type) {
            this.type = type;
        }
    }

    /**
     * Looked up by getSunmiBluetoothDevice, both when building the device directly and when
     * scanning paired devices.
     */
    protected static final String Innerprinter_Address = "00:11:22:33:44:55";

    public LMBSunmiPrinter(SUNMI_MODELS model, String name) {
        super(model.type, DEVICE_MARQUE.SUNMI, name);
        // The address is taken from getDeviceName rather than from a hardware address.
        this.address = getDeviceName();
    }

    public LMBSunmiPrinter(SUNMI_MODELS model, PrinterModel printerModel) {
        // The model's connection type is applied through setConnexionType, whose result is what
        // the base constructor receives.
        super(DEVICE_MARQUE.SUNMI, printerModel.setConnexionType(model.type));
    }

    public void setDisplayerActive(boolean active) {
        afficheur = active;
    }

    @Override
    public String getDisplayableTypeName() {
        return "Sunmi";
    }

    /**
     * First tries to build a device straight from the fixed address. If that yields null or
     * throws, with the exception recorded, it scans the paired devices for the same address and
     * returns null when none matches.
     */
    public static BluetoothDevice getSunmiBluetoothDevice(){
        //Il marche meme si cette ligne passe pas tant que tu as fait appaired dans les paramètres.
        try {
            BluetoothDevice pSunmiDevice = BluetoothUtils.createWithMacAddress(Innerprinter_Address);
            if(pSunmiDevice!=null){
                Log_Dev.printers.i(LMBSunmiPrinter.class, "getSunmiBluetoothDevice", "Create device: OK");
                return pSunmiDevice;
            }
            else{
                Log_Dev.printers.i(LMBSunmiPrinter.class, "getSunmiBluetoothDevice", "Create device: FAILURE");
            }
        } catch (Exception e) {
            CrashlyticsUtils.recordException(e);
            e.printStackTrace();
        }
        List<BluetoothDevice> pairedDevices = BluetoothUtils.getPairedDevices();
        Log_Dev.printers.i(LMBSunmiPrinter.class, "getSunmiBluetoothDevice", pairedDevices.size()+" devices :");
        for(BluetoothDevice device : pairedDevices){
            Log_Dev.printers.i(LMBSunmiPrinter.class, "getSunmiBluetoothDevice", "- "+device.getAddress());
            if(device.getAddress().equals(Innerprinter_Address)){
                return device;
            }
        }
        return null;
    }

    public static class SunmiPrinterUtils extends AbstractPrinterUtils{

        @Override
        public void stopSearchDevices() {
        }

        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener deviceSearchListener) {
            // Non-Sunmi hardware finds nothing; onFinish is called on both branches.
            if(!(DeviceModel.get() instanceof DeviceModel.Sunmi)) {
                Log_Dev.printers.i(getClass(), "is not Sunmi");
            }
            else{
                // Only the printer supplied by the Sunmi device model is reported, and a null one
                // is skipped.
                LMBAbstractPrinter printer = ((DeviceModel.Sunmi) DeviceModel.get()).getPrinter();
                if(printer!=null) {
                    deviceSearchListener.onDeviceFound(printer);
                }
            }
            deviceSearchListener.onFinish();

        }
    }
}
