/*
 * Models a loyalty programme row whose acquisition and consumption rules are stored as JSON arrays
 * of {ref_regle, params} in two columns. getAcquisitionRule passes the acquisition array and the
 * programme key to FideliteAcquisitionRule.fromJSON. getConsumptionRule reads only the first
 * consumption entry, normalises its params and dispatches on ref_regle to the matching rule
 * factory. isActif treats a missing flag as active.
 */
package fr.zalritia.core.model.fidelity;

import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.FideliteAcquisitionRule;
import fr.zalritia.core.model.fidelity.FidelityConsumptionRules.ConsumptionArticle;
import fr.zalritia.core.model.fidelity.FidelityConsumptionRules.ConsumptionPercent;
import fr.zalritia.core.model.fidelity.FidelityConsumptionRules.ConsumptionReduction;
import fr.zalritia.core.model.fidelity.FidelityConsumptionRules.FideliteConsumptionRule;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Programme de fidélité (table fidelite_programmes) : règle d'acquisition des points et règle de
 * consommation, stockées en JSON ([{ref_regle, params}]).
 */
public class LMBFideliteProgramme extends LMBMetaModel {

    public static final String SQL_TABLE = "fidelite_programmes";
    public static final String PRIMARY = "id_fid_programme";
    public static final String LIB = "lib";
    public static final String ACTIF = "actif";
    public static final String PARAMS_ACQUISITION = "params_acquisition";
    public static final String PARAMS_CONSOMMATION = "params_consommation";

    public LMBFideliteProgramme() {
        super();
    }

    public LMBFideliteProgramme(HashMap<String, Object> datas) {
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
        return new String[]{PRIMARY, LIB, ACTIF, PARAMS_ACQUISITION, PARAMS_CONSOMMATION};
    }

    public String getLib() {
        return getDataAsString(LIB);
    }

    /**
     * A row without the actif column counts as active; only a value read as false turns the
     * programme off.
     */
    public boolean isActif() {
        return !hasData(ACTIF) || getDataAsBoolean(ACTIF);
    }

    public FideliteAcquisitionRule getAcquisitionRule() {
        return FideliteAcquisitionRule.fromJSON(getDataAsJsonArray(PARAMS_ACQUISITION), getKeyValue());
    }

    /**
     * Règle de consommation des points (réduction en montant, en pourcentage, ou article offert).
     */
    public FideliteConsumptionRule getConsumptionRule() {
        // Only the first element of the consumption array is used and later entries are ignored;
        // an empty array or a non-object first entry yields null.
        JSONObject regle = getDataAsJsonArray(PARAMS_CONSOMMATION).optJSONObject(0);
        if (regle == null) {
            return null;
        }
        Object params = regle.opt("params");
        // params may be stored either as an array, whose first object is taken, or as a single
        // object; anything else, including an empty array, becomes an empty object, so the
        // factories always receive a non-null params.
        JSONObject first = params instanceof JSONArray ? ((JSONArray) params).optJSONObject(0) : (params instanceof JSONObject ? (JSONObject) params : null);
        if (first == null) {
            first = new JSONObject();
        }
        // An unknown or missing ref_regle falls to default and returns null, the same as having no
        // rule.
        switch (regle.optString("ref_regle")) {
            case ConsumptionPercent.REF_POURCENT:
                return ConsumptionPercent.fromParams(first);
            case ConsumptionReduction.REF_REDUCTION:
                return ConsumptionReduction.fromParams(first);
            case ConsumptionArticle.REF_ARTICLE:
                return ConsumptionArticle.fromParams(first, getKeyValue());
            default:
                return null;
        }
    }
}
