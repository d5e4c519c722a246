/*
 * Builds the configuration screen. initConfigs inflates the subclass layout, creates the window
 * manager on it, asks the subclass for each window, and adds one menu line per non-null window. A
 * tap logs the line's element, marks that line selected and shows its window as root through the
 * window manager. The window manager must exist before initConfigurationLines runs, because every
 * window factory receives it.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.nf525.Legislation;

import java.util.ArrayList;
import java.util.List;

/**
 * The configuration menu: company, preferences, peripherals, catalogue, certification, badges. The
 * app supplies each window; a null window leaves its entry out. A tap shows the window through the
 * window manager.
 */
public abstract class ConfigurationMenuFragment {

    protected final Activity activity;
    protected ConfigurationWindowManager windowManager;
    /**
     * Rebuilt by every initConfigs call; its order is the order of the menu.
     */
    protected List<ConfigurationMenuLine> lines = new ArrayList<>();
    /**
     * Position of the peripherals entry, where the app inserts entries of its devices.
     */
    protected int indexNewPerif;
    private LinearLayout menuContainer;
    /**
     * The line currently highlighted, so only one line is selected at a time.
     */
    private View selectedView;

    public ConfigurationMenuFragment(Activity activity) {
        this.activity = activity;
    }

    protected abstract int getLayoutId();

    protected abstract int getMenuLineLayoutId();

    public View initConfigs(LayoutInflater inflater, ViewGroup container) {
        View root = inflater.inflate(getLayoutId(), container, false);
        windowManager = new ConfigurationWindowManager(activity, root);
        menuContainer = root.findViewById(R.id.config_menu_lines);
        // Reset so that calling initConfigs again does not duplicate the entries of a previous
        // build.
        lines = new ArrayList<>();
        initConfigurationLines();
        for (final ConfigurationMenuLine line : lines) {
            final View lineView = inflater.inflate(getMenuLineLayoutId(), menuContainer, false);
            ((TextView) lineView.findViewById(R.id.config_menu_line_title)).setText(line.getTitle());
            lineView.setOnClickListener(v -> {
                Log_User.logClick(line.getElement());
                select(lineView, line);
            });
            menuContainer.addView(lineView);
        }
        // The first line's view is child 0 because lines and views are added in the same order;
        // this step is skipped when no window was supplied.
        if (!lines.isEmpty() && openFirstLine()) {
            select(menuContainer.getChildAt(0), lines.get(0));
        }
        return root;
    }

    /**
     * The tablet shows the first window at once; the phone shows the menu first.
     */
    protected boolean openFirstLine() {
        return true;
    }

    protected void select(View lineView, ConfigurationMenuLine line) {
        if (selectedView != null) selectedView.setSelected(false);
        selectedView = lineView;
        lineView.setSelected(true);
        // showRootWindow destroys the current window stack first, so tapping an entry again
        // destroys and redisplays its window.
        windowManager.showRootWindow(line.getWindow());
    }

    protected void initConfigurationLines() {
        addLine(getEntrepriseWindow(activity, windowManager), Log_User.Element.CONFIGURATION_MENU_CLICK_ENTREPRISE);
        addLine(getPreferencesWindow(activity, windowManager), Log_User.Element.CONFIGURATION_MENU_CLICK_PREFERENCES);
        // Taken before the peripherals line is added, so it is that line's index even when the
        // company or preferences window is null; for example, with both present it is 2, and with
        // one missing it is 1.
        indexNewPerif = lines.size();
        addLine(getPeriphWindow(activity, windowManager), Log_User.Element.CONFIGURATION_MENU_CLICK_PERIPHERIQUES);
        addLine(getCatalogueWindow(activity, windowManager), Log_User.Element.CONFIGURATION_MENU_CLICK_CATALOGUE);
        // The certification entry exists only while Legislation reports active.
        if (Legislation.isActive()) {
            addLine(getCertificationWindow(activity, windowManager), Log_User.Element.CONFIGURATION_MENU_CLICK_CERTIFICATION);
        }
        if (displayBadges()) {
            addLine(getBadgesNFCLine(activity, windowManager), Log_User.Element.CONFIGURATION_MENU_CLICK_BADGES);
        }
    }

    private void addLine(ConfigurationWindow window, Log_User.Element element) {
        // A null window drops its entry and shifts the index of every later entry down by one.
        if (window != null) {
            lines.add(new ConfigurationMenuLine(window, element));
        }
    }

    protected boolean displaySauvegardes() {
        return true;
    }

    protected boolean displayBadges() {
        return true;
    }

    public ConfigurationWindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    public void refreshAccueilCatalogue() {
    }

    protected abstract ConfigurationWindow getEntrepriseWindow(Activity activity, ConfigurationWindowManager windowManager);

    protected abstract ConfigurationWindow getPreferencesWindow(Activity activity, ConfigurationWindowManager windowManager);

    protected abstract ConfigurationWindow getPeriphWindow(Activity activity, ConfigurationWindowManager windowManager);

    protected abstract ConfigurationWindow getCertificationWindow(Activity activity, ConfigurationWindowManager windowManager);

    protected abstract ConfigurationWindow getBadgesNFCLine(Activity activity, ConfigurationWindowManager windowManager);

    protected abstract ConfigurationWindow getCatalogueWindow(Activity activity, ConfigurationWindowManager windowManager);
}
