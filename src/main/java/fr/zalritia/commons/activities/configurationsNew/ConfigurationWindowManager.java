/*
 * Keeps a stack of windows in a list, with the last one shown. display clears the container and
 * redraws the title, back arrow, action buttons and window view from that top window.
 * showRootWindow empties the stack, calling onDestroy on each window, openWindow pushes a window,
 * and back pops one. Refresh codes are kept in a list without duplicates, for the caller to read
 * when the screen ends.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the configuration windows in the content area of the configuration screen: a window
 * opened from the menu replaces the shown one, a sub-window goes on top and "back" returns to the
 * window under it. It also gathers the refresh codes the windows notify (102: the catalogue
 * changed), read when the screen closes.
 */
public class ConfigurationWindowManager {

    private final Activity activity;
    private final ViewGroup container;
    private final TextView title;
    private final View back;
    private final LinearLayout buttonsContainer;
    /**
     * The bottom window is at index 0 and the shown window is at the end.
     */
    private final List<ConfigurationWindow> windows = new ArrayList<>();
    private final List<Integer> configRefreshCodes = new ArrayList<>();

    public ConfigurationWindowManager(Activity activity, View root) {
        this.activity = activity;
        this.container = root.findViewById(R.id.config_window_container);
        this.title = root.findViewById(R.id.config_window_title);
        this.back = root.findViewById(R.id.config_window_back);
        this.buttonsContainer = root.findViewById(R.id.config_window_buttons);
        // The back view is optional in the layout; without it no back arrow is wired, and display
        // also checks title for null.
        if (back != null) {
            back.setOnClickListener(v -> back());
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * A window chosen in the menu: the windows shown are closed and this one is shown.
     */
    public void showRootWindow(ConfigurationWindow window) {
        for (ConfigurationWindow w : windows) {
            w.onDestroy();
        }
        windows.clear();
        openWindow(window);
    }

    /**
     * A sub-window, on top of the current one.
     */
    public void openWindow(ConfigurationWindow window) {
        windows.add(window);
        display();
    }

    /**
     * Back to the window under the current one; false when there is none.
     */
    public boolean back() {
        // With one window or none there is nothing underneath, so the root window is never popped
        // here; for example, stack [A, B] pops B and shows A, while stack [A] returns false.
        if (windows.size() <= 1) {
            return false;
        }
        // The removed window is destroyed before the window under it is drawn.
        windows.remove(windows.size() - 1).onDestroy();
        display();
        return true;
    }

    private void display() {
        ConfigurationWindow window = getCurrentWindow();
        container.removeAllViews();
        // With an empty stack the container stays cleared, and the title, arrow and buttons keep
        // their previous state.
        if (window == null) return;
        if (title != null) title.setText(window.getTitle());
        // The arrow shows only when there is a window to go back to.
        if (back != null) back.setVisibility(windows.size() > 1 ? View.VISIBLE : View.GONE);
        buttonsContainer.removeAllViews();
        // Buttons are recreated as plain Buttons on each display, so a change to a window's button
        // list shows up on refreshCurrentWindow.
        for (final WindowManagerButton button : window.getButtons()) {
            Button view = new Button(activity);
            view.setText(button.getLibelle());
            view.setOnClickListener(button.getOnClickListener());
            buttonsContainer.addView(view);
        }
        // Hides the button row when the current window has no buttons.
        showButtons();
        container.addView(window.getView());
    }

    public ConfigurationWindow getCurrentWindow() {
        return windows.isEmpty() ? null : windows.get(windows.size() - 1);
    }

    public void refreshCurrentWindow() {
        display();
    }

    public void showButtons() {
        ConfigurationWindow window = getCurrentWindow();
        buttonsContainer.setVisibility(window != null && !window.getButtons().isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void hideButtons() {
        buttonsContainer.setVisibility(View.GONE);
    }

    public void onResume() {
        ConfigurationWindow window = getCurrentWindow();
        if (window != null) window.onResume();
    }

    /**
     * A window changed something that another screen must reload (102: catalogue).
     */
    public void notifyConfigUpdate(int code) {
        if (!configRefreshCodes.contains(code)) {
            configRefreshCodes.add(code);
        }
    }

    public List<Integer> getConfigRefreshCodes() {
        return configRefreshCodes;
    }
}
