/*
 * Parses one currency entry of a cash count: its id, the counted lines into MouvementDetail
 * objects, and the per-type totals into a map keyed by payment-type id. Everything is read once in
 * the constructor, and the getters hand out the live list and map.
 */
package fr.zalritia.core.model.caisseControle;

import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Détail d'un comptage pour une devise : lignes comptées et totaux par type de règlement
 * ({id_devise, mouvements: [...], totals: [{id_reglement_type, montant}]}).
 */
public class DeviseDetail {
    private final long idDevise;
    private final List<MouvementDetail> mouvs = new ArrayList<>();
    private final Map<Long, BigDecimal> totals = new LinkedHashMap<>();

    public DeviseDetail(JSONObject json) {
        idDevise = GetterUtil.getLong(json, "id_devise");
        JSONArray mouvements = GetterUtil.getJsonArray(json, "mouvements");
        for (int i = 0; i < mouvements.length(); i++) {
            JSONObject m = mouvements.optJSONObject(i);
            // Movement entries that are not objects are skipped.
            if (m == null) {
                continue;
            }
            MouvementDetail detail = new MouvementDetail(idDevise, GetterUtil.getLong(m, "id_reglement_type"),
                    GetterUtil.getInt(m, "quantite", 1), GetterUtil.getBigDecimal(m, "montant"));
            // The operator and barcode are set on the line after construction because the
            // constructor does not take them.
            detail.operateurReglement = GetterUtil.getString(m, "operateur_reglement");
            detail.codeBarreReglement = GetterUtil.getString(m, "code_barre_reglement");
            mouvs.add(detail);
        }
        JSONArray tot = GetterUtil.getJsonArray(json, "totals");
        for (int i = 0; i < tot.length(); i++) {
            JSONObject t = tot.optJSONObject(i);
            if (t != null) {
                // The map keeps JSON order; a type listed twice keeps the later amount.
                totals.put(GetterUtil.getLong(t, "id_reglement_type"), GetterUtil.getBigDecimal(t, "montant"));
            }
        }
    }

    public long getIdDevise() {
        return idDevise;
    }

    public List<MouvementDetail> getAllMouvs() {
        return mouvs;
    }

    public Map<Long, BigDecimal> getTotals() {
        return totals;
    }

    public BigDecimal getTotal(long idReglementType) {
        // A type with no stored total reads as zero rather than null.
        BigDecimal total = totals.get(idReglementType);
        return total == null ? BigDecimal.ZERO : total;
    }
}
