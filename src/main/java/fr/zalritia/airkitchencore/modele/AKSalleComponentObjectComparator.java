/*
 * Adapts the stored component object to a raw Comparator: each call casts both arguments to
 * ComposantCoordonnes and hands them, with that object, to the static
 * AKSalleComponentObject.comparePositions, so any other argument type throws ClassCastException.
 */
package fr.zalritia.airkitchencore.modele;

import java.util.Comparator;

// Compares component coordinates through the comparison defined in AKSalleComponentObject.
public final class AKSalleComponentObjectComparator implements Comparator {
    public final AKSalleComponentObject componentObject;

    public AKSalleComponentObjectComparator(AKSalleComponentObject aKSalleComponentObject) {
        this.componentObject = aKSalleComponentObject;
    }

    @Override
    public int compare(Object first, Object second) {
        return AKSalleComponentObject.comparePositions(this.componentObject, (ComposantCoordonnes) first, (ComposantCoordonnes) second);
    }
}
