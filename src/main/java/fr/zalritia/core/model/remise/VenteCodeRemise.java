/*
 * A database-backed model of discount codes. Column names are constants, getDBModel lists them in
 * storage order, and the data map inherited from LMBMetaModel holds the values. The stored type
 * string is mapped to a TypeRemise, whose regle says whether the value is a rate or an amount.
 * getValues turns the JSON valeurs array into BigDecimals.
 */
package fr.zalritia.core.model.remise;

import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

/**
 * Code de remise utilisable en caisse (table codes_remises) : remise en taux ou en montant, fixe,
 * encadrée (valeurs min et max), libre ou choisie dans une liste ; disponible sur le document
 * (dispo_globale) et/ou sur une ligne (dispo_unitaire).
 */
public class VenteCodeRemise extends LMBMetaModel {

    public static final String SQL_TABLE = "codes_remises";
    public static final String PRIMARY = "id_code_remise";
    public static final String LIB = "lib";
    public static final String CODE_REMISE = "code_remise";
    public static final String TYPE_REMISE = "type_remise";
    public static final String VALEURS = "valeurs";
    public static final String DISPO_GLOBALE = "dispo_globale";
    public static final String DISPO_UNITAIRE = "dispo_unitaire";
    public static final String ACTIF = "actif";

    public enum Regle { taux, montant }

    public enum TypeRemise {
        taux_fixe(Regle.taux), taux_variable(Regle.taux), taux_libre(Regle.taux), taux_liste(Regle.taux),
        montant_fixe(Regle.montant), montant_variable(Regle.montant), montant_libre(Regle.montant), montant_liste(Regle.montant);

        /**
         * Set once per constant by the enum constructor. getRegle reads it, so callers can branch
         * on rate versus amount without listing all eight types.
         */
        final Regle regle;

        TypeRemise(Regle regle) {
            this.regle = regle;
        }
    }

    public VenteCodeRemise() {
        super();
    }

    public VenteCodeRemise(HashMap<String, Object> datas) {
        super(datas);
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, LIB, CODE_REMISE, TYPE_REMISE, VALEURS, DISPO_GLOBALE, DISPO_UNITAIRE, ACTIF};
    }

    public TypeRemise getTypeRemise() {
        try {
            // Any stored name that does not match a constant exactly falls back to taux_fixe
            // instead of throwing. For example, "Taux_fixe" with a capital letter yields
            // taux_fixe.
            return TypeRemise.valueOf(getDataAsString(TYPE_REMISE));
        } catch (IllegalArgumentException e) {
            return TypeRemise.taux_fixe;
        }
    }

    public Regle getRegle() {
        return getTypeRemise().regle;
    }

    /**
     * Valeurs du code : la valeur fixe, le min et le max d'un code encadré, ou la liste proposée.
     */
    public List<BigDecimal> getValues() {
        List<BigDecimal> values = new ArrayList<>();
        JSONArray array = getDataAsJsonArray(VALEURS);
        // The list keeps the array's order and length, one entry per element, each parsed by
        // GetterUtil.getBigDecimal. An empty array gives an empty list.
        for (int i = 0; i < array.length(); i++) {
            values.add(GetterUtil.getBigDecimal(array.opt(i)));
        }
        return values;
    }

    @Override
    public String toString() {
        // Returns the label, so lists or adapters that rely on toString show the code by its lib.
        return getDataAsString(LIB);
    }
}
