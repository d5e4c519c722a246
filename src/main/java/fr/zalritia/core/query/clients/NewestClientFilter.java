/*
 * Filter that keeps only the clients created in the last delay days.
 */
package fr.zalritia.core.query.clients;

import fr.zalritia.core.query.AbstractFilter;

/**
 * Clients créés depuis moins de delay jours.
 */
public class NewestClientFilter extends AbstractFilter {

    private final int delay;

    public NewestClientFilter(int delay) {
        this.delay = delay;
    }

    @Override
    public String generateSqlitePart() {
        // With delay 30 the bound is now minus 30 days in local time. Clients without a creation
        // date are excluded.
        return "(clients.date_creation IS NOT NULL AND Datetime(clients.date_creation) >= Datetime('now', 'localtime', '-" + delay + " days'))";
    }
}
