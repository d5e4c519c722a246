/*
 * Shows the modules screen: a ModulesFragment is built with the page, menu line and vignette line
 * layouts, and its view becomes this activity's content under the configuration title.
 */
package fr.zalritia.airkitchen.tablet.configuration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.commons.activities.modules.ModulesFragment;

public class ModulesActivity extends AKTabletActivity {

    @Override
    public String getPageTitle() {
        return String.valueOf(R.string.titre_configuration);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        ModulesFragment<AKTabletActivity> modulesFragment = new ModulesFragment<>(this, R.layout.modules_fragment_activity, R.layout.config_user_menu_line, R.layout.modules_vignette_line);
        return modulesFragment.getView();
    }
}
