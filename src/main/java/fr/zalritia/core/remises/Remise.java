/*
 * Describes one discount, as a rate or an amount, with its label, code, application rule, ceiling,
 * optional quantity and origin. The discount algorithm writes the computed amounts in through
 * setMontants. toJSON and fromJSON round-trip the discount, and fromJSON rebuilds the right
 * subclass from the origin name. getCopie goes through that round trip. RemiseAM adds the
 * marketing-operation id and reference to the JSON, and RemiseFidelite only fixes its origin.
 */
package fr.zalritia.core.remises;

import android.content.Context;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.R;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remise (taux ou montant) appliquée à un document, une ligne ou un prix unitaire. Les montants
 * calculés (HT, TTC, unitaires) sont posés par l'algorithme de remise.
 */
public class Remise {

    /**
     * TAUX is a percentage and MONTANT a fixed amount. getDisplayableValue adds " %" only for
     * TAUX.
     */
    public enum Type { TAUX, MONTANT }

    /**
     * MEILLEUR : seule la meilleure remise s'applique ; CUMUL : toutes à partir du même montant ;
     * CASCADE : chacune sur ce que laissent les précédentes.
     */
    public enum RegleApplication { MEILLEUR, CUMUL, CASCADE }

    public enum Origine { REMISE_MANUELLE, REMISE_AM, REMISE_FIDELITE, REMISE_CODE }

    private final Type type;
    private BigDecimal value;
    private final String lib;
    private final String codeRemise;
    private final RegleApplication regleApplication;
    private final BigDecimal plafond;
    private BigDecimal qte;
    /**
     * Starts as REMISE_MANUELLE. Subclasses and fromJSON set it after construction.
     */
    protected Origine origine = Origine.REMISE_MANUELLE;

    /**
     * Stay at zero until setMontants or fromJSON sets them.
     */
    private BigDecimal montantHT = BigDecimal.ZERO;
    private BigDecimal montantTTC = BigDecimal.ZERO;
    private BigDecimal montantUnitaireHT = BigDecimal.ZERO;
    private BigDecimal montantUnitaireTTC = BigDecimal.ZERO;

    public Remise(Type type, BigDecimal value, String lib, String codeRemise) {
        // Short form: rule CASCADE, ceiling 100, no quantity.
        this(type, value, lib, codeRemise, RegleApplication.CASCADE, new BigDecimal(100), null);
    }

    public Remise(Type type, BigDecimal value, String lib, String codeRemise, RegleApplication regleApplication, BigDecimal plafond, BigDecimal qte) {
        this.type = type;
        // Null value, label and code become zero or empty, so the later calls on them do not hit
        // null. setValue can still put null back.
        this.value = value == null ? BigDecimal.ZERO : value;
        this.lib = lib == null ? "" : lib;
        this.codeRemise = codeRemise == null ? "" : codeRemise;
        this.regleApplication = regleApplication == null ? RegleApplication.CASCADE : regleApplication;
        // A missing ceiling defaults to 100, the same as the short constructor.
        this.plafond = plafond == null ? new BigDecimal(100) : plafond;
        this.qte = qte;
    }

    public Type getType() { return type; }
    public BigDecimal getValue() { return value; }
    public void setValue(BigDecimal value) { this.value = value; }
    public String getCodeRemise() { return codeRemise; }
    public RegleApplication getRegleApplication() { return regleApplication; }
    public BigDecimal getPlafond() { return plafond; }
    public BigDecimal getQte() { return qte; }
    /**
     * Takes an int and stores it as a BigDecimal.
     */
    public void setQte(int qte) { this.qte = new BigDecimal(qte); }
    /**
     * Returns origine.
     */
    public Origine getRaison() { return origine; }

    public BigDecimal getMontantHT() { return montantHT; }
    public BigDecimal getMontantTTC() { return montantTTC; }
    public BigDecimal getMontantUnitaireHT() { return montantUnitaireHT; }
    public BigDecimal getMontantUnitaireTTC() { return montantUnitaireTTC; }

