/*
 * Works out the total discount for an amount from a list of Remise objects in two passes.
 * firstIteration computes each discount's amount, keeps the largest single MEILLEUR candidate and
 * the lowest cap, then picks either that candidate or the summed others and caps the result.
 * secondIteration spreads the capped total back over the discounts through the listener and sums
 * their HT and TTC amounts. Fields filled by the first pass are read by the second and never
 * reset, so one instance serves one execute call.
 */
package fr.zalritia.core.remises;

import android.util.Pair;

import fr.zalritia.core.compta.Arrondis;
import fr.zalritia.core.compta.Maths;
import fr.zalritia.core.holder.DeviseHolder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class AlgoRemise {

    /**
     * This is a percentage cap relative to amt. It starts at 100 and only goes down as discounts
     * with lower caps are seen.
     */
    private BigDecimal plafond;

    public interface AlgoRemiseListener {
        void applyRemise(Remise remise, TempMontant montant);
    }

    private HashMap<Remise, TempMontant> details;

    private List<Remise> remises;
    private BigDecimal amt;
    private BigDecimal meilleurAmt;
    private Remise remiseMeilleur;
    private BigDecimal qte;
    private boolean doCalculs;
    private AlgoRemiseListener listener;

    AlgoRemise(BigDecimal amt, List<Remise> toApply, BigDecimal qte, boolean do_calcul, AlgoRemiseListener listener) {
        details = new HashMap<>();
        remiseMeilleur = null;
        meilleurAmt = BigDecimal.ZERO;

        this.amt = amt;
        this.remises = toApply;
        this.qte = qte;
        this.doCalculs = do_calcul;
        this.listener = listener;

        plafond = new BigDecimal(100);
    }

    /**
     * La remise est calulé en 2 passes :
     * Une première qui calcule tous les montants en jeu, Je dis montant parce que nous travaillons en ht ou ttc (amt) soit en Quantité (qté) selon le type de document où l'on applique la remise
     * Une seconde qui appliques les remises suivent les cas :
     * </br><li>Appliquer la meilleur remise</li>
     * </br><li>Appliquer toutes les remises en gérant les remises auxquelles la règle CUMUL est associé </li>
     * </br><li>Appliquer les remises rangés par ordre d'application</li>
     */
    Pair<RemiseApplicationDetails, BigDecimal> execute() {
        return firstIteration();
    }

    private Pair<RemiseApplicationDetails, BigDecimal> firstIteration() {
        BigDecimal montantRestant = amt;
        BigDecimal rem_tot = BigDecimal.ZERO;
        BigDecimal rem_amt;
        BigDecimal montant;
        BigDecimal valueQte;
        for (Remise r : remises) {
            rem_amt = BigDecimal.ZERO;
            valueQte = r.getQte();
            montant = amt;
            if (doCalculs) {
                // For a negative quantity the discount's quantity is negated too, so the cascade
                // ratio valueQte / qte below stays positive.
                if (valueQte != null && qte.compareTo(BigDecimal.ZERO) < 0) {
                    //Je passe la valeur de la quantité de la remise en négatif
                    valueQte = valueQte.negate();
                }

                BigDecimal montantPourRemise = amt;
                if (valueQte != null) {
                    // Prorates the base to the discounted quantity. For example, amt 100 with qte
                    // 10 and a discount on 4 units gives a base of 40.
                    montantPourRemise = Arrondis.multiply(montantPourRemise, Arrondis.divide(valueQte, qte).abs());
                }

                plafond = min(plafond, r.getPlafond());
                if (r.getRegleApplication() == Remise.RegleApplication.MEILLEUR) {
                    if (r.getType() == Remise.Type.TAUX) {
                        montantPourRemise = percent(montantPourRemise, r.getValue());
                    } else {
                        montantPourRemise = r.getValue();
                    }
                    // Keeps the largest candidate by absolute value. MEILLEUR discounts leave
                    // rem_amt at zero here, so they never add to rem_tot.
                    if (meilleurAmt.abs().compareTo(montantPourRemise.abs()) < 0) {
                        meilleurAmt = montantPourRemise;
                        remiseMeilleur = r;
                    }

                } else {
                    if (r.getRegleApplication() == Remise.RegleApplication.CUMUL) {
                        rem_amt = Maths.getRemiseAmt(montantPourRemise, r);
                    } else if (r.getRegleApplication() == Remise.RegleApplication.CASCADE) {
                        if (valueQte != null) {
                            // Cascade works on what earlier discounts in the list left, so list
                            // order changes the result.
                            montantPourRemise = Arrondis.divide(Arrondis.multiply(valueQte, montantRestant), qte);
                        } else {
                            montantPourRemise = montantRestant;
                        }
                        rem_amt = Maths.getRemiseAmt(montantPourRemise, r);
                        montant = montantRestant;
                    }
                }
            } else {
                // Without calculations, the discount's stored TTC amount is taken unchanged.
                rem_amt = r.getMontantTTC();
            }

            rem_tot = rem_tot.add(rem_amt);
            montantRestant = montantRestant.subtract(rem_amt);
            details.put(r, new TempMontant(montant, rem_amt));
        }

        boolean isMeilleur = false;
        // The best single discount wins only when it is strictly larger in absolute value than the
        // combined total. A tie keeps the combined total.
        if (meilleurAmt.abs().compareTo(rem_tot.abs()) > 0) {
            isMeilleur = true;
        }

        BigDecimal rem_val;
        BigDecimal montant_plafond = percent(amt, plafond);

        // For a positive amount the smaller of cap and discount is kept; for negative amounts max
        // keeps the one nearer zero. For example, amt 200 with a cap of 30 gives 60, so a combined
        // discount of 80 becomes 60.
        if (amt.compareTo(BigDecimal.ZERO) > 0) {
            rem_val = min(montant_plafond, (isMeilleur ? meilleurAmt : rem_tot)).setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);
        } else {
            rem_val = max(montant_plafond, (isMeilleur ? meilleurAmt : rem_tot)).setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);
        }

        return new Pair<>(secondIteration(rem_val, isMeilleur), rem_val);
    }

    private RemiseApplicationDetails secondIteration(BigDecimal montantRestant, boolean isMeilleur) {
        TempMontant rem_montantDo, rem_montantAp;
        BigDecimal rem_amt;
        RemiseApplicationDetails rad = new RemiseApplicationDetails(amt);
        // montantRestant starts as the capped total and is handed out entry by entry in HashMap
        // iteration order.
        for (Map.Entry<Remise, TempMontant> e : details.entrySet()) {
            Remise r = e.getKey();
            rem_montantDo = e.getValue();
            rem_amt = rem_montantDo.remiseAmt.setScale(DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);

            if (doCalculs) {
                // In best mode the chosen discount receives the whole capped total against amt,
                // and every other entry falls to the zero branch.
                if (isMeilleur && r == remiseMeilleur) {
                    rem_montantAp = new TempMontant(amt, montantRestant);
                    listener.applyRemise(r, rem_montantAp);
                } else if (!isMeilleur && r.getRegleApplication() != Remise.RegleApplication.MEILLEUR && montantRestant.abs().compareTo(BigDecimal.ZERO) > 0) {
                    rem_montantAp = rem_montantDo;
                    // A discount gets its full amount while the budget covers it, otherwise only
                    // what is left. For example, a budget of 60 with discounts of 50 and 30 gives
                    // 50, then 10, and later entries get zero.
                    if (montantRestant.abs().compareTo(rem_amt.abs()) >= 0) {
                        rem_montantAp = new TempMontant(rem_montantAp.montantApplique, rem_amt);
                        montantRestant = montantRestant.subtract(rem_amt);
                    } else {
                        rem_montantAp = new TempMontant(rem_montantAp.montantApplique, montantRestant);
                        montantRestant = BigDecimal.ZERO;
                    }
                    listener.applyRemise(r, rem_montantAp);
                } else {
                    rem_montantAp = new TempMontant(amt, BigDecimal.ZERO);
                    listener.applyRemise(r, rem_montantAp);
                }
            }

            // Totals are read after the listener call, so any values it sets on the discount are
            // included.
            rad.montantHT = rad.montantHT.add(r.getMontantHT());
            rad.montantTTC = rad.montantTTC.add(r.getMontantTTC());
            rad.montantUnitaireTTC = rad.montantUnitaireTTC.add(r.getMontantUnitaireTTC());
            rad.montantUnitaireHT = rad.montantUnitaireHT.add(r.getMontantUnitaireHT());
        }
        return rad;
    }

    private static BigDecimal percent(BigDecimal a, BigDecimal b) {
        // Rounds half-down to the currency's decimals. With 2 decimals, 12.5 × 1 / 100 = 0.125
        // gives 0.12.
        return a.multiply(b).divide(new BigDecimal(100), DeviseHolder.getNbDeviseDecimals(), RoundingMode.HALF_DOWN);
    }

    private static BigDecimal min(BigDecimal a, BigDecimal b) {
        // compareTo ignores scale, so equal values such as 1.0 and 1.00 return b.
        return a.compareTo(b) >= 0 ? b : a;
    }

    private static BigDecimal max(BigDecimal a, BigDecimal b) {
        return a.compareTo(b) <= 0 ? b : a;
    }
}
