/*
 * Backup-management tablet screen. It titles the page from a string resource, inflates the backup
 * layout and creates a `SauvegardesFragment` bound to this activity. On destroy it hands off to
 * that fragment before the activity's own teardown.
 */
package fr.zalritia.airkitchen.tablet.sauvegarde;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.commons.activities.SauvegardesFragment;
import fr.zalritia.core.CommonsCore;

public class SauvegardeActivity extends AKTabletActivity {

    private SauvegardesFragment fragment;


    @Override
    public String getPageTitle() {
        return CommonsCore.getResourceString(this, R.string.gestion_sauvegarde);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(R.layout.sauvegarde_activity, container, false);
        fragment = new SauvegardesFragment(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // `fragment` is only assigned in `getContentLayout`, so this assumes the content layout
        // was built before the activity is destroyed.
        fragment.onDestroy();
        super.onDestroy();
    }



}
