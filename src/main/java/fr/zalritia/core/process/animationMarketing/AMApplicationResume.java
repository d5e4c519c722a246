/*
 * Lists the animations whose conditions are met. For each one it keeps its validated condition
 * groups, without duplicates, and the coupon presented, if any. An animation disappears once its
 * last group is removed. ApplyAMProcess reads it to decide which animations to keep and which to
 * apply.
 */
package fr.zalritia.core.process.animationMarketing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Animations dont les conditions sont remplies : pour chacune, ses groupes de conditions validés
 * et le coupon présenté éventuel.
 */
public class AMApplicationResume {

    /**
     * A LinkedHashMap, so getIdAms and getAllGroupes keep the order in which animations were first
     * added.
     */
    private final LinkedHashMap<Long, List<Long>> groupesByAm = new LinkedHashMap<>();
    private final HashMap<Long, String> coupons = new HashMap<>();

    public void put(long idAm, long idGroupe) {
        List<Long> groupes = groupesByAm.get(idAm);
        if (groupes == null) {
            groupes = new ArrayList<>();
            groupesByAm.put(idAm, groupes);
        }
        if (!groupes.contains(idGroupe)) {
            groupes.add(idGroupe);
        }
    }

    public void put(long idAm, long idGroupe, String coupon) {
        put(idAm, idGroupe);
        // A later coupon for the same animation replaces the earlier one.
        coupons.put(idAm, coupon);
    }

    public void remove(long idAm, long idGroupe) {
        List<Long> groupes = groupesByAm.get(idAm);
        if (groupes != null) {
            // The long argument is boxed, so this removes the group by value, not by index.
            groupes.remove(idGroupe);
            if (groupes.isEmpty()) {
                removeAm(idAm);
            }
        }
    }

    public void removeAm(Long idAm) {
        groupesByAm.remove(idAm);
        coupons.remove(idAm);
    }

    public Set<Long> getIdAms() {
        // This returns the live key set. Removing an animation while iterating over it would break
        // the iteration.
        return groupesByAm.keySet();
    }

    public List<Long> getGroupes(long idAm) {
        List<Long> groupes = groupesByAm.get(idAm);
        // The list returned for a known animation is the stored one. An unknown animation gets a
        // new empty list that is not stored.
        return groupes == null ? new ArrayList<>() : groupes;
    }

    public List<Long> getAllGroupes() {
        List<Long> all = new ArrayList<>();
        for (List<Long> groupes : groupesByAm.values()) {
            all.addAll(groupes);
        }
        return all;
    }

    public String getCoupon(long idAm) {
        return coupons.get(idAm);
    }
}
