/*
 * Models one row of the peripheriques_poles table, a "pole" that groups a printer, a payment
 * terminal and a cash drawer by references held in its data map (two lm UUIDs and one drawer id).
 * Each getter resolves its reference at call time against the devices currently listed as usable.
 * It returns null when nothing matches. PoleSelectionResult captures those three lookups once,
 * lets the caller mark each device as connected, and renders a three-line HTML status message.
 * Parcel and database support come from the base model: this class only supplies the table, key
 * and column names.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.util.Pair;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.device.DeviceIdentification;
import fr.zalritia.core.device.DeviceWithStatut;
import fr.zalritia.core.device.RCPaymentDevice;
import fr.zalritia.core.holder.TerminalCaisseHolder;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBEventMaker;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.printer.WithIdentification;
import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.utils.LMBPrinterUtils;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class LMBPolePeripherique extends LMBMetaModel implements DeviceWithStatut, LMBEventMaker, WithIdentification, WithLmUuid {

    public static final String SQL_TABLE = "peripheriques_poles";
    public static final String PRIMARY = "id_peripherique_pole";

    public static final String LIB = "lib";
    public static final String IDENTIFIANT = "identifiant";
    public static final String IDENTIFIANT_TYPE = "identifiant_type";
    public static final String TERMINAL_PAIEMENT_UUID_LM = "terminal_paiement_uuid_lm";

    public static final String IMPRIMANTE_UUID_LM = "imprimante_uuid_lm";

    public static final String ID_TIROIR_CAISSE = "id_tiroir_caisse";

    /**
     * Both CREATOR and writeToParcel defer entirely to the base class, so a parcel carries only
     * the state that the base class writes.
     */
    public static final Parcelable.Creator<LMBPolePeripherique> CREATOR = new Parcelable.Creator<LMBPolePeripherique>() {
        @Override
        public LMBPolePeripherique createFromParcel(Parcel source) {
            return new LMBPolePeripherique(source);
        }

        @Override
        public LMBPolePeripherique[] newArray(int size) {
            return new LMBPolePeripherique[size];
        }
    };

    public LMBPolePeripherique(HashMap<String, Object> mapData) {
        super(mapData);
    }

    public LMBPolePeripherique() {
    }

    /**
     * Each Pair holds a device name and a connected flag. A null Pair means no reference is
     * configured. A blank name means a reference is set but no usable device matched it.
     */
    public static class PoleSelectionResult {
        public String poleName;
        private Context context;
        Pair<String, Boolean> imprimanteResult;
        Pair<String, Boolean> tpeResult;
        Pair<String, Boolean> tiroirCaisseResult;

        public PoleSelectionResult(Context context, LMBPolePeripherique polePeripherique) {
            this.context = context;
            // With a null pole, poleName and all three Pairs stay null, so getMessage reports that
            // each device is absent.
            if (polePeripherique == null) {
                return;
            }

            poleName = polePeripherique.getName();

            LMBAbstractPrinter imprimante = polePeripherique.getPrinter();
            if (imprimante != null) {
                imprimanteResult = new Pair<>(imprimante.getName(), false);
            } else if (StringUtils.isNotBlank(polePeripherique.getDataAsString(LMBPolePeripherique.IMPRIMANTE_UUID_LM))) {
                imprimanteResult = new Pair<>("", false);
            }
            RCPaymentDevice tpe = polePeripherique.getTPE();
            if (tpe != null) {
                tpeResult = new Pair<>(tpe.getName(), false);
            } else if (StringUtils.isNotBlank(polePeripherique.getDataAsString(LMBPolePeripherique.TERMINAL_PAIEMENT_UUID_LM))) {
                tpeResult = new Pair<>("", false);
            }
            LMBTiroirCaisse tiroir = polePeripherique.getTiroirCaisse();
            if (tiroir != null) {
                tiroirCaisseResult = new Pair<>(tiroir.getName(), false);
            } else if (StringUtils.isNotBlank(polePeripherique.getDataAsString(LMBPolePeripherique.ID_TIROIR_CAISSE))) {
                tiroirCaisseResult = new Pair<>("", false);
            }
        }

        /**
         * Pair is immutable, so it is replaced rather than changed. When no device was configured
         * this does nothing, so an absent device can never be shown as connected.
         */
        public void setPrinterConnectSucess() {
            if (imprimanteResult != null) {
                imprimanteResult = new Pair<>(imprimanteResult.first, true);
            }
        }

        public void setTPEConnectSucess() {
            if (tpeResult != null) {
                tpeResult = new Pair<>(tpeResult.first, true);
            }
        }

        public void setTiroirCaisseConnectSucess() {
            if (tiroirCaisseResult != null) {
                tiroirCaisseResult = new Pair<>(tiroirCaisseResult.first, true);
            }
        }

        /**
         * Each line checks its Pair in a fixed order: null, then blank name, then the success or
         * failure flag. Example: a printer "P1" marked connected gives the connection text with
         * "P1" and success. A terminal reference with no match gives the "introuvable" text. No
         * drawer reference gives the "pas de tiroir" text. The three lines are joined with br tags
         * and parsed as HTML.
         */
        public Spanned getMessage() {
            String imprimanteMsg = imprimanteResult == null ? context.getString(R.string.pas_imprimante_pole_periph) :
                    StringUtils.isBlank(imprimanteResult.first) ? context.getString(R.string.imprimante_pole_periph_introuvable) :
                            context.getString(R.string.connection_imprimante_, imprimanteResult.first, context.getString(imprimanteResult.second ? R.string.success : R.string.echec));
            String tpeMsg = tpeResult == null ? context.getString(R.string.pas_tpe_pole_periph) :
                    StringUtils.isBlank(tpeResult.first) ? context.getString(R.string.tpe_pole_periph_introuvable) :
                            context.getString(R.string.connection_tpe_, tpeResult.first, context.getString(tpeResult.second ? R.string.success : R.string.echec));

            String tiroirCaisseMsg = tiroirCaisseResult == null ? context.getString(R.string.pas_tiroir_pole_periph) :
                    StringUtils.isBlank(tiroirCaisseResult.first) ? context.getString(R.string.tiroir_pole_periph_introuvable) :
                            context.getString(R.string.select_tiroir_caisse_, tiroirCaisseResult.first, context.getString(tiroirCaisseResult.second ? R.string.success : R.string.echec));
            String result = imprimanteMsg + "<br/>" + tpeMsg + "<br/>" + tiroirCaisseMsg + "<br/>";
            return Html.fromHtml(result);
        }
    }

    @Override
    public String toString() {
        return getDataAsString(LIB);
    }

    @Override
    public String getName() {
        return getLib();
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    @Override
    public void setIdentification(DeviceIdentification identification) {
        // The identification is stored as its toString text, and a null argument throws
        // NullPointerException.
        setData(IDENTIFIANT, identification.toString());
    }

    @Override
    public void setIdentificationType(DeviceIdentification.DeviceIdentificationType deviceIdentificationType) {
        setData(IDENTIFIANT_TYPE, deviceIdentificationType.toString());
    }

    @Override
    public String getIdentification() {
        // Both this method and getIdentificationValue return the same stored IDENTIFIANT text.
        return getDataAsString(IDENTIFIANT);
    }

    @Override
    public String getIdentificationValue() {
        return getDataAsString(IDENTIFIANT);
    }

    /**
     * Enum.valueOf throws on a null or unrecognised name. Any such failure falls back to UNKNOWN,
     * so callers always get a non-null type.
     */
    @Override
    public DeviceIdentification.DeviceIdentificationType getIdentificationType() {
        String identType = getDataAsString(IDENTIFIANT_TYPE);
        try {
            return DeviceIdentification.DeviceIdentificationType.valueOf(identType);
        } catch (Exception e) {
            return DeviceIdentification.DeviceIdentificationType.UNKNOWN;
        }
    }

    @Override
    public boolean setUtilisable() {
        return true;
    }

    @Override
    public void saveDevice() {
    }

    /**
     * The usable printer list is fetched and scanned linearly on every call, and the first printer
     * whose UUID equals the stored reference wins. Null means no match.
     */
    public LMBAbstractPrinter getPrinter() {
        List<LMBAbstractPrinter> printers = LMBPrinterUtils.getUsablePrinterDevices();
        for (LMBAbstractPrinter imprimante : printers) {
            if (StringUtils.equals(imprimante.getUUID(), getDataAsString(IMPRIMANTE_UUID_LM))) {
                return imprimante;
            }
        }
        return null;
    }

    public RCPaymentDevice getTPE() {
        return RCPaymentDevice.Utils.getByUUID(getDataAsString(TERMINAL_PAIEMENT_UUID_LM));
    }

    /**
     * This does the same linear scan as getPrinter, but over the holder's available drawers,
     * matching on the drawer key against the stored id.
     */
    public LMBTiroirCaisse getTiroirCaisse() {
        List<LMBTiroirCaisse> tiroirsCaisseUtilisables = TerminalCaisseHolder.getInstance().getTiroirCaisseAvailable();
        for (LMBTiroirCaisse lmbTiroirCaisse : tiroirsCaisseUtilisables) {
            if (lmbTiroirCaisse.getKeyValue() == getDataAsLong(ID_TIROIR_CAISSE)) {
                return lmbTiroirCaisse;
            }
        }
        return null;
    }


    @Override
    public String getLabel() {
        return getName();
    }

    /**
     * getUuid and getUUID both return the same lm UUID value.
     */
    @Override
    public String getUuid() {
        return getLmUuid();
    }


    @Override
    public String getUUID() {
        return getLmUuid();
    }

    @Override
    public long getIdObject() {
        return getKeyValue();
    }

    /*
     *          LMBEventMaker
     * */

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return "peripherique_pole";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The primary key column is exposed here rather than in getDBModel, which lists only the
     * non-key columns plus the base class's UUID column.
     */
    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                LIB,
                IDENTIFIANT,
                IDENTIFIANT_TYPE,
                TERMINAL_PAIEMENT_UUID_LM,
                ID_TIROIR_CAISSE,
                IMPRIMANTE_UUID_LM,
                getUuidCol()
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    private LMBPolePeripherique(Parcel in) {
        super(in);
    }

    /**
     * This returns true only when this row's key equals the holder's current drawer id. When the
     * holder has no drawer, it logs a warning and returns false instead of propagating the
     * exception.
     */
    @Override
    public boolean isFavori() {
        try {
            return getKeyValue() == TerminalCaisseHolder.getInstance().getTiroirId();
        } catch (TerminalCaisseHolder.NoTiroirCaisseException e) {
            Log_Dev.caisse.w(LMBPolePeripherique.class,"isFavori", "Pas de tiroir caisse");
            return false;
        }
    }

    /**
     * This identifies the object type used when building its lm UUID.
     */
    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_POLE_PERIPHERIQUE;
    }
}
