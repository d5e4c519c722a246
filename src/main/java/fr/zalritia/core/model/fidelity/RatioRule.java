/*
 * Exposes a rule's ratio as a BigDecimal, together with the key that names that ratio.
 */
package fr.zalritia.core.model.fidelity;

import java.math.BigDecimal;

/**
 * Règle de fidélité exprimée par un ratio (euros par point, pourcentage par palier de points...).
 */
public interface RatioRule {
    BigDecimal getRatio();

    String getRatioKey();
}