    /**
     * Pose le montant de la remise calculé sur un montant TTC (ou HT selon le mode) ; l'autre
     * montant est déduit du rapport ht/ttc de la base, et les unitaires de la quantité.
     */
    void setMontants(BigDecimal montantTTC, BigDecimal montantHT, BigDecimal qteBase) {
        this.montantTTC = montantTTC;
        this.montantHT = montantHT;
        // Example: 12 TTC over a quantity of 4 gives 3.000000 TTC per unit, at 6 decimals rounded
        // half up. A null or zero quantity makes the unit amounts equal to the totals.
        if (qteBase != null && qteBase.signum() != 0) {
            this.montantUnitaireTTC = montantTTC.divide(qteBase, 6, RoundingMode.HALF_UP);
            this.montantUnitaireHT = montantHT.divide(qteBase, 6, RoundingMode.HALF_UP);
        } else {
            this.montantUnitaireTTC = montantTTC;
            this.montantUnitaireHT = montantHT;
        }
    }

    public String getLib(Context context) {
        // A non-blank label wins. Otherwise the label is the remise resource text followed by the
        // displayed value.
        if (StringUtils.isNotBlank(lib)) {
            return lib;
        }
        return CommonsCore.getResourceString(context, R.string.remise) + " " + getDisplayableValue();
    }

    public String getInfos(Context context) {
        // The code is added in brackets only when it is not blank.
        return getLib(context) + (StringUtils.isNotBlank(codeRemise) ? " (" + codeRemise + ")" : "");
    }

    /**
     * "10 %" pour un taux, "2.50" pour un montant.
     */
    public String getDisplayableValue() {
        // Trailing zeros are stripped and plain notation is kept: 10.00 gives "10 %" for a rate,
        // and 2.50 gives "2.5" for an amount.
        String val = value.stripTrailingZeros().toPlainString();
        return type == Type.TAUX ? val + " %" : val;
    }

    public boolean isSameAs(Remise other) {
        // Values are compared with compareTo, so 10 and 10.00 match. Rule, ceiling, quantity and
        // amounts are not compared.
        return other != null && other.type == type && other.value.compareTo(value) == 0
                && other.lib.equals(lib) && other.codeRemise.equals(codeRemise) && other.origine == origine;
    }

