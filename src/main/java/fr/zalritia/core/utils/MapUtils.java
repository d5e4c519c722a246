/*
 * Fills a string map with text forms of values, skipping nulls so that existing entries are kept.
 */
package fr.zalritia.core.utils;

import java.util.Map;

/**
 * Remplissage de maps.
 */
public class MapUtils {

    /** Ajoute la valeur (en texte) seulement si elle n'est pas nulle. */
    public static void putIfNotNull(Map<String, String> map, String key, Object value) {
        if (value != null) {
            map.put(key, String.valueOf(value));
        }
    }
}
