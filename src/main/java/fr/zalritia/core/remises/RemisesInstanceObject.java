/*
 * Keeps the discounts of a document or a line in one list per level, with add, remove, filtered
 * get and copy. apply computes one level's total and hands each remise its HT and TTC amounts.
 * toJSON and fromJSON store the levels under their enum names, and newInstance lets copy return
 * the same subclass, such as Doc.
 */
package fr.zalritia.core.remises;

import android.util.Pair;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Remises d'un document ou d'une ligne, rangées par niveau d'application, et leur calcul.
 */
public class RemisesInstanceObject {

    /**
     * The constructor fills every level with an empty list, so get(type) never returns null inside
     * this class.
     */
    private final EnumMap<RemiseInstanceType, List<Remise>> remises = new EnumMap<>(RemiseInstanceType.class);

    public RemisesInstanceObject() {
        for (RemiseInstanceType type : RemiseInstanceType.values()) {
            remises.put(type, new ArrayList<>());
        }
    }

    public void add(RemiseInstanceType type, Remise remise) {
        remises.get(type).add(remise);
    }

    /**
     * Removes the first element equal to remise from that level only, and reports whether one was
     * found.
     */
    public boolean remove(RemiseInstanceType type, Remise remise) {
        return remises.get(type).remove(remise);
    }

    /**
     * Searches the levels in enum order and stops after the first removal, so a remise present at
     * two levels loses only its first occurrence.
     */
    public boolean remove(Remise remise) {
        for (List<Remise> list : remises.values()) {
            if (list.remove(remise)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remises des niveaux demandés ; sans niveau, toutes.
     */
    public List<Remise> get(RemiseInstanceType... types) {
        List<Remise> ret = new ArrayList<>();
        // A null or empty varargs array means every level, in enum order.
        if (types == null || types.length == 0) {
            types = RemiseInstanceType.values();
        }
        for (RemiseInstanceType type : types) {
            ret.addAll(remises.get(type));
        }
        return ret;
    }

    public boolean isEmpty(RemiseInstanceType... types) {
        return get(types).isEmpty();
    }

    public void clear(RemiseInstanceType type) {
        remises.get(type).clear();
    }

    /**
     * Copie indépendante des niveaux demandés.
     */
    public RemisesInstanceObject copy(RemiseInstanceType... types) {
        // Going through newInstance keeps the runtime type, so copying a Doc gives a Doc.
        RemisesInstanceObject copy = newInstance();
        if (types == null || types.length == 0) {
            types = RemiseInstanceType.values();
        }
        for (RemiseInstanceType type : types) {
            for (Remise r : remises.get(type)) {
                copy.add(type, r.getCopie());
            }
        }
        return copy;
    }

    protected RemisesInstanceObject newInstance() {
        return new RemisesInstanceObject();
    }

    /**
     * Applique les remises d'un niveau sur un montant TTC (ou HT en mode HT) pour la quantité
     * donnée. Chaque remise reçoit son montant ; le total remisé est renvoyé.
     * ratioHtTtc convertit le montant calculé dans l'autre base (HT/TTC).
     */
    public BigDecimal apply(RemiseInstanceType type, BigDecimal montant, BigDecimal qte, final boolean baseTTC, final BigDecimal ratioHtTtc) {
        List<Remise> toApply = remises.get(type);
        // With nothing to apply or a zero amount, every remise of the level still gets zero
        // amounts, so figures left by an earlier call do not linger.
        if (toApply.isEmpty() || montant.signum() == 0) {
            for (Remise r : toApply) {
                r.setMontants(BigDecimal.ZERO, BigDecimal.ZERO, qte);
            }
            return BigDecimal.ZERO;
        }
        final BigDecimal qteBase = qte;
        // The callback gets each remise with its amount in the chosen base and converts it with
        // ratioHtTtc. In TTC mode, an amount of 12 with a ratio of 0.833333 sets TTC 12 and HT
        // 9.999996, rounded half-up to 6 decimals.
        AlgoRemise algo = new AlgoRemise(montant, toApply, qte, true, (remise, tm) -> {
            BigDecimal amt = tm.remiseAmt;
            BigDecimal other = amt.multiply(ratioHtTtc);
            if (baseTTC) {
                remise.setMontants(amt, other.setScale(6, RoundingMode.HALF_UP), qteBase);
            } else {
                remise.setMontants(other.setScale(6, RoundingMode.HALF_UP), amt, qteBase);
            }
        });
        Pair<RemiseApplicationDetails, BigDecimal> result = algo.execute();
        return result.second;
    }


    /**
     * Levels with no remise are left out, so an empty object means no discounts; on a
     * JSONException the trace is printed and the object built so far is returned.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            for (RemiseInstanceType type : RemiseInstanceType.values()) {
                if (!remises.get(type).isEmpty()) {
                    JSONArray array = new JSONArray();
                    for (Remise r : remises.get(type)) {
                        array.put(r.toJSON());
                    }
                    json.put(type.name(), array);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Adds to the existing lists rather than replacing them; array entries that are not JSON
     * objects are skipped.
     */
    protected void fill(JSONObject json) {
        for (RemiseInstanceType type : RemiseInstanceType.values()) {
            JSONArray array = GetterUtil.getJsonArray(json, type.name());
            for (int i = 0; i < array.length(); i++) {
                JSONObject jr = array.optJSONObject(i);
                if (jr != null) {
                    add(type, Remise.fromJSON(jr));
                }
            }
        }
    }

    public static RemisesInstanceObject fromJSON(JSONObject json) {
        RemisesInstanceObject rio = new RemisesInstanceObject();
        rio.fill(json);
        return rio;
    }

    /**
     * Remises au niveau du document (remises globales).
     */
    public static class Doc extends RemisesInstanceObject {
        public static Doc fromJSON(LMDocument doc, JSONObject json) {
            Doc rio = new Doc();
            rio.fill(json);
            return rio;
        }

        @Override
        protected RemisesInstanceObject newInstance() {
            return new Doc();
        }
    }
}
