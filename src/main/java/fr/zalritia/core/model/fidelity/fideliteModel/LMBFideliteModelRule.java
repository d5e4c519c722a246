/*
 * Base for database-backed loyalty rules whose acquisition and consumption settings are stored as
 * JSON text columns. onLoadedFromDatabase parses those columns into three BigDecimal fields, which
 * the getters return. writeToParcel calls toPlainString on all three fields, so they must be
 * non-null before a rule is parcelled.
 */
package fr.zalritia.core.model.fidelity.fideliteModel;

import android.os.Parcel;

import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class LMBFideliteModelRule extends LMBMetaModel {

    protected BigDecimal ratioAcquisition;
    protected BigDecimal ratioConsommation;
    protected BigDecimal qteFree;

    public LMBFideliteModelRule() {
        super();
    }

    @Override
    public void onLoadedFromDatabase() {
        // Acquisition params supply only "ratio"; consumption params supply both "ratio" and
        // "qte", the latter kept as qteFree.
        JSONObject paramsAcq = GetterUtil.getJson(getDataAsString(PARAMS_ACQUISITION));
        this.ratioAcquisition = GetterUtil.getBigDecimal(paramsAcq, RATIO);

        JSONObject paramsConso = GetterUtil.getJson(getDataAsString(PARAMS_CONSOMMATION));
        this.ratioConsommation = GetterUtil.getBigDecimal(paramsConso, RATIO);
        this.qteFree = GetterUtil.getBigDecimal(paramsConso, QTE);

    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    public BigDecimal getAcquisitionRatio(){
        return ratioAcquisition;
    }

    public BigDecimal getRatioConsommation(){
        return ratioConsommation;
    }

    public BigDecimal getQteFree(){
        return qteFree;
    }

    public long getIdFidProgramme(){
        return getDataAsLong(ID_FID_PROGRAMME);
    }

    @Override
    public int getIdRefType() {
        return 0;
    }

    @Override
    public String getEvtModelName() {
        return null;
    }

    /**
     * Returns a new, empty, modifiable map on each call.
     */
    @Override
    public Map<String, Object> getParams() {
        return new HashMap<>(0);
    }

    /**
     * The three values are written as plain strings after the parent's data. The Parcel
     * constructor reads them back in the same order: acquisition, consumption, then quantity.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(ratioAcquisition.toPlainString());
        dest.writeString(ratioConsommation.toPlainString());
        dest.writeString(qteFree.toPlainString());
    }

    protected LMBFideliteModelRule(Parcel in) {
        super(in);
        this.ratioAcquisition = new BigDecimal(in.readString());
        this.ratioConsommation = new BigDecimal(in.readString());
        this.qteFree = new BigDecimal(in.readString());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    public static final String PRIMARY = "id";
    public static final String ID_FID_PROGRAMME = "id_fid_programme";
    public static final String PARAMS_ACQUISITION = "params_acquisition";
    public static final String PARAMS_CONSOMMATION = "params_consommation";
    protected static final String RATIO = "ratio";
    protected static final String QTE = "qte";
}
