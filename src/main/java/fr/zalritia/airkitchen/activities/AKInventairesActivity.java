/*
 * Tablet screen that lists inventories through the shared InventairesActivity delegate. The
 * delegate is given AKInventaireDetailActivity as the screen to open for a single inventory. When
 * the detail fragment signals through OnAfficheInventaire, the delegate redraws the list.
 */
package fr.zalritia.airkitchen.activities;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.commons.activities.inventaire.InventaireDetailFragment;
import fr.zalritia.commons.activities.inventaire.InventairesActivity;

public class AKInventairesActivity extends AKTabletActivity implements InventaireDetailFragment.OnAfficheInventaire {

    private InventairesActivity inventairesActivity;

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup parentLayout) {
        inventairesActivity = new InventairesActivity(this, AKInventaireDetailActivity.class);
        return inventairesActivity.getContentLayout(inflater, parentLayout);
    }

    @Override
    public void onAfficheInventaire() {
        inventairesActivity.afficheInventaires();
    }

    @Override
    public String getPageTitle() {
        // No page title is given for this screen.
        return null;
    }
}
