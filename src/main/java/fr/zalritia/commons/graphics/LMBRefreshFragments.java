/*
 * Base of the panels a screen swaps in one container. show builds the view once through initView,
 * trims the container down to keptViews children, detaches the view from any former parent and
 * appends it, then calls initOtherContent. initOtherContent runs on every show. refresh and
 * initOtherContent are hooks that do nothing by default. show(data) always shows the panel before
 * refreshing it.
 */
package fr.zalritia.commons.graphics;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A panel of a screen: builds its view in a container of the activity, shows it there and
 * refreshes it on demand; it tells the screen about changes through OnDataRefresh.
 */
public abstract class LMBRefreshFragments {

    public static final int ABOUT_FRAGMENT_ID = 1;
    public static final int STATISTIQUE_FRAGMENT_ID = 2;
    public static final int CLIENT_RECHERCHE_FRAGMENT_ID = 3;
    public static final int CLIENT_INFO_FRAGMENT_ID = 4;
    public static final int CLIENT_CREATION_FRAGMENT_ID = 5;
    public static final int CLIENT_AVOIRS_FRAGMENT_ID = 6;
    public static final int ACCUEIL_OPTIONS_FRAGMENT_ID = 7;

    protected Activity activity;
    protected ViewGroup container;
    /**
     * Kept for subclasses to report changes; nothing in this class calls it.
     */
    protected OnDataRefresh onDataRefresh;
    /**
     * Null until the first show. Later shows reuse the same view, so state held in its widgets
     * survives between shows.
     */
    protected View view;
    /**
     * Number of views kept in the container before this panel's view: 0 replaces the whole
     * content, 1 keeps the first child (a header the screen put there).
     */
    protected int keptViews;

    public LMBRefreshFragments(Activity activity, ViewGroup container, OnDataRefresh onDataRefresh) {
        this(activity, container, 0, onDataRefresh);
    }

    public LMBRefreshFragments(Activity activity, ViewGroup container, int keptViews, OnDataRefresh onDataRefresh) {
        this.activity = activity;
        this.container = container;
        this.keptViews = keptViews;
        this.onDataRefresh = onDataRefresh;
    }

    public abstract View initView();

    public abstract Integer getIdFragment();

    /**
     * Puts the panel's view in its container (built once), then lets the panel fill what depends
     * on the context.
     */
    public void show() {
        if (view == null) {
            view = initView();
        }
        // Removes children from the end, so the first keptViews children stay. With 3 children and
        // keptViews 1, the third child and then the second are removed.
        while (container.getChildCount() > keptViews) {
            container.removeViewAt(container.getChildCount() - 1);
        }
        // A view still attached to another parent must be detached first, or addView throws.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        // Runs on every show, after the view is attached.
        initOtherContent(activity);
    }

    /**
     * Shows the panel and refreshes it with that data.
     */
    public void show(LMBRefreshData data) {
        show();
        refresh(data);
    }

    public void refresh(LMBRefreshData data) {
    }

    /**
     * Refresh with no particular code (-1).
     */
    public void refresh() {
        refresh(new LMBRefreshData(-1));
    }

    public void initOtherContent(Context context) {
    }

    public View getView() {
        return view;
    }

    public Activity getActivity() {
        return activity;
    }

    public LayoutInflater getLayoutInflater() {
        return activity.getLayoutInflater();
    }
}
