/*
 * Pages a raw SQL query by appending LIMIT and OFFSET, returning each row as a map of columns, and
 * can build that query from a table, columns and clauses. refreshRequest swaps the query, clears
 * the list and posts the first page read to the main thread. A subclass can time that first read
 * by returning metrics from getKpiMetrics.
 */
package fr.zalritia.commons.ui.adapter;

import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Kpi;

import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;

/**
 * A list of database rows (as maps of columns), read page by page with LIMIT/OFFSET on the
 * screen's query.
 */
public abstract class PagingListAdapter extends UnlimitedBaseAdapter<HashMap<String, Object>> {

    protected String sqlQuery;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so that removeCallbacks can cancel a first-page read still pending.
     */
    private final Runnable firstPage = this::getNextPage;

    public PagingListAdapter(AbsListView listView, String sqlQuery, int pageSize) {
        super(listView, pageSize);
        this.sqlQuery = sqlQuery;
    }

    /**
     * Rows of a table: SELECT columns FROM table [WHERE where] [GROUP BY groupBy] [ORDER BY orderBy].
     */
    public PagingListAdapter(AbsListView listView, int pageSize, String[] columns, String table, String orderBy, String where, String groupBy) {
        this(listView, buildQuery(columns, table, orderBy, where, groupBy), pageSize);
    }

    /**
     * Every column.
     */
    public static String[] getColumns() {
        return new String[]{"*"};
    }

    /**
     * SELECT columns FROM table [WHERE where] [ORDER BY orderBy].
     */
    public static String generateFullClause(String[] columns, String table, String where, String orderBy) {
        // The argument order differs from buildQuery: here where comes before orderBy.
        return buildQuery(columns, table, orderBy, where, null);
    }

    private static String buildQuery(String[] columns, String table, String orderBy, String where, String groupBy) {
        // Blank clauses are skipped: columns {"*"}, table articles and where actif = 1 give SELECT
        // * FROM articles WHERE actif = 1.
        StringBuilder query = new StringBuilder("SELECT ").append(StringUtils.join(columns, ", ")).append(" FROM ").append(table);
        if (StringUtils.isNotBlank(where)) {
            query.append(" WHERE ").append(where);
        }
        if (StringUtils.isNotBlank(groupBy)) {
            query.append(" GROUP BY ").append(groupBy);
        }
        if (StringUtils.isNotBlank(orderBy)) {
            query.append(" ORDER BY ").append(orderBy);
        }
        return query.toString();
    }

    /**
     * The timing measured for the first page (search screens), null for none.
     */
    protected Log_Kpi.KpiMetrics getKpiMetrics() {
        return null;
    }

    @Override
    protected List<HashMap<String, Object>> loadPage(int offset, int limit) {
        Log_Kpi.KpiMetrics metrics = offset == 0 ? getKpiMetrics() : null;
        if (metrics != null) {
            Log_Kpi.start(metrics);
        }
        // The query must carry no LIMIT of its own; limit 30 and offset 60 append LIMIT 30 OFFSET
        // 60. The read runs on the calling thread.
        List<HashMap<String, Object>> rows = QueryExecutor.rawSelect(sqlQuery + " LIMIT " + limit + " OFFSET " + offset);
        if (metrics != null) {
            Log_Kpi.end(metrics);
        }
        return rows;
    }

    /**
     * Another query: the list starts again from its first page, read on the next pass of the main
     * loop (after the caller has set its load listener).
     */
    public void refreshRequest(String sqlQuery) {
        this.sqlQuery = sqlQuery;
        reset();
        notifyDataSetChanged();
        // Two quick refreshes therefore read the first page once, with the last query.
        handler.removeCallbacks(firstPage);
        handler.post(firstPage);
    }
}
