/*
 * Base for every printer: it holds the brand, connection, names, address, options and layout,
 * caches its service and its own print queue, and converts itself to and from a row of the
 * printers table. A printer is built either fresh from a search, with a new random UUID, or from a
 * saved PrinterModel, whose options JSON fills the flags and falls back to defaults. The layout
 * parameters are built lazily from the brand defaults merged with the saved params, and getService
 * forces that before creating the service. Subclasses supply the service, the reader, the type
 * name, the barcode steps and the defaults.
 */
package fr.zalritia.core.printer.printers;

import android.content.Context;

import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.device.DeviceWithStatut;
import fr.zalritia.core.printer.PrinterDisplayParams;
import fr.zalritia.core.printer.PrinterModel;
import fr.zalritia.core.printer.PrinterReader;
import fr.zalritia.core.printer.RCSinglePrinterManager;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.printer.printerServices.LMBPrinterService;
import fr.zalritia.core.printer.printerServices.LMBPrintingCallback;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;
import fr.zalritia.core.utils.GetterUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Une imprimante : sa marque, sa connexion (adresse), sa mise en page, ses options (tiroir,
 * afficheur, chèques) et le service qui lui parle. Elle s'enregistre dans la table imprimantes
 * (PrinterModel) et garde sa propre file d'impression (RCSinglePrinterManager).
 */
public abstract class LMBAbstractPrinter<S extends LMBPrinterService> implements DeviceWithStatut, WithIdentification {

    /**
     * The same keys are written by toJSON and read by the PrinterModel constructor, so renaming
     * one makes saved values unreadable.
     */
    public static final String OPT_TIROIR = "tiroir_caisse";
    public static final String OPT_AFFICHEUR = "afficheur";
    public static final String OPT_LECTURE_CHEQUE = "lecture_cheque";
    public static final String OPT_IMPRESSION_CHEQUE = "impression_cheque";
    public static final String OPT_PORT = "port";

    /** Préfixe de l'adresse selon le type de connexion (forme des cibles ePOS). */
    public enum CONNEXION_TYPE {
        /**
         * The prefix goes before an address to form a connection target; EMULATOR and BUILTIN use
         * none.
         */
        NETWORK("TCP:"),
        USB("USB:"),
        BT("BT:"),
        EMULATOR(""),
        BUILTIN("");

        public final String prefix;

        CONNEXION_TYPE(String prefix) {
            this.prefix = prefix;
        }
    }

    /**
     * The constant name is stored in the table and also lowercased into the device type, so
     * renaming one changes saved data.
     */
    public enum DEVICE_MARQUE {
        BASIC, EPSON, SUNMI, SEIKO, INGENICO, ADVANTECH
    }

    /** Paramètres propres au SDK de la marque, enregistrés avec l'imprimante. */
    public static abstract class SDKParams {
        /**
         * Stored in the SDK_PARAMS column; init reads it back when the printer is loaded.
         */
        protected abstract JSONObject toJSON();
    }

    public interface SetFavoriListener {
        void onSuccess();

        void onFailure();
    }

    /** Recherche des imprimantes d'une marque. */
    public static abstract class AbstractPrinterUtils {
        public abstract void searchDevices(Context context, LMBPrinterUtils.DeviceSearchListener listener);

        public abstract void stopSearchDevices();
    }

    protected CONNEXION_TYPE typeConnexion;
    protected DEVICE_MARQUE marque;
    /** Nom du modèle, tel que trouvé lors de la recherche. */
    protected String model;
    /**
     * The user-facing name; getDisplayableName falls back to model when it is null or empty.
     */
    protected String name;
    protected String address;
    /**
     * Identity key compared by isFavori; both constructors leave it non-empty.
     */
    protected String uuid;
    protected SDKParams sdkParams;
    protected PrinterDisplayParams displayParams;
    protected boolean afficheur = false;
    /**
     * The drawer defaults to on and the other options to off, and the saved-model constructor uses
     * the same defaults for missing keys.
     */
    protected boolean tiroirCaisse = true;
    protected boolean lectureCheque = false;
    protected boolean impressionCheque = false;
    protected int port = 9100;
    private String identification;
    private DeviceIdentification.DeviceIdentificationType identificationType;
    /**
     * Saved layout JSON, merged with the brand defaults the first time getDisplayParams runs.
     */
    private JSONObject savedParams;
    /**
     * The service and the print queue are both created on first use and then kept.
     */
    private S service;
    private RCSinglePrinterManager manager;

