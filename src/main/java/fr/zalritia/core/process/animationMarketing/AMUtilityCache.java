/*
 * Detects changes to the animations table by comparing a signature taken at construction with the
 * current one. The signature is the row count joined to the highest id_am.
 */
package fr.zalritia.core.process.animationMarketing;

import fr.zalritia.core.database.QueryExecutor;

/**
 * Cache des réponses d'accord client : il est remis à zéro quand les animations en base changent
 * (nombre ou dernière modification).
 */
public class AMUtilityCache {

    private final String signature;

    public AMUtilityCache() {
        signature = currentSignature();
    }

    private static String currentSignature() {
        // An edit that changes neither the row count nor the highest id leaves the signature the
        // same.
        return QueryExecutor.rawSelectValue("SELECT COUNT(*) || '-' || IFNULL(MAX(id_am), 0) FROM animations_marketing");
    }

    public boolean somethingChanged() {
        String current = currentSignature();
        // When the current signature is null, it counts as a change only if the stored one was not
        // null.
        return current == null ? signature != null : !current.equals(signature);
    }
}
