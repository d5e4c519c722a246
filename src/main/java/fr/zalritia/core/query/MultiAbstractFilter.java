/*
 * Groups several filters into one parenthesised condition joined by a keyword, OR unless changed,
 * so the group can sit inside a SearchEngine or another group. It is parcelled together with its
 * children and its separator.
 */
package fr.zalritia.core.query;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Est un AbstractFilter qui regroupe d'autres AbstractFilters
 * Possède un separator Or ou And par default Or
 */
public class MultiAbstractFilter extends AbstractFilter {

    /**
     * Defaults to OR; the separator is kept across parcelling.
     */
    private SearchEngine.SqliteSeparator sqliteSeparator = SearchEngine.SqliteSeparator.OR;
    private List<AbstractFilter> columnFilters;

    public MultiAbstractFilter() {
        columnFilters = new ArrayList<>();
    }

    public void setSqliteSeparator(SearchEngine.SqliteSeparator sqliteSeparator) {
        this.sqliteSeparator = sqliteSeparator;
    }

    /**
     * Returns this so calls can be chained; filters render in insertion order.
     */
    public MultiAbstractFilter addFilter(AbstractFilter filter){
        columnFilters.add(filter);
        return this;
    }

    @Override
    public String generateSqlitePart() {
        int size = columnFilters.size();
        // An empty group returns null, which SearchEngine.generateWhereClause skips rather than
        // emitting "()".
        if(size == 0){
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder("(");
        int i = 0;
        for (AbstractFilter filter : columnFilters) {
            stringBuilder.append(filter.generateSqlitePart());
            // The separator goes only between items: filters A and B with OR give (A OR B), and a
            // single filter gives (A).
            if (i < size - 1) {
                stringBuilder.append(' ').append(sqliteSeparator.sep).append(' ');
            }
            i++;
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Children are written before the separator, the order the Parcel constructor reads them.
        dest.writeParcelableArray(columnFilters.toArray(new AbstractFilter[columnFilters.size()]), flags);
        dest.writeSerializable(sqliteSeparator);
    }

    protected MultiAbstractFilter(Parcel in) {
        super(in);
        columnFilters = new ArrayList<>();
        // Entries that are not AbstractFilter are dropped while the list is rebuilt.
        for (Parcelable parcelable : in.readParcelableArray(AbstractFilter.class.getClassLoader())) {
            if (parcelable instanceof AbstractFilter) {
                columnFilters.add((AbstractFilter) parcelable);
            }
        }
        sqliteSeparator = (SearchEngine.SqliteSeparator) in.readSerializable();
    }

    public static final Creator<MultiAbstractFilter> CREATOR = new Creator<MultiAbstractFilter>() {
        @Override
        public MultiAbstractFilter createFromParcel(Parcel source) {
            return new MultiAbstractFilter(source);
        }

        @Override
        public MultiAbstractFilter[] newArray(int size) {
            return new MultiAbstractFilter[size];
        }
    };
}
