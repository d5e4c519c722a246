/*
 * Base of the WHERE clause fragments. Each subclass builds its SQLite text in generateSqlitePart,
 * and parcelling carries the fragment's fields between Android components.
 */
package fr.zalritia.core.query;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Morceau de clause WHERE SQLite, combinable dans un SearchEngine ou un MultiAbstractFilter.
 */
public abstract class AbstractFilter implements Parcelable {

    public AbstractFilter() {
    }

    /**
     * Reads nothing, to match writeToParcel here writing nothing. Subclasses read their own fields
     * after super(in).
     */
    protected AbstractFilter(Parcel in) {
    }

    /** Le morceau de clause, ou null s'il n'y a rien à filtrer. */
    public abstract String generateSqlitePart();

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // May return null, because generateSqlitePart may.
        return generateSqlitePart();
    }
}
