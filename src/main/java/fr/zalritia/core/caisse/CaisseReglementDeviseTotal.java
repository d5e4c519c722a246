/*
 * Immutable total keyed by currency and payment type, looked up by linear search.
 */
package fr.zalritia.core.caisse;

import java.math.BigDecimal;
import java.util.List;

/**
 * Total d'un type de règlement dans une devise (solde de caisse avant une opération).
 */
public class CaisseReglementDeviseTotal {
    private final long idDevise;
    private final long idReglementType;
    private final BigDecimal total;

    public CaisseReglementDeviseTotal(long idDevise, long idReglementType, BigDecimal total) {
        this.idDevise = idDevise;
        this.idReglementType = idReglementType;
        this.total = total;
    }

    public BigDecimal getTotal() {
        return total;
    }

    /**
     * With duplicates, the first match in list order wins; an empty list or no match gives null.
     */
    public static CaisseReglementDeviseTotal getElementInList(List<CaisseReglementDeviseTotal> list, long idDevise, long idReglementType) {
        for (CaisseReglementDeviseTotal t : list) {
            if (t.idDevise == idDevise && t.idReglementType == idReglementType) {
                return t;
            }
        }
        return null;
    }
}
