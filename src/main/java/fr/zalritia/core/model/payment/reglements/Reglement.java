/*
 * Abstract base of a document payment, holding the mode, the amount in store currency and in the
 * received currency, the date, a uuid, free-form extra data and a drawer id. A payment is built
 * either from scratch, stamped with the current time and a new uuid, or from JSON. toJSON records
 * the concrete class name so that fromJSON can rebuild the same subclass by reflection, falling
 * back on the mode's type ref. Android parcelling reuses the same JSON, written after the mode id,
 * and subclasses add a fixed code and readers over the extra data.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementIdentity;
import fr.zalritia.core.model.payment.ReglementMode;
import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Règlement d'un document : mode, montant (devise du magasin), montant dans la devise du
 * règlement, date, et informations complémentaires (numéro de chèque, carte, rendu...).
 */
public abstract class Reglement implements Parcelable {

    public static final String ID_REGLEMENT_MODE = "id_reglement_mode";
    public static final String MONTANT = "montant";
    public static final String MONTANT_DEVISE = "montant_devise";
    public static final String ID_DEVISE = "id_devise";
    public static final String DATE = "date_reglement";
    public static final String UUID_REGLEMENT = "uuid_reglement";
    public static final String INFOS_SUPP = "infos_supp";
    public static final String ID_CAISSE_TIROIR = "id_caisse_tiroir";
    public static final String CLASS = "classe";

    protected ReglementMode mode;
    /**
     * The sign carries the direction, as isEntrant reads it: negative amounts are change or
     * refunds.
     */
    protected BigDecimal amount = BigDecimal.ZERO;
    protected BigDecimal amountDevise = BigDecimal.ZERO;
    protected LMBDevise devise;
    protected String date;
    protected String lmUuid;
    /**
     * Shared by every extra accessor; a payment built from scratch starts with it empty.
     */
    protected JSONObject infosSupp = new JSONObject();
    protected long idTiroirCaisse;

    public Reglement(ReglementMode mode, BigDecimal amt) {
        // With no separate currency amount, both amounts are equal and the store's current
        // currency is used.
        this(mode, amt, amt, LMBDevise.getCurrentDevise());
    }

