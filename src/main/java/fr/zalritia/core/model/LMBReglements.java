/*
 * Maps one payment row of the "reglements" table onto the key/value data map inherited from
 * LMBMetaModel. An instance is built either from a raw column map or from a document plus a
 * Reglement, whose amounts, currency, mode, extras and drawer id are copied under the column keys
 * that getDBModel lists for persistence. Typed getters read those keys back. The currency object
 * is loaded by id on first use and then cached. Instances are Parcelable through the parent's
 * Parcel constructor, and the stored params are logged once a save completes.
 */
package fr.zalritia.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.model.payment.reglements.Reglement;
import fr.zalritia.core.utils.JsonUtils;
import fr.zalritia.tpe.utils.Utils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LMBReglements extends LMBMetaModel {

    public static final String SQL_TABLE = "reglements";
    public static final String PRIMARY = "id_reglement";

    public static final String UUID_REGLEMENT = "uuid_reglement";
    public static final String ID_REGLEMENT_TYPE = "id_reglement_type";
    public static final String ID_REGLEMENT_MODE = "id_reglement_mode";
    public static final String LIB = "lib";
    public static final String ABREV = "abrev";
    public static final String ID_CLIENT = "id_client";
    public static final String ID_USER = "id_user";
    public static final String DATE_REGLEMENT = "date_reglement";
    public static final String MONTANT = "montant";
    public static final String MONTANT_DEVISE = "montant_devise";
    public static final String ID_DEVISE = "id_devise";
    public static final String TAUX_CONVERSION = "taux_conversion";
    public static final String INFOS_SUPP = "infos_supp";
    public static final String TYPE_DOC = "type_doc";
    public static final String ID_DOC = "id_doc";
    public static final String ID_CAISSE_TIROIR = "id_caisse_tiroir";
    public static final String TMP_ID_CAISSE_CONTROLE = "tmp_id_caisse_controle";


    /**
     * Cache filled by getDevise. It stays null until the first call and is not reloaded if
     * ID_DEVISE is changed afterwards.
     */
    private LMBDevise devise;

    public LMBReglements(HashMap<String, Object> params) {
        super(params);
    }

    /**
     * Client, seller and document key/type come from doc; everything else comes from reglement.
     * The conversion rate is read from the Reglement's currency at construction, so a later rate
     * change does not alter this record. TMP_ID_CAISSE_CONTROLE is not set here.
     */
    public LMBReglements(LMDocument doc, Reglement reglement) {
        super();
        setData(UUID_REGLEMENT, reglement.getLmUuid());
        setData(ID_REGLEMENT_TYPE, reglement.getReglementType().getKeyValue());
        setData(ID_REGLEMENT_MODE, reglement.getReglementMode().getKeyValue());
        setData(LIB, reglement.getLibelle());
        setData(ABREV, reglement.getAbrev());
        setData(ID_CLIENT, doc.getIdClient());
        setData(ID_USER, doc.getIdVendeur());
        setData(DATE_REGLEMENT, reglement.getDateAjoutPayment());
        setData(MONTANT, reglement.getAmount());
        setData(MONTANT_DEVISE, reglement.getAmountDevise());
        setData(ID_DEVISE, reglement.getDevise().getKeyValue());
        setData(TAUX_CONVERSION, reglement.getDevise().getTauxChange());
        // The extras map is serialized to JSON text so it fits one column; getInfosSupp parses it
        // back.
        setData(INFOS_SUPP, JsonUtils.mapToJSON(reglement.getExtras()));
        setData(ID_DOC, doc.getKeyValue());
        setData(TYPE_DOC, doc.getDocTypeString());
        setData(ID_CAISSE_TIROIR, reglement.getIdTiroirCaisse());
    }

    public Long getIdDevise() {
        return getDataAsLong(ID_DEVISE);
    }

    public Long getIdReglementType() {
        return getDataAsLong(ID_REGLEMENT_TYPE);
    }

    /**
     * Looks the currency up through UIFront by the stored id on the first call and reuses it
     * afterwards. A null lookup result is not cached, so the lookup runs again on the next call.
     */
    public LMBDevise getDevise() {
        if (this.devise == null) {
            this.devise = UIFront.getById(LMBDevise.class, getIdDevise());
        }
        return this.devise;
    }

    public String getUUID() {
        return getDataAsString(UUID_REGLEMENT);
    }

    public BigDecimal getMontant() {
        return getDataAsBigDecimal(MONTANT);
    }

    public BigDecimal getMontantDevise() {
        return getDataAsBigDecimal(MONTANT_DEVISE);
    }

    public String getDate() {
        return getDataAsString(DATE_REGLEMENT);
    }

    /**
     * Resolves the stored type id through ReglementType.get and asks that type whether it is a
     * cheque.
     */
    public boolean isCheque() {
        return ReglementType.get(getIdReglementType()).isCheque();
    }

    /**
     * Parses the stored extras text. A JSONException yields an empty object instead of an error,
     * so a stored "{\"a\":1}" gives {a:1} while malformed text such as "abc" gives {}.
     */
    public JSONObject getInfosSupp() {
        JSONObject res;
        try {
            res = new JSONObject(getDataAsString(INFOS_SUPP));
        } catch (JSONException e) {
            res = new JSONObject();
        }
        return res;
    }

    /**
     * Reads one key from the extras. The whole JSON is parsed again on every call, so a caller
     * needing several keys can call getInfosSupp once instead.
     */
    public Object getInfoSupp(String key) {
        return Utils.JSONUtils.get(getInfosSupp(), key);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    /**
     * Columns written on save. PRIMARY is left out as the key column, and TMP_ID_CAISSE_CONTROLE
     * is not in this list either.
     */
    @Override
    public String[] getDBModel() {
        return new String[]{
                UUID_REGLEMENT
                , ID_REGLEMENT_TYPE
                , ID_REGLEMENT_MODE
                , LIB
                , ABREV
                , ID_CLIENT
                , ID_USER
                , DATE_REGLEMENT
                , MONTANT
                , MONTANT_DEVISE
                , ID_DEVISE
                , TAUX_CONVERSION
                , INFOS_SUPP
                , ID_DOC
                , TYPE_DOC
                , ID_CAISSE_TIROIR
        };
    }

    /**
     * Runs the parent save handling with the inserted id first, then logs the full param map as
     * JSON on the payment log channel.
     */
    @Override
    public void onSaved(long insertedId) {
        super.onSaved(insertedId);
        Log_Dev.reglement.d(LMBReglements.class, "onSaved", JsonUtils.mapToJSON(getParams()).toString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android Parcelable creator. It rebuilds instances through the protected Parcel constructor,
     * which delegates to LMBMetaModel.
     */
    public static final Parcelable.Creator<LMBReglements> CREATOR = new Parcelable.Creator<LMBReglements>() {
        @Override
        public LMBReglements createFromParcel(Parcel in) {
            return new LMBReglements(in);
        }

        @Override
        public LMBReglements[] newArray(int size) {
            return new LMBReglements[size];
        }
    };

    public LMBReglements() {
        super();
    }

    protected LMBReglements(Parcel in) {
        super(in);
    }
}
