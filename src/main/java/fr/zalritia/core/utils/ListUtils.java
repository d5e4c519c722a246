/*
 * Keeps only the elements common to several lists, using equals. Duplicates in the first list are
 * kept, as long as the element appears in every other list.
 */
package fr.zalritia.core.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Opérations sur des listes.
 */
public class ListUtils {

    /** Éléments présents dans toutes les listes (dans l'ordre de la première) ; vide sans liste. */
    public static <T> List<T> intersect(List<List<T>> lists) {
        if (lists == null || lists.isEmpty()) {
            return new ArrayList<>();
        }
        // A copy, so retainAll never changes the caller's first list.
        List<T> result = new ArrayList<>(lists.get(0));
        for (int i = 1; i < lists.size(); i++) {
            result.retainAll(lists.get(i));
        }
        return result;
    }
}
