/*
 * Sends any throwable to the general developer log as an error, tagged with this class and the
 * method name.
 */
package fr.zalritia.core;

import fr.zalritia.core.logger.Log_Dev;

/**
 * Records unexpected exceptions (in the developer log; no crash-report service is bundled).
 */
public class CrashlyticsUtils {

    public static void recordException(Throwable throwable) {
        Log_Dev.general.e(CrashlyticsUtils.class, "recordException", throwable);
    }
}
