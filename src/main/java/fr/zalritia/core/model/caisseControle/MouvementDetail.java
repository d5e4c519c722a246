/*
 * Plain holder for one counted line; its fields are public and are set directly by DeviseDetail.
 */
package fr.zalritia.core.model.caisseControle;

import java.math.BigDecimal;

/**
 * Ligne d'un comptage : quantité de billets / pièces / titres d'une valeur, pour un type de
 * règlement et une devise.
 */
public class MouvementDetail {
    public Long idDevise;
    public Long idReglementType;
    public int qte;
    public BigDecimal amt;
    public String operateurReglement;
    public String codeBarreReglement;

    public MouvementDetail(long idDevise, long idReglementType, int qte, BigDecimal amt) {
        this.idDevise = idDevise;
        this.idReglementType = idReglementType;
        this.qte = qte;
        this.amt = amt;
    }

    public BigDecimal getTotal() {
        // Unit amount times quantity: 5 units of 20.00 give 100.00, and a quantity of 0 gives
        // zero.
        return amt.multiply(new BigDecimal(qte));
    }
}
