/*
 * Only onDataRefresh(LMBRefreshData) must be implemented; the default overloads wrap a code, and
 * an optional object, into an LMBRefreshData and forward it there.
 */
package fr.zalritia.commons.graphics;

/**
 * Told by a panel when its data changed, so the screen can refresh the other panels.
 */
public interface OnDataRefresh {
    void onDataRefresh(LMBRefreshData data);

    default void onDataRefresh(int code) {
        onDataRefresh(new LMBRefreshData(code));
    }

    default void onDataRefresh(int code, Object obj) {
        onDataRefresh(new LMBRefreshData(code, obj));
    }

    /**
     * Something changed, with no particular code (-1).
     */
    default void onDataRefresh() {
        onDataRefresh(new LMBRefreshData(-1));
    }
}
