/*
 * Builds a SQLite condition keeping rows whose date column is non-null and lies between two
 * bounds, with both sides wrapped in Datetime() for comparison.
 */
package fr.zalritia.core.query;

import fr.zalritia.core.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFilter extends AbstractFilter {

    private final static String DATETIME = " Datetime";
    /**
     * Produces the same text layout as SQLite datetime(), so the formatted bounds compare
     * directly; one formatter is shared by every instance.
     */
    private final static SimpleDateFormat fullFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

    private String colName, from, to;
    boolean withTime;

    public DateFilter(String tableName, String columnName, Date from, Date to){
        this(tableName,columnName,from,to,false);
    }

    /**
     * Without withTime, both bounds pass through DateUtils' first-hour and last-hour helpers so
     * whole days are covered; the column is qualified as table.column.
     */
    public DateFilter(String tableName, String columnName, Date from, Date to, boolean withTime){
        this.colName = tableName + "." + columnName;
        if(!withTime){
            from = DateUtils.getDateAtFirstHourOfDay(from);
            to = DateUtils.getDateAtLastHourOfDay(to);
        }
        this.from = fullFormatter.format(from);
        this.to = fullFormatter.format(to);
        this.withTime = withTime;
    }

    @Override
    public String generateSqlitePart() {
        return generateSqlitePart(false);
    }

    /**
     * Replaces the table.column qualifier, for example with an alias; the bounds are kept.
     */
    public void setColName(String colName) {
        this.colName = colName;
    }

    /**
     * startStrict turns the upper bound from <= into <, while the lower bound stays >=. Output
     * shape: (t.c IS NOT NULL AND Datetime(t.c) >= Datetime('from')AND Datetime(t.c) <=
     * Datetime('to')).
     */
    public String generateSqlitePart(boolean startStrict) {
        StringBuilder builder = new StringBuilder();
        builder.append("(")
                .append(colName)
                .append(" ")
                .append("IS NOT NULL")
                .append(" ")
                .append("AND")
                .append(" ")
                .append(DATETIME)
                .append("(").append(colName).append(")")
                .append(" >= ")
                .append(DATETIME)
                .append("('").append(from).append("')")
                .append("AND")
                .append(DATETIME)
                .append("(").append(colName).append(") ")
                .append(startStrict ? "< " : "<= ")
                .append(DATETIME)
                .append("('").append(to).append("')")
                .append(")");
        return builder.toString();
    }
}
