/*
 * Base type for the value part of a condition, passed to ColumnFilter and parcelled like every
 * filter.
 */
package fr.zalritia.core.query;

import android.os.Parcel;

/**
 * Partie droite d'une condition sur une colonne (=5, LIKE '%a%', IN (...)), écrite juste après
 * le nom de la colonne par ColumnFilter.
 */
public abstract class Valuable extends AbstractFilter {

    public Valuable() {
    }

    protected Valuable(Parcel in) {
        super(in);
    }
}
