/*
 * Immutable pair of a seller id and the quantity of a line credited to that seller, both set only
 * by the constructor.
 */
package fr.zalritia.core.model.document;

import java.math.BigDecimal;

/**
 * Part d'une ligne attribuée à un vendeur.
 */
public class VenteLineDetailVendeur {
    private final long idVendeur;
    private final BigDecimal qte;

    public VenteLineDetailVendeur(long idVendeur, BigDecimal qte) {
        this.idVendeur = idVendeur;
        this.qte = qte;
    }

    public long getIdVendeur() { return idVendeur; }
    public BigDecimal getQte() { return qte; }
}
