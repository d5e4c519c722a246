/*
 * Outcome of one application pass. It lists the animation ids applied and removed, and sets
 * somethingToPop when an applied effect is a popup or adds an article.
 */
package fr.zalritia.core.process.animationMarketing;

import java.util.ArrayList;
import java.util.List;

/**
 * Résultat d'une application des animations : animations appliquées et retirées, et si quelque
 * chose est à montrer au vendeur (message, lignes ajoutées).
 */
public class AMApplicationResult {
    public final List<Long> applied = new ArrayList<>();
    public final List<Long> removed = new ArrayList<>();
    public boolean somethingToPop;

    /**
     * This looks only at the two lists. A pass with somethingToPop set but no id in either list
     * counts as unchanged.
     */
    public boolean hasChanged() {
        return !applied.isEmpty() || !removed.isEmpty();
    }
}
