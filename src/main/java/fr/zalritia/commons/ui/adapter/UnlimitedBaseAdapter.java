/*
 * Base of the paged lists: keeps the rows read so far and reads the next page through loadPage
 * when the scroll comes within two rows of the end. It stops once a page comes back shorter than
 * pageSize. loading and hasMore guard against overlapping or useless reads, and reset clears them
 * along with the rows. Each page triggers notifyDataSetChanged and the onListLoadedListener.
 */
package fr.zalritia.commons.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list read page by page: the next page is read when the user scrolls near the end.
 */
public abstract class UnlimitedBaseAdapter<T> extends BaseAdapter {

    public interface onListLoadedListener {
        <T> void onListLoaded(int size, List<T> list);
    }

    protected final List<T> items = new ArrayList<>();
    protected final int pageSize;
    protected boolean hasMore = true;
    protected boolean loading = false;
    private onListLoadedListener onListLoadedListener;

    protected UnlimitedBaseAdapter(AbsListView listView, int pageSize) {
        this.pageSize = pageSize;
        if (listView != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Only next pages: the first one is read by the subclass once its query is set
                    // (the list may still show an older adapter's rows, and calls this at once).
                    if (!items.isEmpty() && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
                        getNextPage();
                    }
                }
            });
        }
    }

    /**
     * The rows from offset (at most limit of them).
     */
    protected abstract List<T> loadPage(int offset, int limit);

    public abstract View generateLine(T item, int position, View convertView, ViewGroup parent);

    public void setOnListLoadedListener(onListLoadedListener onListLoadedListener) {
        this.onListLoadedListener = onListLoadedListener;
    }

    /**
     * Reads the next page, if any is left.
     */
    public void getNextPage() {
        if (!hasMore || loading) {
            return;
        }
        // Set before loadPage so a scroll event during the read does not start another. If
        // loadPage throws, it stays set until reset.
        loading = true;
        // The offset is the count of source rows, so subclasses that add rows of their own
        // override getLoadedCount.
        List<T> page = loadPage(getLoadedCount(), pageSize);
        onPageLoaded(page);
    }

    /**
     * Number of rows read from the source so far (added rows not counted).
     */
    protected int getLoadedCount() {
        return items.size();
    }

    protected void onPageLoaded(List<T> page) {
        items.addAll(page);
        // A page shorter than pageSize ends the list: with pageSize 30, a page of 12 sets hasMore
        // false. A full page of 30 allows one more read, which may come back empty.
        hasMore = page.size() >= pageSize;
        loading = false;
        notifyDataSetChanged();
        if (onListLoadedListener != null) {
            onListLoadedListener.onListLoaded(items.size(), items);
        }
    }

    /**
     * Forgets the rows read, so that the next getNextPage starts again from the first one.
     */
    protected void reset() {
        items.clear();
        hasMore = true;
        loading = false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same row can get another id after reset.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return generateLine(items.get(position), position, convertView, parent);
    }
}
