/*
 * Joins a table and column name with the text of a Valuable to make one condition. The three parts
 * travel in a parcel in a fixed order.
 */
package fr.zalritia.core.query;

import android.os.Parcel;

/**
 * Condition sur une colonne d'une table : table.colonne suivi de la partie droite du Valuable,
 * par exemple articles.id_article=12.
 */
public class ColumnFilter extends AbstractFilter {

    private String tableName;
    private String colName;
    /**
     * Must not be null: generateSqlitePart calls it without a check.
     */
    private Valuable valuable;

    public ColumnFilter(String tableName, String colName, Valuable valuable) {
        this.tableName = tableName;
        this.colName = colName;
        this.valuable = valuable;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColName() {
        return colName;
    }

    public Valuable getValuable() {
        return valuable;
    }

    @Override
    public String generateSqlitePart() {
        // Example: tableName articles, colName id_article and a MultipleValuable of 1 and 2 give
        // "articles.id_article IN (1, 2)". Names are inserted as they are, without quoting.
        return tableName + "." + colName + valuable.generateSqlitePart();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(tableName);
        dest.writeString(colName);
        // Write order tableName, colName, valuable must match the reads in the parcel constructor.
        dest.writeParcelable(valuable, flags);
    }

    protected ColumnFilter(Parcel in) {
        super(in);
        tableName = in.readString();
        colName = in.readString();
        // The Valuable class loader is used to rebuild the concrete subclass, which must expose
        // its own CREATOR.
        valuable = in.readParcelable(Valuable.class.getClassLoader());
    }

    public static final Creator<ColumnFilter> CREATOR = new Creator<ColumnFilter>() {
        @Override
        public ColumnFilter createFromParcel(Parcel source) {
            return new ColumnFilter(source);
        }

        @Override
        public ColumnFilter[] newArray(int size) {
            return new ColumnFilter[size];
        }
    };
}
