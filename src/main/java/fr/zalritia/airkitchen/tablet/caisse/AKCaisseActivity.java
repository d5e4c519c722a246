/*
 * Hosts the shared Caisse.CaisseActivity and forwards the page title, content layout, back
 * presses, resume and pause to it. The delegate gets this activity through getParentActivity. It
 * reports through a listener whether a back button should appear, and the activity then shows or
 * hides its own button.
 */
package fr.zalritia.airkitchen.tablet.caisse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.commons.AbstractTabletActivity;
import fr.zalritia.commons.activities.caisse.activity.Caisse;

public class AKCaisseActivity extends AKTabletActivity {

    private Caisse.CaisseActivity caisseActivity = new Caisse.CaisseActivity(new Caisse.CaisseActivity.OnChangeScreenBackButtonListener() {
        @Override
        public void onChangeScreenBackButton(boolean withBackButton) {
            // The delegate decides when the back button is visible, for instance when it moves
            // between its own screens.
            if (withBackButton) {
                AKCaisseActivity.this.showBackButton();
            } else {
                AKCaisseActivity.this.hideBackButton();
            }
        }
    }) {
        @Override
        public AbstractTabletActivity getParentActivity() {
            return AKCaisseActivity.this;
        }
    };

    @Override
    public String getPageTitle() {
        return caisseActivity.getPageTitle();
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        return caisseActivity.getContentLayout(inflater, container);
    }

    @Override
    public boolean executeOnBackPressed() {
        caisseActivity.onBackPressed();
        // Always returns true once the delegate has handled the press.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        caisseActivity.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        caisseActivity.onPause();
    }
}
