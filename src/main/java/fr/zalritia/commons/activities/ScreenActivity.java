/*
 * Base for one screen hosted by a MultiScreenActivity: createView inflates the layout from
 * getResLayoutId and hands it to initContent, and the host then forwards lifecycle, back and
 * result calls to the screen's hooks, which do nothing by default. Activity, inflater and strings
 * all come through the host, so a screen holds no activity of its own and must not be used before
 * its host can return one.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.AbstractTabletActivity;

/**
 * One screen of a MultiScreenActivity: its layout, filled by initContent.
 */
public abstract class ScreenActivity {

    protected final MultiScreenActivity multiScreenActivity;
    protected View screenView;

    public ScreenActivity(MultiScreenActivity multiScreenActivity) {
        this.multiScreenActivity = multiScreenActivity;
    }

    protected abstract int getResLayoutId();

    protected abstract void initContent(View layoutContainer);

    /**
     * Package-private, so only classes of this package build the view; screenView is set before
     * initContent runs, so content code can already read it.
     */
    View createView(ViewGroup parent) {
        screenView = getLayoutInflater().inflate(getResLayoutId(), parent, false);
        initContent(screenView);
        return screenView;
    }

    public String getTitle() {
        return null;
    }

    /**
     * True when the screen handled back itself.
     */
    public boolean onBackPressed() {
        return false;
    }

    protected void onResume() {
    }

    protected void onPause() {
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public Activity getActivity() {
        return multiScreenActivity.getActivity();
    }

    public LayoutInflater getLayoutInflater() {
        return getActivity().getLayoutInflater();
    }

    public String getString(int resId) {
        return getActivity().getString(resId);
    }

    public String getString(int resId, Object... args) {
        return getActivity().getString(resId, args);
    }

    protected void setCurrentScreen(ScreenActivity screen) {
        multiScreenActivity.setCurrentScreen(screen);
    }

    /**
     * Steps back to the host's previous screen; when previousScreen returns false the whole
     * activity is finished instead.
     */
    protected void previousWindow() {
        if (!multiScreenActivity.previousScreen()) {
            getActivity().finish();
        }
    }

    /**
     * Only tablet activities have the menu and back buttons; on any other activity these calls do
     * nothing.
     */
    protected void hideMenuButton() {
        if (getActivity() instanceof AbstractTabletActivity) ((AbstractTabletActivity) getActivity()).hideMenuButton();
    }

    protected void showBackButton() {
        if (getActivity() instanceof AbstractTabletActivity) ((AbstractTabletActivity) getActivity()).showBackButton();
    }
}
