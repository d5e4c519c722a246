/*
 * Singleton raw Comparator that orders LMBVendeur objects by delegating to
 * IdentificationSuperviseurComponent.compareVendeurs, so the ordering rule lives in that
 * component; casting means any other element type throws ClassCastException.
 */
package fr.zalritia.commons.activities.login;

import fr.zalritia.core.model.LMBVendeur;

import java.util.Comparator;

public final class IdentificationSuperviseurComponentVendeurComparator implements Comparator {

    public static final IdentificationSuperviseurComponentVendeurComparator INSTANCE = new IdentificationSuperviseurComponentVendeurComparator();

    /**
     * The private constructor makes INSTANCE the only instance, shared by every sort that needs
     * this ordering.
     */
    private IdentificationSuperviseurComponentVendeurComparator() {
    }

    public final int compare(Object v1, Object v2) {
        return IdentificationSuperviseurComponent.compareVendeurs((LMBVendeur) v1, (LMBVendeur) v2);
    }
}