    /**
     * amt est le montant dans la devise du magasin, amtDevise le montant dans la devise reçue.
     */
    public Reglement(ReglementMode mode, BigDecimal amt, BigDecimal amtDevise, LMBDevise devise) {
        this.mode = mode;
        this.amount = amt;
        this.amountDevise = amtDevise;
        // A null currency falls back to the store's current currency.
        this.devise = devise == null ? LMBDevise.getCurrentDevise() : devise;
        this.date = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());
        this.lmUuid = UUID.randomUUID().toString();
    }

    public Reglement(ReglementMode mode, JSONObject vars) {
        this.mode = mode;
        this.amount = GetterUtil.getBigDecimal(vars, MONTANT);
        // A missing montant_devise means the same as the amount. For example, JSON holding only
        // montant 12.50 gives 12.50 in both fields.
        this.amountDevise = vars.has(MONTANT_DEVISE) ? GetterUtil.getBigDecimal(vars, MONTANT_DEVISE) : amount;
        long idDevise = GetterUtil.getLong(vars, ID_DEVISE);
        // An id of 0 or below, which toJSON writes for a missing currency, skips the lookup and
        // uses the current currency.
        this.devise = idDevise > 0 ? LMBDevise.getByID(idDevise) : null;
        if (this.devise == null) {
            this.devise = LMBDevise.getCurrentDevise();
        }
        this.date = GetterUtil.getString(vars, DATE);
        this.lmUuid = GetterUtil.getString(vars, UUID_REGLEMENT);
        // An empty uuid is replaced by a random one, so each payment keeps a distinct identifier.
        if (lmUuid.isEmpty()) {
            lmUuid = UUID.randomUUID().toString();
        }
        this.infosSupp = GetterUtil.getJson(vars, INFOS_SUPP);
        this.idTiroirCaisse = GetterUtil.getLong(vars, ID_CAISSE_TIROIR);
    }

    protected Reglement(Parcel in) {
        // Reads the mode id and then the JSON, the same order writeToParcel writes them. Changing
        // one side without the other breaks unparcelling.
        this(ReglementMode.get(in.readLong()), GetterUtil.getJson(in.readString()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A missing mode is written as id 0.
        dest.writeLong(mode == null ? 0 : mode.getKeyValue());
        dest.writeString(toJSON().toString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Code du type de règlement attendu par le back-office de l'enseigne.
     */
    public abstract String getReglementIdGL();

    /**
     * Règlement de la classe du type du mode (carte, chèque, titre...), pour un montant dans la
     * devise du magasin.
     */
    public static Reglement create(ReglementMode mode, BigDecimal montant) {
        // The amount is stored as plain text so the exact digits survive; for example, 1E+1 is
        // written "10".
        JSONObject json = new JSONObject();
        try {
            json.put(MONTANT, montant.toPlainString());
            json.put(ID_REGLEMENT_MODE, mode.getKeyValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // There is no class name in this JSON, so fromJSON picks the subclass from the mode's type
        // ref. The currency amount equals the amount, and the currency is the current one, since
        // neither is given.
        Reglement reglement = fromJSON(json);
        // The caller's mode object replaces the one fromJSON reloaded by id, and the date, absent
        // from the JSON, is set to now.
        reglement.mode = mode;
        reglement.date = LMBDateFormatters.getFormatterForRequest().format(Calendar.getInstance().getTime());
        return reglement;
    }

    // ----- JSON

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // fromJSON reloads by reflection using this class name, so renaming or moving a
            // subclass makes stored payments fall back on the type switch.
            json.put(CLASS, getClass().getName());
            json.put(ID_REGLEMENT_MODE, mode == null ? 0 : mode.getKeyValue());
            json.put(MONTANT, amount.toPlainString());
            json.put(MONTANT_DEVISE, amountDevise.toPlainString());
            json.put(ID_DEVISE, devise == null ? 0 : devise.getKeyValue());
            json.put(DATE, date);
            json.put(UUID_REGLEMENT, lmUuid);
            json.put(INFOS_SUPP, infosSupp);
            json.put(ID_CAISSE_TIROIR, idTiroirCaisse);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Recrée le règlement de la bonne classe (enregistrée dans le JSON, sinon déduite du type).
     */
    public static Reglement fromJSON(JSONObject json) {
        ReglementMode mode = ReglementMode.get(GetterUtil.getLong(json, ID_REGLEMENT_MODE));
        String classe = GetterUtil.getString(json, CLASS);
        if (!classe.isEmpty()) {
            try {
                // Every subclass needs a public constructor taking ReglementMode and JSONObject.
                // Any reflection failure is printed and falls through to the type switch.
                return (Reglement) Class.forName(classe).getConstructor(ReglementMode.class, JSONObject.class).newInstance(mode, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ReglementType type = mode == null ? null : mode.getReglementType();
        String ref = type == null ? "" : type.getRef();
        // Refs with no case, such as cash or meal vouchers, and a missing mode all produce a
        // ReglementEspeces.
        switch (ref) {
            case ReglementType.REF_CHEQUE:
                return new ReglementCheque(mode, json);
            case ReglementType.REF_CARTE:
                return new ReglementCard(mode, json);
            case ReglementType.REF_CHEQUE_CADEAU:
                return new ReglementChequeCadeau(mode, json);
            case ReglementType.REF_AVOIR:
                // The id_avoir extra marks a credit note known to the register, and such a payment
                // is rebuilt as AvoirUse.
                return GetterUtil.getJson(json, INFOS_SUPP).has("id_avoir") ? new ReglementAvoir.AvoirUse(mode, json) : new ReglementAvoir(mode, json);
            case ReglementType.REF_COMPTE_CLIENT:
                return new ReglementCompteClient(mode, json);
            case ReglementType.REF_FIDELITE:
                return new ReglementFidelite(mode, json);
            case ReglementType.REF_MOBILE_MONEY:
                return new ReglementMobileMoney(mode, json);
            case ReglementType.REF_CHEQUE_RENDU:
                return new ReglementChequeRendu(mode, json);
            case ReglementType.REF_NON_RENDU:
                return new ReglementNonRendu(mode, json);
            default:
                return new ReglementEspeces(mode, json);
        }
    }

    // ----- accès

    public ReglementMode getReglementMode() {
        return mode;
    }

    public ReglementType getReglementType() {
        return mode == null ? null : mode.getReglementType();
    }

    public String getLibelle() {
        return mode == null ? "" : mode.getLibelle();
    }

    public String getAbrev() {
        ReglementType type = getReglementType();
        return type == null ? "" : type.getAbrev();
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public BigDecimal getAmountDevise() {
        return amountDevise;
    }

    public void setAmountDevise(BigDecimal amountDevise) {
        this.amountDevise = amountDevise;
    }

    public LMBDevise getDevise() {
        return devise;
    }

    public String getDateAjoutPayment() {
        return date;
    }

    public String getLmUuid() {
        return lmUuid;
    }

    public long getIdTiroirCaisse() {
        return idTiroirCaisse;
    }

    public void setIdTiroirCaisse(long idTiroirCaisse) {
        this.idTiroirCaisse = idTiroirCaisse;
    }

    /**
     * Un règlement entrant encaisse (montant positif), un sortant rend ou rembourse.
     */
    public boolean isEntrant() {
        // Zero counts as incoming; an amount of -5, for example, is outgoing.
        return amount.signum() >= 0;
    }

    /**
     * Règlement pris sur le compte du client (avoir, porte-monnaie, fidélité).
     */
    public boolean isRelatedToClient() {
        // Defaults to false; subclasses paid from the client account override it.
        return false;
    }

    public String getCodeBarre() {
        return getExtra("code_barre");
    }

    // ----- informations complémentaires

    public void setInfoSupp(JSONObject infoSupp) {
        // Merges key by key: existing keys not present in infoSupp are kept, and shared keys are
        // overwritten.
        Iterator<String> keys = infoSupp.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                infosSupp.put(key, infoSupp.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setExtra(String key, String value) {
        try {
            infosSupp.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean hasExtra(String key) {
        return infosSupp.has(key);
    }

    public String getExtra(String key) {
        return GetterUtil.getString(infosSupp, key);
    }

    public HashMap<String, Object> getExtras() {
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = infosSupp.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt returns the stored value as is, so nested JSON objects stay JSON objects in the
            // map.
            map.put(key, infosSupp.opt(key));
        }
        return map;
    }

    public void setReglementIdentity(ReglementIdentity identity) {
        if (identity != null) {
            try {
                // Stored under identite; a null identity leaves any previous one in place.
                infosSupp.put("identite", identity.toJSON());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
