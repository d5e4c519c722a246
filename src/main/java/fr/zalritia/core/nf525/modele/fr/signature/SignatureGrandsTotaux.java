/*
 * Signs a grand total of any period from its per-rate totals, total, perpetual totals, timestamp
 * and period identifier, chained to the grand total's last signature.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import fr.zalritia.core.nf525.modele.fr.grandsTotaux.GrandTotalNF;

/** Signature d'un grand total : totaux par TVA, total, totaux perpétuels, horodatage, période. */
public class SignatureGrandsTotaux extends SignatureNF {

    private final GrandTotalNF grandTotal;

    public SignatureGrandsTotaux(GrandTotalNF grandTotal) {
        super(grandTotal.getVendeur(), String.valueOf(grandTotal.getIdFichier()), grandTotal.getLastSignature());
        this.grandTotal = grandTotal;
    }

    @Override
    protected void ajouterContenus() {
        // The field order is part of the signed text, so changing it makes existing signatures
        // fail verification against rebuilt content.
        ajouterContenu(grandTotal.getFormattedTTCTVA());
        ajouterContenu(grandTotal.getTotalTTC());
        ajouterContenu(grandTotal.getTotalPerpetuelReel());
        ajouterContenu(grandTotal.getTotalPerpetuelAbs());
        ajouterContenu(grandTotal.getGDH());
        ajouterContenu(grandTotal.getIdPeriode());
    }
}
