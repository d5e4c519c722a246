/*
 * Records a cash-drawer count (opening, closing or check) with the counted and theoretical
 * breakdowns stored as JSON, and computes the difference between them. The two breakdowns are
 * parsed lazily into cached CaisseDetails objects on first access; the counted one is also
 * replaced through setDetailControle, which keeps cache and column in step. The control type is
 * stored as an enum name and drives the matching movement type and label, and is remapped when the
 * record is sent over EDI. Discrepancy reasons are read from a "motifs_ecarts" array inside
 * infos_supp.
 */
package fr.zalritia.core.model.terminalCaisse;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.LMBUUID;
import fr.zalritia.core.R;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.WithLmUuid;
import fr.zalritia.core.model.caisseControle.CaisseDetails;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TiroirCaisseControle extends LMBMetaModel implements WithLmUuid {

    public static final String SQL_TABLE = "tiroir_caisses_controles";

    public static final String PRIMARY = "id_tiroir_caisse_controle";

    public static final String ID_USER = "id_user";
    public static final String ID_TIROIR_CAISSE = "id_tiroir_caisse";
    public static final String DATE_CONTROLE = "date_controle";
    public static final String COMMENTAIRE = "commentaire";
    public static final String DETAIL_THEORIQUE = "detail_theorique";
    public static final String DETAIL_CONTROLE = "detail_controle";
    public static final String TYPE_CONTROLE = "type_controle";
    public static final String INFOS_SUPP = "infos_supp";

    /**
     * Caches of the parsed JSON columns; the theoretical one is built once and is not refreshed if
     * DETAIL_THEORIQUE is later changed through setData.
     */
    private CaisseDetails controlled;
    private CaisseDetails theorique;

    @Override
    public LMBUUID.ID_TYPE getTypeObjectIdForLmUuid() {
        return LMBUUID.ID_TYPE.ID_TYPE_CAISSE_CONTROLE;
    }

    /**
     * Each control type carries the movement type it corresponds to and a string resource for its
     * label; the plain check maps to the erreur movement type.
     */
    public enum CaisseControleType{
        ouverture(TiroirCaisseMoveType.MOUVEMENT_TYPE.ouverture, R.string.caisse_control_type_ouverture),
        ouverture_auto(TiroirCaisseMoveType.MOUVEMENT_TYPE.ouverture, R.string.caisse_control_type_ouverture_auto),
        fermeture(TiroirCaisseMoveType.MOUVEMENT_TYPE.fermeture, R.string.caisse_control_type_fermeture),
        fermeture_auto(TiroirCaisseMoveType.MOUVEMENT_TYPE.fermeture, R.string.caisse_control_type_fermeture_auto),
        controle(TiroirCaisseMoveType.MOUVEMENT_TYPE.erreur, R.string.caisse_control_type_controle);

        private int resLib;
        public TiroirCaisseMoveType.MOUVEMENT_TYPE mouvType;

        CaisseControleType(TiroirCaisseMoveType.MOUVEMENT_TYPE mouvType, int resLib){
            this.mouvType = mouvType;
            this.resLib = resLib;
        }

        public String getLib(Context context) {
            return context.getString(resLib);
        }
    }

    public TiroirCaisseControle(){}

    /**
     * Updates the cache and the stored JSON together so later reads through getDetailsControlled
     * see the same object that was saved.
     */
    public void setDetailControle(CaisseDetails details) {
        controlled = details;
        setData(DETAIL_CONTROLE, controlled.toJson());
    }

    public CaisseDetails getDetailsControlled(){
        if(controlled == null){
            controlled = new CaisseDetails(GetterUtil.getJson(getData(DETAIL_CONTROLE)));
        }

        return controlled;
    }

    public CaisseDetails getDetailsTheoriques(){
        if(theorique == null){
            theorique = new CaisseDetails(GetterUtil.getJson(getData(DETAIL_THEORIQUE)));
        }
        return theorique;
    }

    /**
     * Only a manual opening or closing becomes its automatic variant; any other type is left as it
     * is.
     */
    public void switchAuto(){
        if(getControleType() == CaisseControleType.fermeture){
            setControleType(CaisseControleType.fermeture_auto);
        }
        else if(getControleType() == CaisseControleType.ouverture){
            setControleType(CaisseControleType.ouverture_auto);
        }
    }
    public void setControleType(CaisseControleType type){
        setData(TYPE_CONTROLE, type.name());
    }

    /**
     * A stored name that matches no constant falls back to fermeture instead of failing.
     */
    public CaisseControleType getControleType(){
        try{
            return CaisseControleType.valueOf(getDataAsString(TYPE_CONTROLE));
        }
        catch (IllegalArgumentException e){
            return CaisseControleType.fermeture;
        }
    }

    /**
     * Falls back to the current time when the stored date cannot be parsed.
     */
    public Date getDate(){
        try {
            return LMBDateFormatters.getFormatterForRequest().parse(getDataAsString(DATE_CONTROLE));
        } catch (ParseException | NumberFormatException e) {
            return Calendar.getInstance().getTime();
        }
    }
    /**
     * Counted minus theoretical cash for the currency, so a surplus is positive: counted 120
     * against theoretical 100 gives 20, counted 90 gives -10.
     */
    public BigDecimal getErrorAmtEspece(Long idDevise){
        return getDetailsControlled().getTotalEspece(idDevise).subtract(getDetailsTheoriques().getTotalEspece(idDevise));
    }
    /**
     * Same difference for one payment type and currency; both arguments must be non-null because
     * they are unboxed for the theoretical lookup.
     */
    public BigDecimal getErrorAmt(Long idRT, Long idDevise){
        return getDetailsControlled().getTotal(idRT, idDevise).subtract(getDetailsTheoriques().getTotal(idRT.longValue(), idDevise.longValue()));
    }

    /**
     * Left-pads the id with zeros to five digits, e.g. 42 gives "CTRL-00042"; ids of five or more
     * digits are appended as they are, e.g. 123456 gives "CTRL-123456".
     */
    public static String generateNiceId(long id) {
        String valeurTotale = "CTRL-";
        for(int i=0; i < 5 - String.valueOf(id).length(); i++){
            valeurTotale += "0";
        }
        valeurTotale += id;
        return valeurTotale;
    }

    /**
     * Returns the comment of the first motifs_ecarts entry matching both the payment type and the
     * currency, or an empty string when none matches.
     */
    public String getMotifEcart(long idRtype, long idDevise){
        String motif = "";
        JSONArray jsonArray = Utils.JSONUtils.getJSONArray(Utils.JSONUtils.getJSONObject(getDataAsString(INFOS_SUPP)), "motifs_ecarts");
        for(int i=0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = Utils.JSONUtils.getJSONObject(jsonArray, i);
            if(Utils.JSONUtils.getLong(jsonObject, "id_reglement_type") == idRtype && Utils.JSONUtils.getLong(jsonObject, "id_devise") == idDevise){
                motif = Utils.JSONUtils.getString(jsonObject, COMMENTAIRE);
                break;
            }
        }
        return motif;
    }

    @Override
    public Map<String, Object> getMapForEDI() {
        // Works on a copy so the EDI remapping below does not change the stored type.
        Map<String, Object> params = new HashMap<>(getParams());

        // A manual closing is sent as a plain check; fermeture_auto and the other types are sent
        // unchanged.
        if(getControleType() == CaisseControleType.fermeture)
            params.put(TYPE_CONTROLE, CaisseControleType.controle.name());

        return params;
    }

    public boolean isEmpty(){
        // Triggers parsing of the counted details on first call if they are not cached yet.
        return getDetailsControlled().isEmpty();
    }

    @Override
    public String[] getDBModel() {
        return new String[]{
                ID_TIROIR_CAISSE,
                ID_USER,
                DATE_CONTROLE,
                COMMENTAIRE,
                DETAIL_THEORIQUE,
                DETAIL_CONTROLE,
                TYPE_CONTROLE,
                INFOS_SUPP,
                getUuidCol()
        };
    }

    @Override
    public String getEvtModelName() {
        return "tiroir_caisse_controle";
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    protected TiroirCaisseControle(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<TiroirCaisseControle> CREATOR = new Parcelable.Creator<TiroirCaisseControle>() {
        public TiroirCaisseControle createFromParcel(Parcel in) {
            return new TiroirCaisseControle(in);
        }

        public TiroirCaisseControle[] newArray(int size) {
            return new TiroirCaisseControle[size];
        }
    };
}