    public Remise getCopie() {
        // Copies by a JSON round trip, so the copy has the same subclass and origin. Unit amounts
        // are not in the JSON and are copied by hand.
        Remise copie = fromJSON(toJSON());
        copie.montantUnitaireHT = montantUnitaireHT;
        copie.montantUnitaireTTC = montantUnitaireTTC;
        return copie;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type.name());
            json.put("valeur", value.toPlainString());
            json.put("lib", lib);
            json.put("code", codeRemise);
            json.put("regle", regleApplication.name());
            json.put("plafond", plafond.toPlainString());
            if (qte != null) {
                json.put("qte", qte.toPlainString());
            }
            json.put("origine", origine.name());
            json.put("montant_ht", montantHT.toPlainString());
            json.put("montant_ttc", montantTTC.toPlainString());
        } catch (JSONException e) {
            // A failing put is only logged, and the JSON built so far is returned.
            e.printStackTrace();
        }
        return json;
    }

    public static Remise fromJSON(JSONObject json) {
        // Any type other than MONTANT, including a missing one, is read as TAUX.
        Type type = GetterUtil.getString(json, "type").equals(Type.MONTANT.name()) ? Type.MONTANT : Type.TAUX;
        RegleApplication regle;
        try {
            // A rule name that is not one of the constants makes valueOf throw, and the rule falls
            // back to CASCADE.
            regle = RegleApplication.valueOf(GetterUtil.getString(json, "regle"));
        } catch (Exception e) {
            regle = RegleApplication.CASCADE;
        }
        // Quantity is read only when the key exists, and otherwise stays null as in the
        // constructor.
        BigDecimal qte = json.has("qte") ? GetterUtil.getBigDecimal(json, "qte") : null;
        BigDecimal plafond = json.has("plafond") ? GetterUtil.getBigDecimal(json, "plafond") : new BigDecimal(100);
        String origine = GetterUtil.getString(json, "origine");
        Remise remise;
        // The stored origin decides which class is rebuilt. An unknown or missing origin gives a
        // plain Remise.
        if (Origine.REMISE_AM.name().equals(origine)) {
            remise = new RemiseAM(type, GetterUtil.getBigDecimal(json, "valeur"), GetterUtil.getLong(json, "id_am"),
                    GetterUtil.getString(json, "ref_interne"), GetterUtil.getString(json, "lib"), GetterUtil.getString(json, "code"), regle, plafond, qte);
        } else if (Origine.REMISE_FIDELITE.name().equals(origine)) {
            // A loyalty discount is rebuilt from type, value and label only, so its code, rule,
            // ceiling and quantity fall back to their defaults.
            remise = new RemiseFidelite(type, GetterUtil.getBigDecimal(json, "valeur"), GetterUtil.getString(json, "lib"));
        } else {
            remise = new Remise(type, GetterUtil.getBigDecimal(json, "valeur"), GetterUtil.getString(json, "lib"), GetterUtil.getString(json, "code"), regle, plafond, qte);
            // REMISE_CODE has no subclass, so it is restored by setting the field after
            // construction.
            if (Origine.REMISE_CODE.name().equals(origine)) {
                remise.origine = Origine.REMISE_CODE;
            }
        }
        // Amounts are restored after construction, because the constructors always start them at
        // zero.
        remise.montantHT = GetterUtil.getBigDecimal(json, "montant_ht");
        remise.montantTTC = GetterUtil.getBigDecimal(json, "montant_ttc");
        return remise;
    }

    /**
     * Remise posée par une animation marketing.
     */
    public static class RemiseAM extends Remise {
        /**
         * Id of the marketing operation. toJSON writes it as id_am, which fromJSON reads back.
         */
        private final long idAM;
        private final String refInterne;

        public RemiseAM(Type type, BigDecimal value, long idAM, String refInterne, String lib, String code) {
            this(type, value, idAM, refInterne, lib, code, RegleApplication.CASCADE, new BigDecimal(100), null);
        }

        public RemiseAM(Type type, BigDecimal value, long idAM, String refInterne, String lib, String code, RegleApplication regle, BigDecimal plafond) {
            this(type, value, idAM, refInterne, lib, code, regle, plafond, null);
        }

        public RemiseAM(Type type, BigDecimal value, long idAM, String refInterne, String lib, String code, RegleApplication regle, BigDecimal plafond, BigDecimal qte) {
            super(type, value, lib, code, regle, plafond, qte);
            this.idAM = idAM;
            this.refInterne = refInterne == null ? "" : refInterne;
            // Set after super(), overriding the REMISE_MANUELLE default of the field.
            origine = Origine.REMISE_AM;
        }

        public long getIdAM() {
            return idAM;
        }

        public String getRefInterne() {
            return refInterne;
        }

        @Override
        public JSONObject toJSON() {
            JSONObject json = super.toJSON();
            try {
                // Adds the two extra keys that fromJSON reads when the origin is REMISE_AM.
                json.put("id_am", idAM);
                json.put("ref_interne", refInterne);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * Remise obtenue en consommant des points de fidélité.
     */
    public static class RemiseFidelite extends Remise {
        public RemiseFidelite(Type type, BigDecimal value, String lib) {
            // Uses the short constructor, so the code is empty, the rule is CASCADE and the
            // ceiling is 100.
            super(type, value, lib, "");
            origine = Origine.REMISE_FIDELITE;
        }
    }
}
