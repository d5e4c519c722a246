/*
 * Times one SQL request with the wall clock and logs a warning when it took longer than SLOW_MS.
 */
package fr.zalritia.core.database;

import fr.zalritia.core.logger.Log_Dev;

/**
 * Mesure de la durée d'une requête : create() au début, end() à la fin ; une requête plus longue
 * que SLOW_MS est journalisée en avertissement.
 */
public class SqlMonitor {

    public static final long SLOW_MS = 100;

    private final String request;
    /**
     * The start time is taken in the constructor, so the measured time runs from create() to
     * end().
     */
    private final long start;

    private SqlMonitor(String request) {
        this.request = request;
        this.start = System.currentTimeMillis();
    }

    public static SqlMonitor create(String request) {
        return new SqlMonitor(request);
    }

    public static void end(SqlMonitor monitor) {
        // A null monitor is accepted and ignored. Example: a request that took 150 ms is logged,
        // while one that took exactly 100 ms is not, because the test is strictly greater than.
        if (monitor == null) {
            return;
        }
        long duration = System.currentTimeMillis() - monitor.start;
        if (duration > SLOW_MS) {
            Log_Dev.sql.w(SqlMonitor.class, "end", duration + "ms : " + monitor.request);
        }
    }
}
