/*
 * A configuration window whose view is a container filled with the blocs the subclass returns.
 * Each bloc gets this window as its owner, so a change in it can call onBlocChanged. That call
 * asks getConfigBlocs again and rebuilds every bloc view in place.
 */
package fr.zalritia.commons.activities.configurationsNew;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.windows.ConfigurationWindow;

import java.util.List;

/**
 * A preference page: a list of blocs of setting lines, each line bound to a configuration
 * variable. A bloc marked "refresh on changed" rebuilds the page after a change.
 */
public abstract class ConfigurationVariableBlocWindow extends ConfigurationWindow {

    private final Appium.AppiumId appiumId;
    private LinearLayout blocsContainer;

    public ConfigurationVariableBlocWindow(Activity activity, int titleResId, ConfigurationWindowManager windowManager, int level, Appium.AppiumId appiumId) {
        super(activity, titleResId, windowManager, level);
        this.appiumId = appiumId;
    }

    protected abstract List<ConfigBloc> getConfigBlocs();

    public Appium.AppiumId getAppiumId() {
        return appiumId;
    }

    @Override
    public View getView() {
        // Each getView call inflates a new layout and points blocsContainer at it, so later
        // rebuilds target the latest view.
        View view = inflater.inflate(R.layout.configuration_bloc_window, null);
        blocsContainer = view.findViewById(R.id.config_blocs_container);
        fillBlocs();
        return view;
    }

    private void fillBlocs() {
        blocsContainer.removeAllViews();
        for (ConfigBloc bloc : getConfigBlocs()) {
            // Null entries are skipped, so a subclass can leave out a bloc by returning null for
            // it.
            if (bloc == null) continue;
            bloc.setWindow(this);
            blocsContainer.addView(bloc.createView(activity));
        }
    }

    /**
     * Called by a bloc whose change must rebuild the page.
     */
    public void onBlocChanged() {
        // Before getView has run there is no container, and nothing is rebuilt.
        if (blocsContainer != null) {
            fillBlocs();
        }
    }
}
