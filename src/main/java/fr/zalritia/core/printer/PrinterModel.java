/*
 * Represents one stored printer row keyed by id_imprimante, with the columns listed by getDBModel.
 * Getters read the stored strings and turn them into enums or JSON, and each enum getter has a
 * fallback when the value is missing or unknown. get() picks the concrete printer class from the
 * device type, then the brand, then the connection type. The model is also Parcelable through
 * CREATOR and the private Parcel constructor, which hand the work to the base class.
 */
package fr.zalritia.core.printer;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.printers.LMBAdvantechPrinter;
import fr.zalritia.core.printer.printers.LMBBluetoothPrinter;
import fr.zalritia.core.printer.printers.LMBEmulatorPrinter;
import fr.zalritia.core.printer.printers.LMBEpsonPrinter;
import fr.zalritia.core.printer.printers.LMBIngenicoPrinter;
import fr.zalritia.core.printer.printers.LMBMyPOSPrinter;
import fr.zalritia.core.printer.printers.LMBNetworkPrinter;
import fr.zalritia.core.printer.printers.LMBSeikoPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiT2MiniPrinter;
import fr.zalritia.core.printer.printers.LMBSunmiVPrinter;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONObject;

/**
 * Imprimante enregistrée (table imprimantes). get() recrée l'imprimante de la bonne marque et du
 * bon type de connexion à partir de la ligne.
 */
public class PrinterModel extends LMBMetaModel {

    public static final String SQL_TABLE = "imprimantes";
    public static final String PRIMARY = "id_imprimante";
    public static final String UUID_LM = "uuid_lm";
    public static final String NAME = "name";
    /** Genre d'imprimante (printer_mypos_device, printer_epson_device...), choisit la classe recréée. */
    public static final String DEVICE_TYPE = "device_type";
    /** Imprimante intégrée d'un terminal myPOS (décrite par le terminal de paiement). */
    public static final String DEVICE_TYPE_MYPOS = "printer_mypos_device";
    public static final String MODEL = "modele";
    public static final String ADRESSE = "adresse";
    public static final String MARQUE = "marque";
    public static final String TYPE_CONNEXION = "type_connexion";
    public static final String FAVORI = "favori";
    public static final String PARAMS = "params";
    public static final String SDK_PARAMS = "sdk_params";
    public static final String OPTIONS = "options";
    public static final String DEVICE_IDENTIFICATION = "device_identification";
    public static final String DEVICE_IDENTIFICATION_TYPE = "device_identification_type";

    public static final Parcelable.Creator<PrinterModel> CREATOR = new Parcelable.Creator<PrinterModel>() {
        @Override
        public PrinterModel createFromParcel(Parcel parcel) {
            return new PrinterModel(parcel);
        }

        @Override
        public PrinterModel[] newArray(int i) {
            return new PrinterModel[i];
        }
    };

    public PrinterModel() {
    }

    public PrinterModel(HashMap<String, Object> data) {
        super(data);
    }

    private PrinterModel(Parcel in) {
        super(in);
    }

