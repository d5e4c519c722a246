/*
 * Singleton raw Comparator that orders LMBVendeur objects through
 * PhoneLoginComponent.compareVendeurs; both arguments are cast, so non-LMBVendeur elements throw
 * ClassCastException.
 */
package fr.zalritia.commons.activities.login;

import fr.zalritia.core.model.LMBVendeur;

import java.util.Comparator;

public final class PhoneLoginComponentVendeurComparator implements Comparator {

    public static final PhoneLoginComponentVendeurComparator INSTANCE = new PhoneLoginComponentVendeurComparator();

    /**
     * Private so INSTANCE stays the single shared comparator.
     */
    private PhoneLoginComponentVendeurComparator() {
    }

    public final int compare(Object v1, Object v2) {
        return PhoneLoginComponent.compareVendeurs((LMBVendeur) v1, (LMBVendeur) v2);
    }
}
