/*
 * Turns the back office's per-currency JSON of expected totals into one ControleReglementType per
 * payment type, each holding its amounts by currency.
 */
package fr.zalritia.core.caisse;

import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Contenu théorique d'une caisse tel que le back-office le renvoie : pour chaque devise, les
 * totaux par type de règlement ({id_devise: {totals: [{id_reglement_type, montant}]}}).
 */
public class TiroirCaisseFromLMB {

    private final JSONObject contenu;

    public TiroirCaisseFromLMB(JSONObject contenu) {
        // A null payload becomes an empty object, so getControleTheorique then returns an empty
        // map.
        this.contenu = contenu == null ? new JSONObject() : contenu;
    }

    public Map<Long, ControleReglementType> getControleTheorique() {
        Map<Long, ControleReglementType> theorique = new HashMap<>();
        java.util.Iterator<String> keys = contenu.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            JSONObject parDevise = contenu.optJSONObject(key);
            // Keys whose value is not a JSON object are skipped.
            if (parDevise == null) {
                continue;
            }
            // The id_devise field wins over the key. Without that field the key must parse as a
            // long, or Long.parseLong throws NumberFormatException.
            long idDevise = parDevise.has("id_devise")
                    ? GetterUtil.getLong(parDevise, "id_devise")
                    : Long.parseLong(key);
            JSONArray totals = GetterUtil.getJsonArray(parDevise, "totals");
            for (int i = 0; i < totals.length(); i++) {
                JSONObject total = totals.optJSONObject(i);
                long idType = GetterUtil.getLong(total, "id_reglement_type");
                // Types are merged across currencies. For example, type 3 at 10 in currency 1 and
                // at 5 in currency 2 gives a single entry holding both.
                ControleReglementType type = theorique.get(idType);
                if (type == null) {
                    type = new ControleReglementType(idType);
                    theorique.put(idType, type);
                }
                BigDecimal montant = GetterUtil.getBigDecimal(total, "montant");
                // Each total is stored as one element of quantity 1.
                type.add(idDevise, montant, 1);
            }
        }
        return theorique;
    }
}
