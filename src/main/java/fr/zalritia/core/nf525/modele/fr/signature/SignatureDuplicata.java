/*
 * Signs a reprint record, chained to the duplicata's last signature. The six fields are added in a
 * fixed order that any verification must rebuild identically.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import fr.zalritia.core.nf525.modele.fr.duplicata.DuplicataNF;

/** Signature d'une réimpression : identifiant, type, nombre d'impressions, opérateur, horodatage, ticket. */
public class SignatureDuplicata extends SignatureNF {

    private final DuplicataNF duplicata;

    public SignatureDuplicata(DuplicataNF duplicata) {
        super(duplicata.getVendeur(), String.valueOf(duplicata.getIdFichier()), duplicata.getLastSignature());
        this.duplicata = duplicata;
    }

    @Override
    protected void ajouterContenus() {
        // impressionID is the duplicata's file identifier, handed to the superclass by the
        // constructor.
        ajouterContenu(impressionID);
        ajouterContenu(duplicata.getTypeOperation());
        ajouterContenu(duplicata.getNbImpression());
        ajouterContenu(duplicata.getCodeOperateur());
        ajouterContenu(duplicata.getGDH());
        ajouterContenu(duplicata.getCodeBarreNumber());
    }
}
