/*
 * Holds what is counted or expected for one payment type, grouped by currency id, plus a separate
 * list of payments tracked one by one. The public add overloads record aggregated lines with no
 * operator or barcode. addReglement stores a single payment in that list and also as a one-unit
 * element, so getTotalByDevise and getTotalsByDevises always include individually tracked
 * payments. The cash-in type is refused there.
 */
package fr.zalritia.core.caisse;

import fr.zalritia.core.model.payment.ReglementType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ce qui est compté (ou attendu) pour un type de règlement dans une caisse : par devise, les
 * éléments comptés, et la liste des règlements un à un pour les types qui le demandent.
 */
public class ControleReglementType {

    private final long reglementTypeID;
    /**
     * LinkedHashMap keeps currencies in first-insertion order for get(); each list keeps its
     * amounts in call order.
     */
    private final Map<Long, List<ControleReglementElement>> elements = new LinkedHashMap<>();
    private final List<ControleReglement> reglements = new ArrayList<>();

    public ControleReglementType(long reglementTypeID) {
        this.reglementTypeID = reglementTypeID;
    }

    public long getReglementTypeID() {
        return reglementTypeID;
    }

    public void add(long idDevise, BigDecimal montant, int quantite) {
        add(idDevise, montant, quantite, "", "");
    }

    public void add(Long idDevise, BigDecimal montant, int quantite) {
        // Unboxing throws NullPointerException when idDevise is null.
        add(idDevise.longValue(), montant, quantite);
    }

    private void add(long idDevise, BigDecimal montant, int quantite, String operateur, String codeBarre) {
        // The list is created on the first amount recorded for a currency.
        List<ControleReglementElement> list = elements.get(idDevise);
        if (list == null) {
            list = new ArrayList<>();
            elements.put(idDevise, list);
        }
        list.add(new ControleReglementElement(montant, quantite, operateur, codeBarre));
    }

    /**
     * Règlement attendu un par un (chèques, titres) ; les espèces ne se comptent qu'en total.
     */
    public void addReglement(String uuid, long idReglement, long idReglementType, BigDecimal montant, long idDevise, String codeBarre, String operateur)
            throws ControleDeCaisse.NoEspecesException {
        // The cash-in type is refused before anything is stored, so neither the payment list nor
        // the totals change.
        if (idReglementType == ReglementType.getEspeceEntrantID()) {
            throw new ControleDeCaisse.NoEspecesException();
        }
        reglements.add(new ControleReglement(uuid, idReglement, idReglementType, montant, idDevise, codeBarre, operateur));
        // Quantity 1, so the payment counts once in its currency's total.
        add(idDevise, montant, 1, operateur, codeBarre);
    }

    public Map<Long, List<ControleReglementElement>> get() {
        // Returns the internal map itself, so a caller's changes show up in later totals.
        return elements;
    }

    public List<ControleReglement> getReglements() {
        return reglements;
    }

    public List<Long> getReglementsID() {
        List<Long> ids = new ArrayList<>();
        for (ControleReglement r : reglements) {
            ids.add(r.getReglementID());
        }
        return ids;
    }

    public BigDecimal getTotalByDevise(long idDevise) {
        // Starts from zero, so a currency with no elements yields 0 rather than null.
        BigDecimal total = BigDecimal.ZERO;
        List<ControleReglementElement> list = elements.get(idDevise);
        if (list != null) {
            for (ControleReglementElement e : list) {
                total = total.add(e.getTotal());
            }
        }
        return total;
    }

    public Map<Long, BigDecimal> getTotalsByDevises() {
        // A HashMap does not keep the currency order of elements.
        Map<Long, BigDecimal> totals = new HashMap<>();
        for (Long idDevise : elements.keySet()) {
            totals.put(idDevise, getTotalByDevise(idDevise));
        }
        return totals;
    }
}