    @Override
    public String[] getDBModel() {
        // Columns handed to the base model; the primary key is supplied separately through
        // getKeyName.
        return new String[]{UUID_LM, DEVICE_TYPE, NAME, MODEL, ADRESSE, MARQUE, TYPE_CONNEXION, FAVORI, PARAMS, SDK_PARAMS, OPTIONS,
                DEVICE_IDENTIFICATION, DEVICE_IDENTIFICATION_TYPE};
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String toString() {
        return getName();
    }

    public String getUUID() {
        return getDataAsString(UUID_LM);
    }

    public String getName() {
        return getDataAsString(NAME);
    }

    public String getModel() {
        return getDataAsString(MODEL);
    }

    public String getAdresse() {
        return getDataAsString(ADRESSE);
    }

    public LMBAbstractPrinter.DEVICE_MARQUE getMarque() {
        try {
            // valueOf throws on a null or unknown name, and both cases fall back to BASIC.
            return LMBAbstractPrinter.DEVICE_MARQUE.valueOf(getDataAsString(MARQUE));
        } catch (Exception e) {
            return LMBAbstractPrinter.DEVICE_MARQUE.BASIC;
        }
    }

    public LMBAbstractPrinter.CONNEXION_TYPE getConnexionType() {
        try {
            return LMBAbstractPrinter.CONNEXION_TYPE.valueOf(getDataAsString(TYPE_CONNEXION));
        } catch (Exception e) {
            // A missing or unknown connection type is treated as NETWORK.
            return LMBAbstractPrinter.CONNEXION_TYPE.NETWORK;
        }
    }

    /**
     * Writes into this row's data and returns the model itself, so it can be passed straight to a
     * printer constructor as in get().
     */
    public PrinterModel setConnexionType(LMBAbstractPrinter.CONNEXION_TYPE type) {
        setData(TYPE_CONNEXION, type.name());
        return this;
    }

    public boolean isFavori() {
        // Only the stored value 1 counts as favourite.
        return getDataAsInt(FAVORI) == 1;
    }

    public JSONObject getPrinterParams() {
        return GetterUtil.getJson(getDataAsString(PARAMS));
    }

    public JSONObject getSdkParams() {
        return GetterUtil.getJson(getDataAsString(SDK_PARAMS));
    }

    public JSONObject getPrinterOptions() {
        return GetterUtil.getJson(getDataAsString(OPTIONS));
    }

    public String getDeviceIdentificationValue() {
        return getDataAsString(DEVICE_IDENTIFICATION);
    }

    public DeviceIdentification.DeviceIdentificationType getDeviceIdentificationType() {
        try {
            return DeviceIdentification.DeviceIdentificationType.valueOf(getDataAsString(DEVICE_IDENTIFICATION_TYPE));
        } catch (Exception e) {
            // A missing or unknown value gives UNKNOWN.
            return DeviceIdentification.DeviceIdentificationType.UNKNOWN;
        }
    }

    public void setDeviceIdentificationType(DeviceIdentification.DeviceIdentificationType type) {
        // A null type clears the stored value.
        setData(DEVICE_IDENTIFICATION_TYPE, type == null ? null : type.name());
    }

    public void setIdentification(DeviceIdentification identification) {
        setData(DEVICE_IDENTIFICATION, identification == null ? null : identification.toString());
    }

    public String getDeviceType() {
        return getDataAsString(DEVICE_TYPE);
    }

    /** Recrée l'imprimante enregistrée ; null si la ligne ne correspond à aucune imprimante connue. */
    public LMBAbstractPrinter get() {
        try {
            // The myPOS device type is checked before the brand; it also writes BUILTIN into this
            // row before building the printer.
            if (DEVICE_TYPE_MYPOS.equals(getDeviceType())) {
                return new LMBMyPOSPrinter(setConnexionType(LMBAbstractPrinter.CONNEXION_TYPE.BUILTIN));
            }
            switch (getMarque()) {
                case EPSON:
                    return new LMBEpsonPrinter(this);
                case SUNMI:
                    // A model name containing "t2" in any case gives the T2 Mini printer; every
                    // other Sunmi model gives the V printer.
                    return StringUtils.containsIgnoreCase(getModel(), "t2") ? new LMBSunmiT2MiniPrinter(this) : new LMBSunmiVPrinter(this);
                case SEIKO:
                    return new LMBSeikoPrinter(this);
                case INGENICO:
                    return new LMBIngenicoPrinter(this);
                case ADVANTECH:
                    return new LMBAdvantechPrinter(this);
                default:
                    // BASIC and any brand not listed are chosen by connection type, and an unknown
                    // type ends on the network printer.
                    switch (getConnexionType()) {
                        case BT:
                            return new LMBBluetoothPrinter(this);
                        case EMULATOR:
                            return new LMBEmulatorPrinter(this);
                        case BUILTIN:
                            return new LMBMyPOSPrinter(this);
                        default:
                            return new LMBNetworkPrinter(this);
                    }
            }
        } catch (Exception e) {
            Log_Dev.printers.e(PrinterModel.class, "get", "Imprimante illisible : " + e.getMessage(), e);
            return null;
        }
    }
}
