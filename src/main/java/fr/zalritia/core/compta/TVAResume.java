/*
 * Builds the VAT summary of a document. Lines are grouped by rate value, and each group sums its
 * tax-free base and tax-included amount after the document's global discount share. The getters
 * round only these totals. Groups receive letter codes in first-seen order, and getCodeForTva
 * looks those codes up again.
 */
package fr.zalritia.core.compta;

import fr.zalritia.core.model.articles.LMBTaxe;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Base HT et montant de TVA d'un taux, cumulés sur les lignes d'un ou plusieurs documents. Les
 * codes (A, B, C...) suivent l'ordre d'apparition des taux.
 */
public class TVAResume {

    private final LMBTaxe tva;
    private final String code;
    private BigDecimal baseHT = BigDecimal.ZERO;
    /**
     * Both totals are kept at full precision. The tax amount is derived from them rather than
     * summed.
     */
    private BigDecimal montantTTC = BigDecimal.ZERO;

    private TVAResume(LMBTaxe tva, String code) {
        this.tva = tva;
        this.code = code;
    }

    public LMBTaxe getTva() { return tva; }
    public String getCode() { return code; }
    public BigDecimal getBaseHT() { return Maths.arrondi(baseHT); }
    /**
     * The difference of the rounded totals, so the base plus the tax always equals the printed
     * total. Example with two decimals: 10.004 and 12.006 give 10.00 and 12.01, hence 2.01.
     */
    public BigDecimal getTvaAmt() { return Maths.arrondi(montantTTC).subtract(Maths.arrondi(baseHT)); }
    public BigDecimal getMontantTTC() { return Maths.arrondi(montantTTC); }

    /**
     * Une entrée par taux de TVA des lignes, remise globale du document répartie au prorata.
     */
    public static List<TVAResume> getListOfTvaResume(LMDocument doc) {
        List<TVAResume> resumes = new ArrayList<>();
        BigDecimal taux = doc.getRemiseMontantApplique();
        for (Object line : doc.getContentList()) {
            // Only standard lines count, and other content is skipped.
            if (line instanceof LMBDocLineStandard) {
                getListOfTvaResume(resumes, (LMBDocLineStandard) line, taux, doc.getRemises());
            }
        }
        return resumes;
    }

    /**
     * Ajoute la ligne au résumé de son taux ; tauxRemise est la part (0 à 1) de remise globale.
     */
    public static List<TVAResume> getListOfTvaResume(List<TVAResume> resumes, LMBDocLineStandard line, BigDecimal tauxRemise, List remisesGlobales) {
        LMBTaxe tva = line.getTva();
        TVAResume resume = null;
        for (TVAResume r : resumes) {
            // Rates match by numeric value, so 20 and 20.00 share a group. Lines without tax form
            // their own group.
            if ((r.tva == null && tva == null) || (r.tva != null && tva != null && r.tva.getTvaValue().compareTo(tva.getTvaValue()) == 0)) {
                resume = r;
                break;
            }
        }
        if (resume == null) {
            // The code is the letter that many places after 'A' as there are groups already
            // present: the first rate gets A, the second B.
            resume = new TVAResume(tva, String.valueOf((char) ('A' + resumes.size())));
            resumes.add(resume);
        }
        // Example: a tauxRemise of 0.1 keeps 0.9 of each line, so a line of 100 HT adds 90 to the
        // base. null means no discount.
        BigDecimal part = BigDecimal.ONE.subtract(tauxRemise == null ? BigDecimal.ZERO : tauxRemise);
        resume.baseHT = resume.baseHT.add(line.getMontantHt().multiply(part));
        resume.montantTTC = resume.montantTTC.add(line.getMontantTtc().multiply(part));
        return resumes;
    }

    public static String getCodeForTva(LMBTaxe tva, List<TVAResume> resumes) {
        for (TVAResume r : resumes) {
            if (r.tva != null && tva != null && r.tva.getTvaValue().compareTo(tva.getTvaValue()) == 0) {
                return r.code;
            }
        }
        // Empty for a null tax or for a rate not in the list.
        return "";
    }
}
