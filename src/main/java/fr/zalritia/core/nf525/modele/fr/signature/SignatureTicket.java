/*
 * Signs a ticket or note from its TTC, the given timestamp, its number, the file identifier and
 * the till code, chained to the previous signature.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.nf525.NormeNFBehavior;

/** Signature d'un ticket ou d'une note : total TTC, horodatage, numéro, identifiant et caisse. */
public class SignatureTicket<T extends LMDocument & NormeNFBehavior> extends SignatureNF {

    private final T doc;
    private final String gdh;

    public SignatureTicket(T doc, long idFichier, String lastSignature, String gdh) {
        super(doc.getVendeur(), String.valueOf(idFichier), lastSignature);
        this.doc = doc;
        this.gdh = gdh;
    }

    @Override
    protected void ajouterContenus() {
        ajouterContenu(doc.getMontantTTC());
        // The timestamp comes from the caller rather than the document, so signing and rebuilding
        // the text must pass the same value.
        ajouterContenu(gdh);
        ajouterContenu(doc.getNumDoc());
        ajouterContenu(impressionID);
        ajouterContenu(getCodeCaisse());
    }
}
