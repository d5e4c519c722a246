/*
 * Keeps named usage counters in a static map shared by the whole process. Every method is
 * synchronized on the class, so concurrent increments are never lost.
 */
package fr.zalritia.core.database;

import java.util.HashMap;
import java.util.Map;

/**
 * Compteurs d'usage nommés (nombre d'accès à la base...), consultables pour les rapports de
 * performance.
 */
public class Monitor {

    private static final Map<String, Long> counters = new HashMap<>();

    public static synchronized void increment(String name) {
        Long value = counters.get(name);
        // The first increment of a name stores 1; after that, each call adds 1 to the stored
        // value.
        counters.put(name, value == null ? 1 : value + 1);
    }

    public static synchronized long get(String name) {
        Long value = counters.get(name);
        // A name that was never incremented, or has been reset, reads as 0.
        return value == null ? 0 : value;
    }

    public static synchronized void reset(String name) {
        counters.remove(name);
    }
}
