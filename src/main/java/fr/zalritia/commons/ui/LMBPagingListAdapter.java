/*
 * Reads models of one table through LMBSimpleSelect, thirty rows per page, with a where clause the
 * screen can change through refresh. After each page it toggles the no-result view and tells an
 * OnListLoaded listener the whole list so far. Nothing is read in the constructor; the first page
 * comes from an explicit getNextPage or refresh.
 */
package fr.zalritia.commons.ui;

import android.view.View;
import android.widget.AbsListView;

import fr.zalritia.commons.ui.adapter.UnlimitedBaseAdapter;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.model.LMBMetaModel;

import java.util.List;

/**
 * Models of a table read page by page (where clause and order given by the screen); a view shows
 * while nothing is found.
 */
public abstract class LMBPagingListAdapter<T extends LMBMetaModel> extends UnlimitedBaseAdapter<T> {

    private final Class<? extends T> modelClass;
    private final String orderBy;
    private String where;
    private final View noResultView;
    private OnListLoaded<T> onListLoaded;

    /** Told of the rows read so far each time a page arrives. */
    public interface OnListLoaded<T> {
        void onListLoaded(int count, List<T> list);
    }

    public LMBPagingListAdapter(AbsListView listView, Class<? extends T> modelClass, String where, String orderBy, View noResultView) {
        super(listView, 30);
        this.modelClass = modelClass;
        this.orderBy = orderBy;
        this.where = where;
        this.noResultView = noResultView;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected List<T> loadPage(int offset, int limit) {
        // LMBSimpleSelect pages count from 1: page n is LIMIT (n-1)*limit,limit.
        int pageNumber = offset / limit + 1;
        return (List<T>) UIFront.getListOf(new LMBSimpleSelect(modelClass, where == null ? "" : where, pageNumber, orderBy, "", limit));
    }

    /**
     * A page already read when the listener is set (a subclass reads its first one as it is built)
     * is told to it at once.
     */
    public void setOnListLoaded(OnListLoaded<T> onListLoaded) {
        this.onListLoaded = onListLoaded;
        // Non-empty items or hasMore false means a read has finished. Before any read (empty,
        // hasMore true) nothing is told, and a read that found nothing is told with a count of 0.
        if (onListLoaded != null && (!items.isEmpty() || !hasMore)) {
            onListLoaded.onListLoaded(items.size(), items);
        }
    }

    @Override
    protected void onPageLoaded(List<T> page) {
        super.onPageLoaded(page);
        if (noResultView != null) {
            noResultView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (onListLoaded != null) {
            onListLoaded.onListLoaded(items.size(), items);
        }
    }

    /**
     * Another where clause: the list starts again from its first page.
     */
    public void refresh(String where) {
        this.where = where;
        // Unlike PagingListAdapter.refreshRequest, the first page is read at once on the calling
        // thread; a listener set afterwards gets it through setOnListLoaded's replay.
        reset();
        getNextPage();
    }
}
