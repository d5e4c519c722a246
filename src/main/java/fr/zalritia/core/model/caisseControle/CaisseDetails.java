/*
 * Wraps the JSON of a cash count and parses it once, in the constructor, into one DeviseDetail per
 * currency and a list of ignored payment-type ids. Lookups go by currency first and payment type
 * second, and a missing currency or type reads as zero. Cash is told apart from other payments by
 * comparing each movement's type with the cash-in and cash-out ids from ReglementType. The cash
 * and non-cash lists split the movements between them.
 */
package fr.zalritia.core.model.caisseControle;

import fr.zalritia.core.model.payment.ReglementType;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comptage (ou contenu théorique) d'une caisse, tel qu'enregistré en JSON par le contrôle :
 * un détail par devise (tableau "details"), les règlements contrôlés un à un et les types ignorés.
 */
public class CaisseDetails {

    public static final String IGNORED_TYPES = "ignored_types";

    private final JSONObject json;
    private final List<DeviseDetail> deviseDetails = new ArrayList<>();
    private final List<Long> ignoredTypes = new ArrayList<>();

    public CaisseDetails(JSONObject json) {
        // A null JSON yields an empty count, so isEmpty is true and every total is zero.
        this.json = json == null ? new JSONObject() : json;
        JSONArray details = GetterUtil.getJsonArray(this.json, "details");
        for (int i = 0; i < details.length(); i++) {
            JSONObject value = details.optJSONObject(i);
            // Entries of details that are not objects are skipped.
            if (value != null) {
                deviseDetails.add(new DeviseDetail(value));
            }
        }
        JSONArray ignored = GetterUtil.getJsonArray(this.json, IGNORED_TYPES);
        for (int i = 0; i < ignored.length(); i++) {
            // optLong gives 0 for an entry that is not a number.
            ignoredTypes.add(ignored.optLong(i));
        }
    }

    public boolean isEmpty() {
        return deviseDetails.isEmpty();
    }

    public JSONObject toJson() {
        // Returns the JSON as received; the parsed lists are built from it and are not written
        // back.
        return json;
    }

    public List<DeviseDetail> getDeviseDetails() {
        return deviseDetails;
    }

    public List<Long> getDevises() {
        List<Long> devises = new ArrayList<>();
        for (DeviseDetail d : deviseDetails) {
            devises.add(d.getIdDevise());
        }
        return devises;
    }

    public List<Long> getIgnoredTypes() {
        return ignoredTypes;
    }

    /**
     * Linear search; if the same currency appears twice, only its first detail is ever found.
     */
    private DeviseDetail getDevise(long idDevise) {
        for (DeviseDetail d : deviseDetails) {
            if (d.getIdDevise() == idDevise) {
                return d;
            }
        }
        return null;
    }

    public BigDecimal getTotal(long idDevise, long idReglementType) {
        DeviseDetail d = getDevise(idDevise);
        // An absent currency gives zero rather than null, as does an absent type inside
        // DeviseDetail.getTotal.
        return d == null ? BigDecimal.ZERO : d.getTotal(idReglementType);
    }

    public BigDecimal getTotal(Long idDevise, Long idReglementType) {
        // Unboxes both ids, so a null argument throws NullPointerException.
        return getTotal(idDevise.longValue(), idReglementType.longValue());
    }

    /**
     * Espèces de la devise : entrées moins sorties.
     */
    public BigDecimal getTotalEspece(long idDevise) {
        // Adds the two per-type totals stored for the currency; either one is zero when missing.
        return getTotal(idDevise, ReglementType.getEspeceEntrantID()).add(getTotal(idDevise, ReglementType.getEspeceSortantID()));
    }

    public BigDecimal getTotalEspece(Long idDevise) {
        return getTotalEspece(idDevise.longValue());
    }

    public List<MouvementDetail> getEspecesMouvs(Long idDevise) {
        List<MouvementDetail> mouvs = new ArrayList<>();
        DeviseDetail d = getDevise(idDevise);
        if (d != null) {
            long entrant = ReglementType.getEspeceEntrantID();
            long sortant = ReglementType.getEspeceSortantID();
            for (MouvementDetail m : d.getAllMouvs()) {
                // Keeps only the cash-in and cash-out movements of one currency, in their stored
                // order; an unknown currency gives an empty list.
                if (m.idReglementType == entrant || m.idReglementType == sortant) {
                    mouvs.add(m);
                }
            }
        }
        return mouvs;
    }

    /**
     * Complements getEspecesMouvs across all currencies: every movement whose type is neither
     * cash-in nor cash-out, grouped by currency in detail order.
     */
    public List<MouvementDetail> getAllNonEspeceMouvementDetails() {
        List<MouvementDetail> mouvs = new ArrayList<>();
        long entrant = ReglementType.getEspeceEntrantID();
        long sortant = ReglementType.getEspeceSortantID();
        for (DeviseDetail d : deviseDetails) {
            for (MouvementDetail m : d.getAllMouvs()) {
                if (m.idReglementType != entrant && m.idReglementType != sortant) {
                    mouvs.add(m);
                }
            }
        }
        return mouvs;
    }
}
