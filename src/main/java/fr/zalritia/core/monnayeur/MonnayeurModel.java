/*
 * Keeps the coin machines declared on the till as one JSON array in private SharedPreferences, and
 * computes change in a machine's currency. Every static accessor reloads the whole list, and add
 * and delete rewrite it entirely, so instances are snapshots and the synchronized methods keep
 * each read-modify-write cycle whole within the process. The first entry is the one the till uses.
 */
package fr.zalritia.core.monnayeur;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.DeviseHolder;
import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.tpe.utils.Utils;

/**
 * Monnayeur (caisse automatique) déclaré sur la caisse : nom, adresse réseau et devise. Gardé dans
 * les préférences "monnayeurs". Il encaisse le montant inséré et rend la monnaie en billets et
 * pièces de sa devise.
 */
public class MonnayeurModel {

    /**
     * Used both as the preferences file name and as the key of the JSON string inside it.
     */
    private static final String PREFS = "monnayeurs";

    private final String name;
    private final String adresse;
    private final long idDevise;

    private MonnayeurModel(String name, String adresse, long idDevise) {
        this.name = name;
        this.adresse = adresse;
        this.idDevise = idDevise;
    }

    private static SharedPreferences prefs() {
        return CommonsCore.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<MonnayeurModel> load() {
        List<MonnayeurModel> list = new ArrayList<>();
        // A missing key reads as an empty array, so a fresh install yields an empty list.
        JSONArray array = Utils.JSONUtils.getJSONArray(prefs().getString(PREFS, "[]"));
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = Utils.JSONUtils.getJSONObject(array, i);
            // optLong gives 0 when id_devise is absent, so such an entry loads with currency id 0.
            list.add(new MonnayeurModel(Utils.JSONUtils.getString(o, "nom"), Utils.JSONUtils.getString(o, "adresse"), o.optLong("id_devise")));
        }
        return list;
    }

    private static void store(List<MonnayeurModel> list) {
        JSONArray array = new JSONArray();
        for (MonnayeurModel m : list) {
            JSONObject o = new JSONObject();
            Utils.JSONUtils.put(o, "nom", m.name);
            Utils.JSONUtils.put(o, "adresse", m.adresse);
            Utils.JSONUtils.put(o, "id_devise", m.idDevise);
            array.put(o);
        }
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // a load right after sees the new list.
        prefs().edit().putString(PREFS, array.toString()).apply();
    }

    public static synchronized List<MonnayeurModel> getActiveMonnayeurs() {
        return load();
    }

    /** Le monnayeur de la caisse (le premier déclaré), null s'il n'y en a pas. */
    public static synchronized MonnayeurModel get() {
        List<MonnayeurModel> list = load();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Déclare un monnayeur dans la devise courante. */
    public static synchronized MonnayeurModel add(String nom, String adresse) {
        List<MonnayeurModel> list = load();
        // The currency is captured when the machine is declared and does not follow later currency
        // changes.
        MonnayeurModel m = new MonnayeurModel(nom, adresse, DeviseHolder.getCurrentId());
        list.add(m);
        store(list);
        return m;
    }

    public synchronized void delete() {
        List<MonnayeurModel> list = load();
        for (int i = 0; i < list.size(); i++) {
            // Entries are matched on name and address; only the first match is removed, and the
            // list is stored again even when nothing matched.
            if (list.get(i).name.equals(name) && list.get(i).adresse.equals(adresse)) {
                list.remove(i);
                break;
            }
        }
        store(list);
    }

    public String getName() {
        return name;
    }

    public String getAdresse() {
        return adresse;
    }

    public long getIdDevise() {
        return idDevise;
    }

    /**
     * Monnaie rendue pour un paiement de {@code montant} quand {@code recu} a été inséré : coupures
     * (de la plus grande à la plus petite) et leur nombre. Vide si rien n'est à rendre.
     */
    public Map<BigDecimal, Integer> rendreMonnaie(BigDecimal montant, BigDecimal recu) {
        Map<BigDecimal, Integer> rendu = new LinkedHashMap<>();
        // The amount left to give back; when recu is below montant it is negative and no
        // denomination is used.
        BigDecimal reste = recu.subtract(montant);
        LMBDevise devise = LMBDevise.getByID(idDevise);
        // TreeSet orders by compareTo, so equal values such as 2 and 2.00 appear once; an unknown
        // currency leaves it empty and the result is an empty map.
        TreeSet<BigDecimal> coupures = new TreeSet<>();
        if (devise != null) {
            coupures.addAll(devise.getBillets());
            coupures.addAll(devise.getPieces());
        }
        // Greedy pass from the largest value: 7.50 to return with 5, 2 and 0.50 available gives
        // one of each; a remainder below the smallest value is not returned.
        for (BigDecimal c : coupures.descendingSet()) {
            // Zero or negative values are skipped, which also keeps the division below from
            // dividing by zero.
            if (c.signum() <= 0) continue;
            // divideToIntegralValue truncates, so 7.50 divided by 5 gives 1.
            int n = reste.divideToIntegralValue(c).intValue();
            if (n > 0) {
                rendu.put(c, n);
                reste = reste.subtract(c.multiply(BigDecimal.valueOf(n)));
            }
        }
        return rendu;
    }
}
