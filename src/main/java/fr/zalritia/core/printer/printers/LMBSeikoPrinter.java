/*
 * Describes Seiko thermal printers and discovers them over Bluetooth and the network through the
 * Seiko SDK. A static table links numeric model ids to model names; the constructors turn an id
 * into a name and then back into an id, so only listed models keep a positive id.
 * SeikoPrinterUtils starts two discoveries, each of which calls searchFinished with its results
 * and sets its own flag. Printers of known models are reported as each discovery ends, and
 * onFinish fires once both flags are set. A nested helper turns digit strings into a code 128 code
 * set B value string.
 */
package fr.zalritia.core.printer.printers;

import android.content.Context;

import com.seikoinstruments.sdk.thermalprinter.PrinterEvent;
import com.seikoinstruments.sdk.thermalprinter.PrinterException;
import com.seikoinstruments.sdk.thermalprinter.PrinterInfo;
import com.seikoinstruments.sdk.thermalprinter.PrinterListener;
import com.seikoinstruments.sdk.thermalprinter.PrinterManager;

import fr.zalritia.core.AndroidUtils;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBSeikoPrinterService;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LMBSeikoPrinter extends LMBAbstractPrinter {

    private static final String PRINTER_TYPE_SEIKO = "Seiko";

    private static final String NAME_DPU_S445 = "DPU-S445";
    private static final String NAME_DPU_S245 = "DPU-S245";
    private static final String NAME_RE_E10_11 = "RP-E10/11";
    private static final String NAME_RP_D10 = "RP-D10";
    private static final String NAME_MP_B20 = "MP-B20";

    /**
     * These are the values getModelFromName returns; any name outside the table gives -1.
     */
    private static final int MODEL_DPU_S445 = 281;
    private static final int MODEL_DPU_S245 = 284;
    private static final int MODEL_RE_E10_11 = 291;
    private static final int MODEL_RP_D10 = 295;
    private static final int MODEL_MP_B20 = 298;

    private LMBSeikoPrinterService service;
    /**
     * Filled once in the static block and only read afterwards, by the id-to-name and name-to-id
     * lookups.
     */
    private static final Map<Integer, String> models;

    static {
        models = new HashMap<>();
        models.put(MODEL_DPU_S245, NAME_DPU_S245);
        models.put(MODEL_DPU_S445, NAME_DPU_S445);
        models.put(MODEL_RE_E10_11, NAME_RE_E10_11);
        models.put(MODEL_RP_D10, NAME_RP_D10);
        models.put(MODEL_MP_B20, NAME_MP_B20);
    }

    /**
     * Derived from the model name rather than taken from the constructor argument; it is -1 when
     * the name is not in the table.
     */
    private int modelId;

    /**
     * The id only picks the name, and modelId is then recomputed from that name. So 284 becomes
     * "DPU-S245" and maps back to 284, while an unlisted id such as 999 becomes "Seiko Printer"
     * and then -1.
     */
    public LMBSeikoPrinter(CONNEXION_TYPE connexionType, int modelId, String address) {
        super(connexionType, DEVICE_MARQUE.SEIKO, getNameFromModel(modelId));
        this.address = address;
        this.modelId = getModelFromName(model);
    }

    /**
     * The model name carried by printerModel decides modelId, matched case-insensitively.
     */
    public LMBSeikoPrinter(PrinterModel printerModel) {
        super(DEVICE_MARQUE.SEIKO, printerModel);
        this.modelId = getModelFromName(model);
    }

    @Override
    protected PrinterDisplayParams.PrinterDefautParams getDefautParams() {
        return new PrinterDisplayParams.Seiko();
    }

    @Override
    public LMBPrinterService executeGetService(){
        if(service == null){
            service = new LMBSeikoPrinterService(this);
        }
        return service;
    }

    @Override
    public PrinterReader getPrinterReader() {
        // The cast succeeds for the LMBSeikoPrinterService created by executeGetService.
        return (LMBSeikoPrinterService) getService();
    }

    @Override
    public boolean setUtilisable() {
        return false;
    }

    private static String getNameFromModel(int model){
        // Unlisted ids fall back to a generic name that is itself not in the table.
        if(models.containsKey(model)) return models.get(model);
        return "Seiko Printer";
    }

    /**
     * A linear, case-insensitive search over the table values: "dpu-s445" matches "DPU-S445" and
     * returns 281. It returns -1 when nothing matches, and a null name throws a
     * NullPointerException.
     */
    private static int getModelFromName(String nameToFind){
        for (Map.Entry<Integer, String> entry : models.entrySet()) {
            if(entry.getValue().toLowerCase().equals(nameToFind.toLowerCase())){
                return entry.getKey();
            }
        }
        return -1;
    }

    public int getModelId() {
        return modelId;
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
        return PRINTER_TYPE_SEIKO;
    }

    /**
     * Une class static qui dispose de fonction servant à convertir les datas de les codes barres en code 128 code set B
     */
    public static class LMBSeikoCode128CodeSetB{

        /**
         * Every result both starts and ends with this code.
         */
        static final String START = "68";  // DEBUT Code Barres 128 code set B
        static final String ZERO = "10";   // Le chiffre 0
        static final String UN = "11";     // Le chiffre 1
        static final String DEUX = "12";   // Le chiffre 2
        static final String TROIS = "13";  // Le chiffre 3
        static final String QUATRE = "14"; // Le chiffre 4
        static final String CINQ = "15";   // Le chiffre 5
        static final String SIX = "16";    // Le chiffre 6
        static final String SEPT = "17";   // Le chiffre 7
        static final String HUIT = "18";   // Le chiffre 8
        static final String NEUF = "19";   // Le chiffre 9

        /**
         * Exécute un switch avec les chiffres 0-9, chaque chiffre est associé à son code 128 code set B (en String).
         * Les autres caractères sont ignorés.
         *
         * @param pChiffreAConvertir : Le chiffre à convertir en code barre(code 128 code set B)
         * @return String : Code code 128 code set B encadré par 68
         */
        public static String convertToCode128CodeSetB(String pChiffreAConvertir){

            // For example, "407" gives "68"+"14"+"10"+"17"+"68" = "6814101768". An empty string,
            // or one with no digits, gives "6868", and a null input throws.
            StringBuilder codeBarrre = new StringBuilder();
            codeBarrre.append(START); // on ajoute le code 128 code set B de départ appellé {START}
            String chiffre;
            for (int i = 0; i < pChiffreAConvertir.length(); i++){
                chiffre = String.valueOf(pChiffreAConvertir.charAt(i)); //à chaque tour un chiffre sera converti dans le code 128 code set B puis ajouté au StringBuilder codeBarrre
                switch (chiffre){
                    case "0":codeBarrre.append(ZERO);
                        break;
                    case "1":codeBarrre.append(UN);
                        break;
                    case "2":codeBarrre.append(DEUX);
                        break;
                    case "3":codeBarrre.append(TROIS);
                        break;
                    case "4":codeBarrre.append(QUATRE);
                        break;
                    case "5":codeBarrre.append(CINQ);
                        break;
                    case "6":codeBarrre.append(SIX);
                        break;
                    case "7":codeBarrre.append(SEPT);
                        break;
                    case "8":codeBarrre.append(HUIT);
                        break;
                    case "9":codeBarrre.append(NEUF);
                        break;
                }
            }
            codeBarrre.append(START);   // on ajoute {START} en suffixe
            return codeBarrre.toString();
        }
    }

    public static class SeikoPrinterUtils extends LMBAbstractPrinter.AbstractPrinterUtils{

        /**
         * Kept so that both discovery listeners, which may finish later, can report to the caller.
         */
        private LMBPrinterUtils.DeviceSearchListener deviceSearchListener;
        /**
         * Each flag turns true when its discovery ends, whether through success, an error or being
         * skipped; onFinish waits for both.
         */
        private boolean btFinished = false;
        private boolean ipFinished = false;

        @Override
        public void stopSearchDevices() {
        }

        @Override
        public void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener deviceSearchListener) {
            // Either search may end synchronously. On an emulator both do: the Bluetooth call
            // finds ipFinished still false and only reports, then the IP call sees both flags and
            // calls onFinish.
            this.deviceSearchListener = deviceSearchListener;
            new SeikoPrinterBluetoothUtils().searchDevices(context);
            new SeikoPrinterIPUtils().searchDevices();
        }

        private class SeikoPrinterBluetoothUtils implements PrinterListener {

            /**
             * Kept so that finishEvent can read the printers it found.
             */
            private PrinterManager seikoPrinterManger;

            public void searchDevices(Context context){
                // When skipped or when discovery cannot start, btFinished is set at once with an
                // empty result.
                if(!AndroidUtils.isEmulator() && Utils.BluetoothUtils.isEnabled()) {
                    seikoPrinterManger = new PrinterManager();
                    try {
                        // The SDK signals the end through finishEvent on this listener.
                        seikoPrinterManger.startDiscoveryPrinter(this, context);
                    } catch (PrinterException e) {
                        e.printStackTrace();
                        btFinished = true;
                        searchFinished(new ArrayList<PrinterInfo>());
                    }
                } else {
                    btFinished = true;
                    searchFinished(new ArrayList<PrinterInfo>());
                }
            }

            @Override
            public void finishEvent(PrinterEvent printerEvent) {
                btFinished = true;
                // The found list goes through the same filtering as the IP results.
                searchFinished(seikoPrinterManger.getFoundPrinter());
            }
        }

        private class SeikoPrinterIPUtils implements PrinterListener {

            private PrinterManager seikoPrinterManger;

            public void searchDevices(){
                // On an emulator or when discovery cannot start, ipFinished is set at once with an
                // empty result.
                if(AndroidUtils.isEmulator()) {
                    ipFinished = true;
                    searchFinished(new ArrayList<PrinterInfo>());
                    return;
                }
                seikoPrinterManger = new PrinterManager();
                try {
                    // The start and stop times go to standard error, so the discovery duration can
                    // be read from the log.
                    System.err.println("Start : "+System.currentTimeMillis());
                    seikoPrinterManger.startDiscoveryPrinter(this, 1, 60001);
                } catch (PrinterException e) {
                    e.printStackTrace();
                    ipFinished = true;
                    searchFinished(new ArrayList<PrinterInfo>());
                }
            }

            @Override
            public void finishEvent(PrinterEvent printerEvent) {
                ipFinished = true;
                System.err.println("Stop : "+System.currentTimeMillis());
                searchFinished(seikoPrinterManger.getFoundPrinter());
            }
        }

        /**
         * Keeps only printers whose model name is in the table. Each becomes a Bluetooth printer
         * when it has a Bluetooth address, otherwise a network printer when it has an IP address,
         * and is skipped when it has neither. Called once per discovery, so results arrive in two
         * batches.
         */
        private void searchFinished(ArrayList<PrinterInfo> printerInfo){
            List<LMBAbstractPrinter> devicesFound = new ArrayList<>();
            if(printerInfo.size()>0) {
                for(PrinterInfo printer : printerInfo){
                    int model = getModelFromName(printer.getPrinterModelName());
                    // model>0 serves as the known-model test because every table id is positive
                    // and unknown names give -1.
                    if(model>0){
                        // Bluetooth wins when both addresses are present; the address strings must
                        // be non-null, since isEmpty is called on them directly.
                        if(!printer.getBluetoothAddress().isEmpty()){
                            devicesFound.add(new LMBSeikoPrinter(CONNEXION_TYPE.BT, model, printer.getBluetoothAddress()));
                        }
                        else if(!printer.getIpAddress().isEmpty()){
                            devicesFound.add(new LMBSeikoPrinter(CONNEXION_TYPE.NETWORK, model, printer.getIpAddress()));
                        }
                    }
                }
                for(LMBAbstractPrinter printer : devicesFound){
                    deviceSearchListener.onDeviceFound(printer);
                }
            }
            // Reached on every call, including empty results, so the second discovery to end
            // triggers onFinish.
            if(btFinished && ipFinished){
                deviceSearchListener.onFinish();
            }
        }

    }

}
