package fr.zalritia.commons.graphics;

/**
 * Told by a panel when its data changed, so the screen can refresh the other panels.
 */
public interface OnDataRefresh {
    void onDataRefresh(LMBRefreshData data);
}
