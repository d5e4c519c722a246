/*
 * Groups applied discounts into summaries. generateRemiseResumes finds, for each remise, a summary
 * with the same code, type and numerically equal value, or appends a new one, then bumps its count
 * and adds the TTC amount. The caller's list keeps accumulating, so a second call merges more
 * remises into it.
 */
package fr.zalritia.core.remises;

import java.math.BigDecimal;
import java.util.List;

/**
 * Cumul, par code de remise, du nombre d'applications et du montant TTC remisé.
 */
public class RemiseResume {
    private final Remise remise;
    private int qte;
    private BigDecimal montant = BigDecimal.ZERO;

    private RemiseResume(Remise remise) {
        this.remise = remise;
    }

    public Remise getRemise() { return remise; }
    public int getQte() { return qte; }
    public BigDecimal getMontant() { return montant; }

    public static void generateRemiseResumes(List<RemiseResume> resumes, List remises) {
        for (Object o : remises) {
            Remise remise = (Remise) o;
            RemiseResume resume = null;
            for (RemiseResume r : resumes) {
                // compareTo treats 10 and 10.00 as the same value; two code-A remises with TTC 2
                // and 3 give one summary with qte 2 and montant 5.
                if (r.remise.getCodeRemise().equals(remise.getCodeRemise()) && r.remise.getType() == remise.getType()
                        && r.remise.getValue().compareTo(remise.getValue()) == 0) {
                    resume = r;
                    break;
                }
            }
            if (resume == null) {
                resume = new RemiseResume(remise);
                resumes.add(resume);
            }
            resume.qte++;
            resume.montant = resume.montant.add(remise.getMontantTTC());
        }
    }
}
