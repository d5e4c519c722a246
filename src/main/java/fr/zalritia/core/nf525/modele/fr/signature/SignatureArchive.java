/*
 * Signature input for an archive record: it extends SignatureNF with the per-VAT TTC string and
 * the day's grand total, and feeds five values into the signed content in a fixed order.
 * getCompositionSignature names the same five fields as ConstantNF keys.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.nf525.ConstantNF;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SignatureArchive extends SignatureNF {
    private BigDecimal grandTotalTTCDuJour;
    private String strTTCParTVA;

    public SignatureArchive(LMBVendeur doc, String impressionID, String strTTCParTVA, BigDecimal grandTotalTTCDuJour, String lastSignature) {
        super(doc, impressionID, lastSignature);
        this.strTTCParTVA = strTTCParTVA;
        this.grandTotalTTCDuJour = grandTotalTTCDuJour;
    }

    public String getTypeOperation() {
        return "Archive";
    }

    @Override
    protected void ajouterContenus() {
        ajouterContenu(strTTCParTVA);
        ajouterContenu(grandTotalTTCDuJour);
        ajouterContenu(getFormattedDate());
        ajouterContenu(getCodeCaisse());
        ajouterContenu(getTypeOperation());
    }

    static List<String> getCompositionSignature(){
        List<String> texte_signatureTab = new ArrayList<>();

        texte_signatureTab.add(ConstantNF.MONTANT_TTC_PAR_TVA.toString());
        texte_signatureTab.add(ConstantNF.GRAND_TOTAL_PERIODE_ARCHIVE.toString());
        texte_signatureTab.add(ConstantNF.GDH.toString());
        texte_signatureTab.add(ConstantNF.CODE_CAISSE.toString());
        texte_signatureTab.add(ConstantNF.TYPE_OP.toString());

        return texte_signatureTab;
    }

}
