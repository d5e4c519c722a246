/*
 * Builds a menu window with one row per sub-window returned by the subclass. Each row shows that
 * window's title and opens it when tapped. The rows are rebuilt from
 * getConfigurationVariableBlocWindows on every getView, and subclasses can swap the row layout
 * through getLineLayoutId.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.tablet;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;

import java.util.List;

/**
 * A configuration window listing sub-windows (e.g. the preference pages); a tap opens one.
 */
public abstract class TabletConfigElementWindow extends ConfigurationWindow {

    public TabletConfigElementWindow(Activity activity, int titleResId, ConfigurationWindowManager windowManager) {
        // Without an explicit level, the window is level 0.
        this(activity, titleResId, windowManager, 0);
    }

    public TabletConfigElementWindow(Activity activity, int titleResId, ConfigurationWindowManager windowManager, int level) {
        super(activity, titleResId, windowManager, level);
    }

    public abstract List<ConfigurationWindow> getConfigurationVariableBlocWindows();

    protected int getLineLayoutId() {
        return R.layout.configuration_element_line;
    }

    @Override
    public View getView() {
        View view = inflater.inflate(R.layout.configuration_element_window, null);
        LinearLayout list = view.findViewById(R.id.config_element_list);
        for (final ConfigurationWindow window : getConfigurationVariableBlocWindows()) {
            // Null entries are skipped, so a subclass can leave a page out by putting null in its
            // list.
            if (window == null) continue;
            View line = inflater.inflate(getLineLayoutId(), list, false);
            ((TextView) line.findViewById(R.id.config_element_line_title)).setText(window.getTitle());
            // The lambda captures the loop's window, so each row opens the window it shows.
            line.setOnClickListener(v -> window.open());
            list.addView(line);
        }
        return view;
    }
}