    public LMBAbstractPrinter(CONNEXION_TYPE typeConnexion, DEVICE_MARQUE marque, String name) {
        this.typeConnexion = typeConnexion;
        this.marque = marque;
        // un appareil qui ne donne pas de nom (imprimante intégrée d'un terminal) prend celui de son type
        if (name == null || name.isEmpty()) name = getDisplayableTypeName();
        // Model and name start equal, so a fresh printer shows the same value either way.
        this.model = name;
        this.name = name;
        this.address = "";
        // Every fresh instance gets its own random UUID.
        this.uuid = UUID.randomUUID().toString();
    }

    /**
     * Rebuilds a saved printer. The brand comes from the subclass, not from the row, and a missing
     * or empty UUID is replaced, so the next toJSON stores a new key.
     */
    public LMBAbstractPrinter(DEVICE_MARQUE marque, PrinterModel printerModel) {
        this.marque = marque;
        this.typeConnexion = printerModel.getConnexionType();
        this.model = printerModel.getModel();
        this.name = printerModel.getName();
        this.address = printerModel.getAdresse();
        this.uuid = printerModel.getUUID();
        if (this.uuid == null || this.uuid.isEmpty()) this.uuid = UUID.randomUUID().toString();
        this.savedParams = printerModel.getPrinterParams();
        JSONObject options = printerModel.getPrinterOptions();
        this.tiroirCaisse = GetterUtil.getBoolean(options, OPT_TIROIR, true);
        this.afficheur = GetterUtil.getBoolean(options, OPT_AFFICHEUR, false);
        this.lectureCheque = GetterUtil.getBoolean(options, OPT_LECTURE_CHEQUE, false);
        this.impressionCheque = GetterUtil.getBoolean(options, OPT_IMPRESSION_CHEQUE, false);
        this.port = GetterUtil.getInt(options, OPT_PORT, 9100);
        this.identification = printerModel.getDeviceIdentificationValue();
        this.identificationType = printerModel.getDeviceIdentificationType();
        // init runs inside this constructor, so an override runs before the subclass's own field
        // initialisers.
        this.sdkParams = init(printerModel.getSdkParams());
    }

    // -------------------------------------------------------------------------------------
    // À définir par chaque imprimante
    // -------------------------------------------------------------------------------------

    /** Crée le service qui parle à l'imprimante. */
    public abstract S executeGetService();

    /** Ce qui reçoit le contenu décodé lors d'une impression. */
    public abstract PrinterReader getPrinterReader();

    /** Type d'imprimante tel qu'il est affiché. */
    public abstract String getDisplayableTypeName();

    public abstract int getBarcodeHeightStep();

    public abstract int getBarcodeWidthStep();

    protected abstract PrinterDisplayParams.PrinterDefautParams getDefautParams();

    /** Genre d'imprimante enregistré (clé device_type), d'après la marque et la connexion. */
    protected String getDeviceType() {
        // Built-in printers are saved as the MYPOS type whatever their brand. Otherwise lowercase
        // names are joined, for example EPSON over NETWORK gives printer_epson_network_device.
        if (typeConnexion == CONNEXION_TYPE.BUILTIN) return PrinterModel.DEVICE_TYPE_MYPOS;
        return "printer_" + marque.name().toLowerCase() + "_" + typeConnexion.name().toLowerCase() + "_device";
    }

    /** Lit les paramètres SDK enregistrés ; aucun par défaut. */
    public SDKParams init(JSONObject params) {
        // Brands with SDK parameters override this; a null result makes toJSON store an empty
        // object.
        return null;
    }

