/*
 * Works out the loyalty points a document earns by following the chain of client, loyalty account,
 * programme and acquisition rule, and returns zero as soon as any link is missing.
 */
package fr.zalritia.core.model.fidelity;

import fr.zalritia.core.model.clients.LMBClient;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.model.fidelity.FidelityAcquisitionRules.FideliteAcquisitionRule;

import java.math.BigDecimal;

/**
 * Calculs de fidélité sur un document.
 */
public class FideliteUtils {

    /**
     * Points que le document rapporte au client selon la règle de son programme (0 sans client,
     * sans programme ou pour un total négatif).
     */
    public static <T extends LMDocument> BigDecimal getNbPointsToWin(T doc) {
        // instanceof is false for a null client, so that case returns zero too; a negative total,
        // such as a refund, earns nothing.
        if (!(doc.getClient() instanceof LMBClient) || doc.getMontantTTC().signum() < 0) {
            return BigDecimal.ZERO;
        }
        LMBFideliteCompteClient compte = ((LMBClient) doc.getClient()).getCompteFidelite();
        LMBFideliteProgramme programme = compte == null ? null : compte.getProgramme();
        FideliteAcquisitionRule rule = programme == null ? null : programme.getAcquisitionRule();
        return rule == null ? BigDecimal.ZERO : rule.getNbPointsToWin(doc);
    }
}
