/*
 * Pair of a voucher code and its amount, fixed at construction; neither value is checked, so null
 * or negative amounts pass through unchanged.
 */
package fr.zalritia.core.model.payment;

import java.math.BigDecimal;

/**
 * Bon d'achat d'un client, utilisable comme règlement.
 */
public class BonAchat {
    private final String code;
    private final BigDecimal montant;

    public BonAchat(String code, BigDecimal montant) {
        this.code = code;
        this.montant = montant;
    }

    public String getCode() {
        return code;
    }

    public BigDecimal getMontant() {
        return montant;
    }
}
