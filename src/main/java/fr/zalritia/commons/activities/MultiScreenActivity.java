/*
 * Keeps a stack of ScreenActivity objects inside one FrameLayout; the last element is the screen
 * shown. getContentLayout creates the container and pushes the main screen, so it must run before
 * setCurrentScreen or display is used. Pushing or popping swaps the container's single child,
 * refreshes the tablet title and resumes the screen now on top. Lifecycle calls and activity
 * results go to the top screen only.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import fr.zalritia.commons.AbstractTabletActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Content of a tablet screen made of successive screens (e.g. the article editor, then its menu
 * editor, then the choice of articles): a screen opened goes on top, back returns to the one under
 * it, and back on the first one leaves the activity.
 */
public abstract class MultiScreenActivity {

    protected final Activity activity;
    /**
     * Kept in push order; the last element is the current screen, and the first is the main
     * screen.
     */
    private final List<ScreenActivity> screens = new ArrayList<>();
    private FrameLayout container;

    public MultiScreenActivity(Activity activity) {
        this.activity = activity;
    }

    protected abstract ScreenActivity getMainScreen();

    public Activity getActivity() {
        return activity;
    }

    public View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        container = new FrameLayout(activity);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The main screen becomes the bottom of the stack, the one that previousScreen never
        // removes.
        setCurrentScreen(getMainScreen());
        return container;
    }

    public void setCurrentScreen(ScreenActivity screen) {
        // Pushes even a screen that is already in the stack, so it would then appear twice.
        screens.add(screen);
        display(screen);
    }

    private void display(ScreenActivity screen) {
        // The container holds only one screen's view at a time.
        container.removeAllViews();
        // A screen shown again (back from the one above it) keeps its view and what was entered there.
        container.addView(screen.screenView != null ? screen.screenView : screen.createView(container));
        if (activity instanceof AbstractTabletActivity) {
            ((AbstractTabletActivity) activity).refreshPageTitle();
        }
        screen.onResume();
    }

    public ScreenActivity getCurrentScreen() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /**
     * Back to the screen under the current one; false when there is none.
     */
    public boolean previousScreen() {
        // Refuses to pop the last remaining screen, so the main screen always stays.
        if (screens.size() <= 1) return false;
        screens.remove(screens.size() - 1);
        display(getCurrentScreen());
        return true;
    }

    /**
     * True when back was handled here (by the current screen, or by going back to the one under
     * it); false lets the activity go back itself.
     */
    public boolean onBackPressed() {
        ScreenActivity current = getCurrentScreen();
        // The current screen handles back first; the stack is popped only when it declines.
        if (current != null && current.onBackPressed()) {
            return true;
        }
        return previousScreen();
    }

    public String getTitle() {
        ScreenActivity current = getCurrentScreen();
        return current != null ? current.getTitle() : null;
    }

    public void onResume() {
        ScreenActivity current = getCurrentScreen();
        if (current != null) current.onResume();
    }

    public void onPause() {
        ScreenActivity current = getCurrentScreen();
        if (current != null) current.onPause();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ScreenActivity current = getCurrentScreen();
        if (current != null) current.onActivityResult(requestCode, resultCode, data);
    }
}
