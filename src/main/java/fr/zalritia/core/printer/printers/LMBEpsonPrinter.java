/*
 * Represents an Epson receipt printer and finds Epson printers over the network, USB and paired
 * Bluetooth. A search runs as a background task held in one static field. searchDevices starts a
 * new task, and stopSearchDevices cancels it and stops the Epson Finder. The task collects every
 * device whose name contains "tm", hands them to the listener in onPostExecute, then calls
 * onFinish. Each printer gets a model id from its model name through EpsonModels, which drives its
 * display name, its hybrid flag and its default display params. EpsonSDKParams holds the name used
 * to print, built from JSON or written back to it.
 */
package fr.zalritia.core.printer.printers;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.epson.epsonio.DeviceInfo;
import com.epson.epsonio.EpsonIoException;
import com.epson.epsonio.Finder;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.LMBLog;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.bluetooth.BluetoothUtils;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.displayer.LMBDisplayer;
import fr.zalritia.core.printer.displayer.LMBEpsonDisplayer;
import fr.zalritia.core.printer.displayer.WithDisplayer;
import fr.zalritia.core.printer.printerServices.epson.LMBEpsonPrinterService;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.task.RCAsyncTask;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBEpsonPrinter extends LMBAbstractPrinter<LMBEpsonPrinterService> implements WithDisplayer {

    /**
     * Created on the first executeGetService call and reused; whether it is the USB variant is
     * fixed at that moment.
     */
    private LMBEpsonPrinterService service;

    /**
     * Static, so there is one search slot for all instances; searchDevices overwrites it without
     * cancelling, which is why EpsonPrinterUtils calls stopSearchDevices first.
     */
    private static SearchEpsonDeviceTask searchEpsonDeviceTask;
    private int modelId;
    private LMBEpsonDisplayer displayer;

    private static final String PRINTER_TYPE_EPSON = "Epson";

    public LMBEpsonPrinter(CONNEXION_TYPE typeConnexion, String name, String adresse, String nameForPrint) {
        super(typeConnexion, DEVICE_MARQUE.EPSON, name);
        super.address = adresse;
        // A null or unrecognised model name maps to id 1 (TM_M30), see EpsonModels.getIdFor.
        this.modelId = EpsonModels.getIdFor(model);
        sdkParams = new EpsonSDKParams(nameForPrint);
        // Only TM_H6000 is flagged hybrid in EpsonModels, so only that model gets cheque reading
        // and printing switched on here.
        if(isHybridModel()){
            setLectureCheque(true);
            setImpressionCheque(true);
        }
    }

    public LMBEpsonPrinter(PrinterModel model) {
        super(DEVICE_MARQUE.EPSON, model);
        this.modelId = EpsonModels.getIdFor(this.model);
    }

    @Override
    public SDKParams init(JSONObject params){
        return new EpsonSDKParams(params);
    }

    public String getNameForPrint() {
        // For Bluetooth, or when no name was stored, the address is used instead; the USB prefix
        // is stripped in both cases.
        if(StringUtils.isBlank(((EpsonSDKParams) sdkParams).nameForPrint) || getTypeConnexion() == CONNEXION_TYPE.BT)
            return getAddress().replace(CONNEXION_TYPE.USB.prefix, "");
        return ((EpsonSDKParams) sdkParams).nameForPrint.replace(CONNEXION_TYPE.USB.prefix, "");
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Epson(getModelId());
    }

    /**
     * Unlike getNameForPrint, this keeps the USB prefix. For a USB printer whose stored name lacks
     * it, the prefix is written back into sdkParams, so toJSON later saves the prefixed form;
     * getNameForPrint still strips it.
     */
    public String getNameForPrintCheque() {
        if(StringUtils.isBlank(((EpsonSDKParams) sdkParams).nameForPrint) || getTypeConnexion() == CONNEXION_TYPE.BT)
            return getAddress();
        else if(getTypeConnexion() == CONNEXION_TYPE.USB && !((EpsonSDKParams) sdkParams).nameForPrint.contains(CONNEXION_TYPE.USB.prefix)){
            ((EpsonSDKParams) sdkParams).nameForPrint = CONNEXION_TYPE.USB.prefix+((EpsonSDKParams) sdkParams).nameForPrint;
        }
        return ((EpsonSDKParams) sdkParams).nameForPrint;
    }

    public String getTarget() {
        // The target is the connection type's prefix followed by the address.
        return getTypeConnexion().prefix + getAddress();
    }

    public int getModelId() {
        return modelId;
    }

    @Override
    public String getModelName() {
        return EpsonModels.getModelName(getModelId());
    }

    public boolean isHybridModel(){
        return EpsonModels.isHybrid(getModelId());
    }

    @Override
    public boolean hasFonctionnaliteCheque() {
        return false;
    }

    @Override
    public LMBDisplayer getDisplayer() {
        // Created lazily, one displayer per printer instance.
        if(displayer == null)
            displayer = new LMBEpsonDisplayer(this);
        return displayer;
    }

    public void majNameForPrint(String nameForPrint) {
        ((EpsonSDKParams) sdkParams).nameForPrint = nameForPrint;
    }

    @Override
    public LMBEpsonPrinterService executeGetService() {
        if(service == null)
            service = isUSB() ? new LMBEpsonPrinterService.USBService(this) :  new LMBEpsonPrinterService(this);
        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        // The Epson service acts as the reader, so reading goes through the same lazily created
        // service.
        return getService();
    }

    public static class EpsonPrinterUtils extends AbstractPrinterUtils {

        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener deviceSearch) {
            try {
                // Stopping first cancels any earlier task and stops the Finder before a new search
                // begins. If the native Epson library cannot be linked, the error is logged and no
                // search starts.
                LMBEpsonPrinter.stopSearchDevices();
                LMBEpsonPrinter.searchDevices(context, deviceSearch);
            } catch (UnsatisfiedLinkError error) {
                LMBLog.e(LMBEpsonPrinter.class.getSimpleName(), error.getMessage());
                error.printStackTrace();
            }
        }

        @Override
        public void stopSearchDevices() {
            LMBEpsonPrinter.stopSearchDevices();
        }
    }

    public static void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener deviceSearch) {
        // Replaces the static task without cancelling the old one; callers should call
        // stopSearchDevices first.
        searchEpsonDeviceTask = new SearchEpsonDeviceTask(context, deviceSearch);
        searchEpsonDeviceTask.executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
    }

    public static void stopSearchDevices() {
        // cancel() clears the task's listener, so a task that is still running adds no more
        // printers and sends no callbacks.
        if (searchEpsonDeviceTask != null) {
            searchEpsonDeviceTask.cancel();
            searchEpsonDeviceTask = null;
        }
        // The Finder is never touched on an emulator, and any exception or linkage error from
        // Finder.stop is swallowed.
        if(!AndroidUtils.isEmulator()){
            try {
                Finder.stop();
            }catch (Exception | NoClassDefFoundError | UnsatisfiedLinkError error){

            }
        }
    }

    public static class SearchEpsonDeviceTask extends RCAsyncTask {

        /**
         * Filled in order: network, then USB, then Bluetooth. onPostExecute delivers this field,
         * not the value returned by doInBackground.
         */
        private List<LMBAbstractPrinter> printers;
        /**
         * Held weakly so the task does not keep the Context alive; if it has been collected,
         * Finder.start receives null.
         */
        private WeakReference<Context> contextWeakReference;
        private LMBPrinterUtils.DeviceSearchListener deviceSearch;

        public SearchEpsonDeviceTask(Context context, LMBPrinterUtils.DeviceSearchListener deviceSearch) {
            super("Recherche device Epson");
            this.printers = new ArrayList<>();
            this.contextWeakReference = new WeakReference<>(context);
            this.deviceSearch = deviceSearch;
        }

        @Override
        protected void onPreExecute() {
            if (deviceSearch != null)
                deviceSearch.onPreExecute();
        }

        @Override
        protected List<LMBAbstractPrinter> doInBackground(Object[] objects) {
            // On an emulator nothing is searched, but onPostExecute still runs with the empty list
            // and calls onFinish.
            if(AndroidUtils.isEmulator()){
                return null;
            }
            Log_Dev.printers.i(SearchEpsonDeviceTask.class, "doInBackground", "");
            try {
                // If starting the Finder throws, the network check is skipped and the error is
                // only logged; the USB and Bluetooth searches still run.
                Finder.start(contextWeakReference.get(), 0x101, "255.255.255.255");
                checkDevice(CONNEXION_TYPE.NETWORK);
            } catch (Exception e) {
                Log_Dev.printers.i(SearchEpsonDeviceTask.class, "doInBackground", e.getMessage());
            }
            try {
                checkDevice(CONNEXION_TYPE.USB);
            } catch (Exception e) {
                Log_Dev.printers.i(SearchEpsonDeviceTask.class, "doInBackground.startUSB", "SupportUsb.exception : " + e.getMessage());
                // A USB failure is wrapped with status 255 so that logError reports it as an
                // unspecified error.
                EpsonIoException epsonIoException = new EpsonIoException(null, e);
                epsonIoException.setStatus(255);
                logError(epsonIoException);
            }
            if (Utils.BluetoothUtils.isEnabled()) {
                List<BluetoothDevice> bluetoothPrinters = BluetoothUtils.getPairedDevices();
                for (BluetoothDevice device : bluetoothPrinters) {
                    // Bluetooth devices need a non-null name containing "tm" in any case. The MAC
                    // address serves as both address and print name, and the null-listener check
                    // used for USB and network is not applied here.
                    if (device.getName() != null ) {
                        if(device.getName().toLowerCase().contains("tm"))
                            printers.add(new LMBEpsonPrinter(CONNEXION_TYPE.BT, device.getName(), device.getAddress(), device.getAddress()));
                    }
                }
            }
            return printers;
        }

        private void checkDevice(CONNEXION_TYPE connexionType) {
            // Notes are built up into one multi-line string and logged once at the end.
            String logStr = connexionType.name() + " : start\n\r";
            if (connexionType == CONNEXION_TYPE.USB) {
                List<UsbDevice> usbDeviceSet = Utils.USBUtils.getPairedDevices();
                if(usbDeviceSet == null || usbDeviceSet.size() == 0){
                    logStr += connexionType.name() + " : devices empty\n\r";
                }else {
                    for (UsbDevice device : usbDeviceSet) {
                        String deviceProductName = device.getProductName();
                        // Matching is case-insensitive: for example "TM-T20" lowercases to
                        // "tm-t20" and is accepted.
                        if(deviceProductName != null && deviceProductName.toLowerCase().contains("tm")) {
                            // After cancel() the listener is null, so matches are logged but no
                            // longer added.
                            if (deviceSearch != null) {
                                String deviceSerialNumber = device.getSerialNumber();
                                String deviceName = device.getDeviceName();
                                logStr += connexionType.name() + " : printer found : '" + deviceProductName + "' " + deviceSerialNumber + "\n\r";
                                // A USB printer uses its serial number as address and its USB
                                // device name as print name.
                                printers.add(new LMBEpsonPrinter(connexionType, deviceProductName, deviceSerialNumber, deviceName));
                            }
                        }else
                            logStr += connexionType.name() + " : device '" + deviceProductName + "' is not 'tm'\n\r";
                    }
                }
            }
            else{
                // up to 5 attempts, stopping at the first non-empty result
                for (int count = 0; count < 5; count++) {
                    try {
                        logStr += "__________________________\n\r";
                        logStr += connexionType.name() + " : essai "+(count+1)+"\n\r";
                        DeviceInfo[] list = Finder.getDeviceInfoList(-2);
                        if (list != null && list.length != 0) {
                            for (DeviceInfo deviceInfo : list) {
                                String deviceProductName = deviceInfo.getPrinterName() != null ? deviceInfo.getPrinterName() : "";
                                if(deviceProductName.toLowerCase().contains("tm")) {
                                    if (deviceSearch != null) {
                                        String deviceAddressOrName = deviceInfo.getPrinterName();
                                        // Network printers are addressed by IP and others by MAC;
                                        // the MAC is always the print name.
                                        String deviceAddress = connexionType == CONNEXION_TYPE.NETWORK ? deviceInfo.getIpAddress() : deviceInfo.getMacAddress();
                                        String deviceName = deviceInfo.getMacAddress();
                                        logStr += connexionType.name() + " : printer found : '" + deviceAddressOrName + "' " + deviceAddress + "\n\r";
                                        printers.add(new LMBEpsonPrinter(connexionType, deviceAddressOrName, deviceAddress, deviceName));
                                    }
                                }else
                                    logStr += connexionType.name() + " : device '" + deviceProductName + "' is not 'tm'\n\r";
                            }
                            // Stops after the first non-empty list, even if none of its devices
                            // matched "tm".
                            break;
                        } else {
                            logStr += connexionType.name() + " : devices empty\n\r";
                        }
                    } catch (EpsonIoException e) {
                        logError(e);
                    }
                    // Runs after every empty or failed attempt, so five empty attempts take at
                    // least 5 × 1500 = 7500 ms.
                    Utils.sleep(1500);
                }
            }
            logStr += connexionType.name() + " : end";
            Log_Dev.printers.i(SearchEpsonDeviceTask.class, "checkDevice", logStr);
        }

        @Override
        protected void onPostExecute(Object o) {
            // Delivers each collected printer, then onFinish; both are skipped once cancel() has
            // cleared the listener.
            Log_Dev.printers.i(SearchEpsonDeviceTask.class, "onPostExecute", printers != null ? String.valueOf(printers.size()) : "0");
            if (printers != null) {
                for (LMBAbstractPrinter device : printers) {
                    if (deviceSearch != null)
                        deviceSearch.onDeviceFound(device);
                }
            }
            if (deviceSearch != null)
                deviceSearch.onFinish();
        }

        public void cancel() {
            // Clearing the listener before cancelling keeps checkDevice and onPostExecute from
            // adding printers or calling back.
            deviceSearch = null;
            super.cancel(true);
        }
    }

    /**
     * Turns Epson status codes into log messages; statuses other than 1, 5, 6, 7 and 255 are not
     * logged.
     */
    private static void logError(EpsonIoException e){
        if (e.getStatus() == 6) {
            LMBLog.exception(LMBEpsonPrinter.class.getSimpleName(), "SEARCH ALREADY IN PROGRESS", e);
        } else if (e.getStatus() == 7) {
            LMBLog.exception(LMBEpsonPrinter.class.getSimpleName(), "COULD NOT EXECUTE PROCESS", e);
        } else if (e.getStatus() == 1) {
            LMBLog.exception(LMBEpsonPrinter.class.getSimpleName(), "INVALID PARAMETER PASSED", e);
        } else if (e.getStatus() == 5) {
            LMBLog.exception(LMBEpsonPrinter.class.getSimpleName(), "COULD NOT ALLOCATE MEMORY", e);
        } else if (e.getStatus() == 255) {
            LMBLog.exception(LMBEpsonPrinter.class.getSimpleName(), "UNSPECIFIED ERROR", e);
        }
    }

    @Override
    public int getBarcodeHeightStep() {
        return 25;
    }

    @Override
    public int getBarcodeWidthStep() {
        return 1;
    }

    @Override
    public String getDisplayableTypeName() {
        return PRINTER_TYPE_EPSON;
    }

    /**
     * modelId is the ordinal. Inserting or reordering constants therefore changes the id that each
     * name maps to, and the defaults of getIdFor and getModelName only agree with TM_M30 while it
     * stays second.
     */
    public enum EpsonModels {

        TM_M10("TM-m10"),
        TM_M30("TM-m30"),
        TM_P20("TM-P20"),
        TM_P60("TM-P60"),
        TM_P60II("TM-P60II"),
        TM_P80("TM-P80"),
        TM_T20("TM-T20"),
        TM_T60("TM-T60"),
        TM_T70("TM-T70"),
        TM_T81("TM-T81"),
        TM_T82("TM-T82"),
        TM_T83("TM-T83"),
        TM_T88("TM-T88", "V", false),
        TM_T90("TM-T90"),
        TM_T90KP("TM-T90KP"),
        TM_U220("TM-U220"),
        TM_U330("TM-U330"),
        TM_L90("TM-L90"),
        TM_H6000("TM-H6000", "V", true),
        TM_T83III("TM-T83III"),
        TM_T100("TM-T100");

        private String modelName;
        private String suffix;
        public int modelId;
        private boolean isHybrid;

        EpsonModels(String modelName) {
            this(modelName, false);
        }

        EpsonModels(String modelName, boolean isHybrid) {
            this(modelName, "", isHybrid);
        }

        EpsonModels(String modelName, String suffix, boolean isHybrid) {
            this.modelName = modelName;
            this.suffix = suffix;
            this.modelId = ordinal();
            this.isHybrid = isHybrid;
        }

        /**
         * Matches when the given name contains the enum name, with '-' turned into '_' and case
         * ignored. The longest match wins. For example, "TM-T83III" matches TM_T83III rather
         * than TM_T83, and "TM-P60II" matches TM_P60II rather than TM_P60.
         */
        public static int getIdFor(String model) {
            // A null model skips matching and falls through to the default id.
            if (model != null) {
                model = StringUtils.upperCase(model.replace("-", "_"));
                int bestId = -1;
                int bestLength = 0;
                for (EpsonModels epsonModels : values()) {
                    String candidate = StringUtils.upperCase(epsonModels.modelName.replace("-", "_"));
                    if (model.contains(candidate) && candidate.length() > bestLength) {
                        bestId = epsonModels.modelId;
                        bestLength = candidate.length();
                    }
                }
                if (bestId != -1)
                    return bestId;
            }
            return 1;//par defaut le tm m30
        }

        /**
         * The suffix is appended, so TM_T88 gives "TM-T88V" and TM_H6000 gives "TM-H6000V"; other
         * models have an empty suffix, and an unknown id gives "TM-m30".
         */
        public static String getModelName(int modelId) {
            for (EpsonModels model : values()) {
                if (model.modelId == modelId)
                    return model.modelName + StringUtils.defaultIfBlank(model.suffix, "");
            }
            return "TM-m30";
        }

        /**
         * An unknown id counts as not hybrid.
         */
        static boolean isHybrid(int modelId){
            for (EpsonModels model : values()) {
                if (model.modelId == modelId)
                    return model.isHybrid;
            }
            return false;
        }

        public int getModelId() {
            return modelId;
        }
    }

    /**
     * An inner, non-static class, so each instance is bound to the printer that creates it in init
     * or in the constructor.
     */
    public class EpsonSDKParams extends SDKParams{

        static final String NAME_FOR_PRINT = "name_for_print";

        String nameForPrint;

        EpsonSDKParams(JSONObject params){
            nameForPrint = GetterUtil.getString(params, NAME_FOR_PRINT);
        }

        EpsonSDKParams(String nameForPrint){
            this.nameForPrint  = nameForPrint;
        }

        @Override
        protected JSONObject toJSON() {
            JSONObject params = new JSONObject();
            try {
                // If put fails, the object is returned without the key.
                params.put(NAME_FOR_PRINT, nameForPrint);
            } catch (JSONException e) {
            }
            return params;
        }
    }
}
