/*
 * Extends the paging adapter with an optional fixed first row, inserted before the first page. It
 * also takes a footer that either ends a ListView or, for other list views, serves as a no-result
 * view toggled after each page.
 */
package fr.zalritia.commons.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.HashMap;
import java.util.List;

/**
 * Articles of a catalogue query, page by page; an extra row (the free amount "article") may come
 * first. The footer ends a ListView; beside a grid it is the no-result view, shown when nothing
 * is found.
 */
public abstract class ArticlePagingListAdapter extends PagingListAdapter {

    protected final Activity activity;
    private HashMap<String, Object> firstRow;
    private View noResult;

    public ArticlePagingListAdapter(Activity activity, AbsListView listView, View footer, String sqlQuery, int pageSize, HashMap<String, Object> firstRow) {
        super(listView, sqlQuery, pageSize);
        this.activity = activity;
        this.firstRow = firstRow;
        if (footer != null && listView instanceof ListView) {
            ((ListView) listView).addFooterView(footer);
        } else {
            noResult = footer;
        }
    }

    @Override
    protected int getLoadedCount() {
        // The extra row is not a query row: with it and 30 rows read, items holds 31 and the next
        // offset is 30.
        return items.size() - (firstRow != null && !items.isEmpty() ? 1 : 0);
    }

    @Override
    protected void onPageLoaded(List<HashMap<String, Object>> page) {
        // Added before the first page's rows so it stays at position 0. With an extra row, the
        // no-result view stays hidden even when the query finds nothing.
        if (items.isEmpty() && firstRow != null) {
            items.add(firstRow);
        }
        super.onPageLoaded(page);
        if (noResult != null) {
            noResult.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Another query (and extra first row): the list starts again from its first page.
     */
    public void refreshRequest(String sqlQuery, HashMap<String, Object> firstRow) {
        this.firstRow = firstRow;
        refreshRequest(sqlQuery);
    }
}
