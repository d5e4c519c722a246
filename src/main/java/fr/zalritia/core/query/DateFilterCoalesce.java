/*
 * Builds a SQLite date-range condition on the first non-empty value among several columns of one
 * table.
 */
package fr.zalritia.core.query;

import fr.zalritia.core.utils.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DateFilterCoalesce extends AbstractFilter {

    private final static String DATETIME = " Datetime";
    private final static SimpleDateFormat fullFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.FRANCE);

    private String tableName, from, to;
    private List<String> colsNames;
    boolean withTime;

    public DateFilterCoalesce(String tableName, List<String> colsNames, Date from, Date to) {
        this(tableName, colsNames, from, to, false);
    }

    /**
     * Bounds are normalised and formatted as in DateFilter; the given column list is stored as
     * passed.
     */
    public DateFilterCoalesce(String tableName, List<String> colsNames, Date from, Date to, boolean withTime) {
        this.tableName = tableName;
        this.colsNames = colsNames;
        if (!withTime) {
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
     * NULLIF turns '' into NULL so coalesce skips empty strings as well as NULLs. For columns a
     * and b of table t, the expression is coalesce (NULLIF (t.a, ''), NULLIF (t.b, '')). Rows
     * where every column is empty give a NULL Datetime and fail both comparisons. startStrict
     * makes only the upper bound exclusive.
     */
    public String generateSqlitePart(boolean startStrict) {
        int colCount = colsNames.size();

        StringBuilder coalesceLine = new StringBuilder(" (coalesce (");
        for (int i = 0; i < colCount; i++) {
            coalesceLine.append(i == 0 ? "" : ", ")
                    .append("NULLIF (")
                    .append(tableName)
                    .append(".")
                    .append(colsNames.get(i))
                    .append(", '')");
        }
        coalesceLine.append("))");

        StringBuilder builder = new StringBuilder();
        builder
                .append("( ")
                .append(DATETIME)
                .append(coalesceLine)
                .append(" >= ")
                .append(DATETIME)
                .append("('").append(from).append("')")
                .append("AND")
                .append(DATETIME)
                .append(coalesceLine)
                .append(startStrict ? " < " : " <= ")
                .append("" + DATETIME)
                .append("('").append(to).append("')")
                .append(")");

        return builder.toString();
    }
}
