/*
 * Groups optional capability interfaces that a condition check can also implement; each takes the
 * document and the condition id.
 */
package fr.zalritia.core.animationMarketing;

import android.util.LongSparseArray;

import fr.zalritia.core.model.document.LMDocument;

import java.util.List;

/**
 * Contrôle de condition d'animation marketing, et les capacités qu'un contrôle peut ajouter :
 * dire quelles lignes le satisfont, combien de fois l'effet s'applique par ligne, ou gérer des
 * ensembles d'articles.
 */
public interface IConditions {

    interface effectOnLines {
        /**
         * Ids of the document lines that satisfy the condition.
         */
        List<Long> getMatchinLineIds(LMDocument document, long idCondition);
    }

    interface manageEffetCounts {
        /**
         * Counts keyed by line id, worked out from the matching lines and the trigger quantity.
         */
        LongSparseArray<Integer> getManagedCount(LMDocument document, Long idCondition, List<Long> matchingLines, int qteDeclencheur);
    }

    interface manageEffetEnsembles {
        ConditionsCheckEnsembles.EnsembleManager getManagedEnsemble(LMDocument document, Long idCondition);
    }
}
