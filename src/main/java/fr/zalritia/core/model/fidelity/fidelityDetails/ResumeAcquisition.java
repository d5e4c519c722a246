/*
 * Pairs the points a document earned with the text that describes how they were computed; a null
 * points value is stored as zero, so callers can add to it directly.
 */
package fr.zalritia.core.model.fidelity.fidelityDetails;

import java.math.BigDecimal;

/**
 * Points gagnés par un document et le détail du calcul.
 */
public class ResumeAcquisition {
    private final BigDecimal wonPoints;
    private final String details;

    public ResumeAcquisition(BigDecimal wonPoints, String details) {
        this.wonPoints = wonPoints == null ? BigDecimal.ZERO : wonPoints;
        this.details = details;
    }

    public BigDecimal getWonPoints() {
        return wonPoints;
    }

    public String getDetails() {
        return details;
    }
}
