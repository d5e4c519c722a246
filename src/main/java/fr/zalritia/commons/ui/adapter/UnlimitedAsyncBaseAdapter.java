/*
 * Adapts the paging list to a source that answers later. getNextPage asks the subclass for the
 * next page number and leaves loading set until onResult brings the rows to the main thread. page
 * counts the answers received, so it is also the number of the next page to ask; forcePageMax caps
 * it.
 */
package fr.zalritia.commons.ui.adapter;

import android.os.Handler;
import android.os.Looper;
import android.widget.AbsListView;

import java.util.List;

/**
 * A list read page by page from a source that answers later (a server): the subclass asks for a
 * page in getNextPage(int) and hands the rows to onResult.
 */
public abstract class UnlimitedAsyncBaseAdapter<T> extends UnlimitedBaseAdapter<T> {

    private int page = 0;
    private int pageMax = Integer.MAX_VALUE;

    protected UnlimitedAsyncBaseAdapter(AbsListView listView, int pageSize) {
        super(listView, pageSize);
    }

    /**
     * Asks the source for that page (counted from 0); the answer comes to onResult.
     */
    protected abstract void getNextPage(int page);

    /**
     * Hook to start timing a search.
     */
    protected void startLogKpi() {
    }

    /**
     * No more than that many pages are asked.
     */
    protected void forcePageMax(int pageMax) {
        this.pageMax = pageMax;
    }

    @Override
    public void getNextPage() {
        // While a request is out, loading blocks further requests; if no answer comes, none follow
        // until reset.
        if (!hasMore || loading || page >= pageMax) {
            return;
        }
        loading = true;
        if (page == 0) {
            startLogKpi();
        }
        getNextPage(page);
    }

    /**
     * The rows of the page asked; may come from any thread.
     */
    public void onResult(final List<T> rows) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // Counted only once rows arrive, on the main thread, so page and items change only
            // there.
            page++;
            onPageLoaded(rows);
        });
    }

    @Override
    protected List<T> loadPage(int offset, int limit) {
        throw new UnsupportedOperationException("pages are asked with getNextPage(int)");
    }

    @Override
    protected void reset() {
        super.reset();
        page = 0;
    }
}
