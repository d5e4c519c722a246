/*
 * Collects filters and joins their SQL fragments into the body of a WHERE clause, without the
 * WHERE keyword, using AND unless another separator is set. Sub-engines are merged by copying in
 * their filters, and the whole set survives parcelling.
 */
package fr.zalritia.core.query;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Génère une clause where à partir de filtres
 * Possède un separator Or ou And par default And
 */
public class SearchEngine implements Parcelable {

    /**
     * Parcelling keeps the filters and the separator.
     */
    private List<AbstractFilter> whereClauseFilters;
    private SqliteSeparator sqliteSeparator = SqliteSeparator.AND;

    /**
     * True only when no filter was added; an engine whose filters all render null is not empty,
     * yet it still yields an empty clause.
     */
    public boolean isEmpty(){
        return whereClauseFilters.isEmpty();
    }

    public enum SqliteSeparator {
        OR("OR"),
        AND("AND");
        /**
         * Keyword text placed between fragments.
         */
        public String sep;

        SqliteSeparator(String sep) {
            this.sep = sep;
        }
    }

    public SearchEngine() {
        whereClauseFilters = new ArrayList<>();
    }

    public void setSqliteSeparator(SqliteSeparator sqliteSeparator) {
        this.sqliteSeparator = sqliteSeparator;
    }

    public SearchEngine addFilter(AbstractFilter filter) {
        whereClauseFilters.add(filter);
        return this;
    }

    public SearchEngine addSearchEngine(SearchEngine subSearchEngine) {
        // The sub-engine's filter objects join this list, so they are joined with this engine's
        // separator; the sub-engine's own separator is not used and no parentheses are added.
        whereClauseFilters.addAll(subSearchEngine.whereClauseFilters);
        return this;
    }

    /**
     * Filters giving null are skipped, and the separator is only placed between appended parts;
     * empty list gives "".
     */
    public String generateWhereClause() {
        StringBuilder stringBuilder = new StringBuilder();
        int whereClauseFiltersSize = whereClauseFilters.size();
        for (int i = 0; i < whereClauseFiltersSize; i++) {
            // Example: fragments a=1, null and b=2 with AND give a=1 AND b=2, and the null one
            // adds no separator.
            String sqlPart = whereClauseFilters.get(i).generateSqlitePart();
            if (sqlPart != null) {
                if (stringBuilder.length() > 0) {
                    stringBuilder.append(' ').append(sqliteSeparator.sep).append(' ');
                }
                stringBuilder.append(sqlPart);
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " : " + generateWhereClause();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Filters go before the separator, the order the Parcel constructor reads them.
        dest.writeParcelableArray(whereClauseFilters.toArray(new AbstractFilter[whereClauseFilters.size()]), flags);
        dest.writeSerializable(sqliteSeparator);
    }

    /**
     * Constructeur provenant d'une creation par chargement d'un Parcelable
     */
    protected SearchEngine(Parcel in) {
        whereClauseFilters = new ArrayList<>();
        // Entries that are not AbstractFilter are dropped.
        for (Parcelable parcelable : in.readParcelableArray(AbstractFilter.class.getClassLoader())) {
            if (parcelable instanceof AbstractFilter) {
                whereClauseFilters.add((AbstractFilter) parcelable);
            }
        }
        sqliteSeparator = (SqliteSeparator) in.readSerializable();
    }

    public static final Creator<SearchEngine> CREATOR = new Creator<SearchEngine>() {
        @Override
        public SearchEngine createFromParcel(Parcel source) {
            return new SearchEngine(source);
        }

        @Override
        public SearchEngine[] newArray(int size) {
            return new SearchEngine[size];
        }
    };

}