    // -------------------------------------------------------------------------------------
    // Service et file d'impression
    // -------------------------------------------------------------------------------------

    public S getService() {
        // Makes sure the layout parameters exist before the service is first created.
        getDisplayParams();
        if (service == null) {
            // Created once, and later calls return the cached value whether the subclass returns a
            // new or a shared instance.
            service = executeGetService();
        }
        return service;
    }

    /**
     * Synchronized so concurrent callers share a single queue for this printer.
     */
    public synchronized RCSinglePrinterManager getManager() {
        if (manager == null) {
            manager = new RCSinglePrinterManager(this);
        }
        return manager;
    }

    public void openDrawer(LMBPrintingCallback callback) {
        // The drawer option is not checked here.
        getService().openDrawer(this, callback);
    }

    /** Vrai si l'imprimante sait ouvrir le tiroir-caisse. */
    public boolean AcceptsDrawer() {
        // An override returning false makes isTiroirCaisse false whatever the saved option says.
        return true;
    }

    // -------------------------------------------------------------------------------------
    // Mise en page
    // -------------------------------------------------------------------------------------

    public PrinterDisplayParams getDisplayParams() {
        // Built once; every layout getter below goes through this method, so whichever is called
        // first creates it.
        if (displayParams == null) {
            displayParams = new PrinterDisplayParams(getDefautParams(), savedParams);
        }
        return displayParams;
    }

    public int getLineLenght() {
        return getDisplayParams().getLineLenght();
    }

    public int getTitleTextSize() {
        return getDisplayParams().getTitleTextSize();
    }

    public int getTitleWidth() {
        return getDisplayParams().getTitleWidth();
    }

    public int getBottomSpace() {
        return getDisplayParams().getBottomSpace();
    }

    public int getBarcodeHeight() {
        return getDisplayParams().getBarcodeHeight();
    }

    public int getBarcodeWidth() {
        return getDisplayParams().getBarcodeWidth();
    }

    public int getMaxLogoWidth() {
        return getDisplayParams().getMaxLogoWidth();
    }

    public boolean isStyleDisplayable() {
        return getDisplayParams().isStyleDisplayable();
    }

    public boolean isSymbolDisplayable() {
        return getDisplayParams().isSymbolDisplayable();
    }

    // -------------------------------------------------------------------------------------
    // Identité
    // -------------------------------------------------------------------------------------

    public CONNEXION_TYPE getTypeConnexion() {
        return typeConnexion;
    }

    public DEVICE_MARQUE getMarque() {
        return marque;
    }

    public String getAddress() {
        return address;
    }

    public int getPort() {
        return port;
    }

    public String getDeviceName() {
        // Both this and getModelName return the model found at search time, not the user name.
        return model;
    }

