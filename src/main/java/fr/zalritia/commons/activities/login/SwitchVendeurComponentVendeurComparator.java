/*
 * Singleton raw Comparator that orders LMBVendeur objects through
 * SwitchVendeurComponent.compareVendeurs; both arguments are cast, so non-LMBVendeur elements
 * throw ClassCastException.
 */
package fr.zalritia.commons.activities.login;

import fr.zalritia.core.model.LMBVendeur;

import java.util.Comparator;

public final class SwitchVendeurComponentVendeurComparator implements Comparator {

    public static final SwitchVendeurComponentVendeurComparator INSTANCE = new SwitchVendeurComponentVendeurComparator();

    /**
     * Private so INSTANCE stays the single shared comparator.
     */
    private SwitchVendeurComponentVendeurComparator() {
    }

    public final int compare(Object v1, Object v2) {
        return SwitchVendeurComponent.compareVendeurs((LMBVendeur) v1, (LMBVendeur) v2);
    }
}
