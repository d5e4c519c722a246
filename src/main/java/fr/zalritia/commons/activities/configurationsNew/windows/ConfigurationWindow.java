/*
 * Base of every configuration page. It holds the activity, its layout inflater, the window
 * manager, a depth level, a resolved title and a list of buttons. Subclasses add buttons, usually
 * in their constructor, and build their content in getView, while open and refresh hand display
 * over to the window manager. onResume and onDestroy are empty hooks for subclasses.
 */
package fr.zalritia.commons.activities.configurationsNew.windows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the configuration screen, shown by the window manager. The level tells how deep the
 * page is (1: opened from a menu window).
 */
public abstract class ConfigurationWindow {

    protected final Activity activity;
    protected final LayoutInflater inflater;
    protected final ConfigurationWindowManager windowManager;
    protected final int level;
    private final String title;
    /**
     * Buttons are only ever appended, and getButtons returns this list itself, so callers see and
     * can change the live list.
     */
    private final List<WindowManagerButton> buttons = new ArrayList<>();

    public ConfigurationWindow(Activity activity, int titleResId, ConfigurationWindowManager windowManager) {
        this(activity, titleResId, windowManager, 1);
    }

    public ConfigurationWindow(Activity activity, String title, ConfigurationWindowManager windowManager) {
        this(activity, title, windowManager, 1);
    }

    public ConfigurationWindow(Activity activity, int titleResId, ConfigurationWindowManager windowManager, int level) {
        // The title is resolved from the resource once, here, so it stays in the language active
        // at construction.
        this(activity, activity.getString(titleResId), windowManager, level);
    }

    public ConfigurationWindow(Activity activity, String title, ConfigurationWindowManager windowManager, int level) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        this.windowManager = windowManager;
        this.level = level;
        this.title = title;
    }

    public abstract View getView();

    public String getTitle() {
        return title;
    }

    public Activity getActivity() {
        return activity;
    }

    public ConfigurationWindowManager getWindowManager() {
        return windowManager;
    }

    public int getLevel() {
        return level;
    }

    public void addButton(WindowManagerButton button) {
        buttons.add(button);
    }

    public List<WindowManagerButton> getButtons() {
        return buttons;
    }

    /**
     * Shows this window on top of the current one.
     */
    public void open() {
        windowManager.openWindow(this);
    }

    /**
     * Rebuilds the window when it is the one shown.
     */
    public void refresh(int code) {
        // The identity check stops a window stacked under another one from rebuilding the page
        // currently on screen.
        if (windowManager.getCurrentWindow() == this) {
            windowManager.refreshCurrentWindow();
        }
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