    public String getModelName() {
        return model;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getDisplayableName() {
        // Used as the label and by toString.
        return name == null || name.isEmpty() ? model : name;
    }

    @Override
    public String getLabel() {
        return getDisplayableName();
    }

    @Override
    public String getUUID() {
        return uuid;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public long getIdObject() {
        return 0;
    }

    public boolean isUSB() {
        return typeConnexion == CONNEXION_TYPE.USB;
    }

    public boolean isBluetooth() {
        return typeConnexion == CONNEXION_TYPE.BT;
    }

    public boolean isEthernet() {
        return typeConnexion == CONNEXION_TYPE.NETWORK;
    }

    public boolean isDeletable() {
        return true;
    }

    // -------------------------------------------------------------------------------------
    // Options
    // -------------------------------------------------------------------------------------

    public boolean isTiroirCaisse() {
        // Needs both the saved option and a printer that can open the drawer.
        return tiroirCaisse && AcceptsDrawer();
    }

    public void setTiroirCaisse(boolean tiroirCaisse) {
        this.tiroirCaisse = tiroirCaisse;
    }

    public boolean isAfficheur() {
        return afficheur;
    }

    public void setAfficheur(boolean afficheur) {
        this.afficheur = afficheur;
    }

    public boolean hasFonctionnaliteCheque() {
        // False by default, but the cheque flags can still be set and saved on any printer.
        return false;
    }

    public boolean isLectureCheque() {
        return lectureCheque;
    }

    public void setLectureCheque(boolean lectureCheque) {
        this.lectureCheque = lectureCheque;
    }

    public boolean isImpressionCheque() {
        return impressionCheque;
    }

    public void setImpressionCheque(boolean impressionCheque) {
        this.impressionCheque = impressionCheque;
    }

    // -------------------------------------------------------------------------------------
    // Identification rapide
    // -------------------------------------------------------------------------------------

    @Override
    public void setIdentification(DeviceIdentification identification) {
        // Kept as the string form of the identification, and null clears it.
        this.identification = identification == null ? null : identification.toString();
    }

    @Override
    public void setIdentificationType(DeviceIdentification.DeviceIdentificationType type) {
        this.identificationType = type;
    }

    @Override
    public String getIdentification() {
        return identification;
    }

    @Override
    public String getIdentificationValue() {
        // Returns an empty string instead of null.
        return identification == null ? "" : identification;
    }

    @Override
    public DeviceIdentification.DeviceIdentificationType getIdentificationType() {
        // UNKNOWN stands in for a missing type.
        return identificationType == null ? DeviceIdentification.DeviceIdentificationType.UNKNOWN : identificationType;
    }

    // -------------------------------------------------------------------------------------
    // Enregistrement
    // -------------------------------------------------------------------------------------

    @Override
    public boolean isFavori() {
        // Compares UUIDs with the favourite from LMBPrinterUtils, and is false when there is no
        // favourite.
        LMBAbstractPrinter favori = LMBPrinterUtils.getFavoriPrinter();
        return favori != null && uuid.equals(favori.getUUID());
    }

    /** Rend l'imprimante utilisable ; vrai si elle doit être enregistrée. */
    @Override
    public boolean setUtilisable() {
        // Always true, since there is nothing to prepare before saving.
        return true;
    }

    @Override
    public void saveDevice() {
        LMBPrinterUtils.save(this);
    }

    /** Ligne de la table imprimantes correspondant à l'imprimante (mêmes clés que PrinterModel). */
    public JSONObject toJSON() {
        // Mirrors the PrinterModel constructor: params, SDK params and options are stored as JSON
        // strings inside the row, so readers must parse those columns again.
        JSONObject json = new JSONObject();
        try {
            json.put(PrinterModel.UUID_LM, uuid);
            json.put(PrinterModel.DEVICE_TYPE, getDeviceType());
            json.put(PrinterModel.NAME, name);
            json.put(PrinterModel.MODEL, model);
            json.put(PrinterModel.ADRESSE, address);
            json.put(PrinterModel.MARQUE, marque.name());
            json.put(PrinterModel.TYPE_CONNEXION, typeConnexion.name());
            // Builds the layout from the defaults if it was never read, so an unchanged printer
            // still saves full parameters.
            json.put(PrinterModel.PARAMS, getDisplayParams().toJSON().toString());
            json.put(PrinterModel.SDK_PARAMS, sdkParams == null ? "{}" : sdkParams.toJSON().toString());
            JSONObject options = new JSONObject();
            options.put(OPT_TIROIR, tiroirCaisse);
            options.put(OPT_AFFICHEUR, afficheur);
            options.put(OPT_LECTURE_CHEQUE, lectureCheque);
            options.put(OPT_IMPRESSION_CHEQUE, impressionCheque);
            options.put(OPT_PORT, port);
            json.put(PrinterModel.OPTIONS, options.toString());
            // With org.json, putting null removes the key, so a printer without identification has
            // no such entry.
            json.put(PrinterModel.DEVICE_IDENTIFICATION, identification);
            json.put(PrinterModel.DEVICE_IDENTIFICATION_TYPE, identificationType == null ? null : identificationType.name());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return getDisplayableName();
    }
}
