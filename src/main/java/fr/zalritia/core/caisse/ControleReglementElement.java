/*
 * One counted line of a cash check. A null operator or barcode is stored as an empty string, so
 * those getters never return null.
 */
package fr.zalritia.core.caisse;

import java.math.BigDecimal;

/**
 * Ligne comptée d'un contrôle de caisse : montant unitaire, quantité (billets, pièces, titres),
 * opérateur et code barre du titre.
 */
public class ControleReglementElement {
    private final BigDecimal montant;
    private final int quantite;
    private final String operateur;
    private final String codeBarre;

    public ControleReglementElement(BigDecimal montant, int quantite, String operateur, String codeBarre) {
        this.montant = montant;
        this.quantite = quantite;
        this.operateur = operateur == null ? "" : operateur;
        this.codeBarre = codeBarre == null ? "" : codeBarre;
    }

    public BigDecimal getMontant() { return montant; }
    public int getQuantite() { return quantite; }
    public String getOperateur() { return operateur; }
    public String getCodeBarre() { return codeBarre; }

    public BigDecimal getTotal() {
        // Multiplies the unit amount by the quantity in BigDecimal, keeping the amount's scale:
        // 20.00 times 3 gives 60.00, and a zero quantity gives zero.
        return montant.multiply(new BigDecimal(quantite));
    }
}
