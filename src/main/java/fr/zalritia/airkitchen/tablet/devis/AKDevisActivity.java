/*
 * Tablet activity titled with the liste_des_devis string. Its content is the view built by
 * DevisActivity, and the callback given to DevisActivity opens VenteActivity through
 * startRCFragmentActivity.
 */
package fr.zalritia.airkitchen.tablet.devis;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.airkitchen.tablet.vente.VenteActivity;
import fr.zalritia.commons.activities.devis.DevisActivity;
import fr.zalritia.core.CommonsCore;

public class AKDevisActivity extends AKTabletActivity {

    @Override
    public String getPageTitle() {
        return CommonsCore.getResourceString(this, R.string.liste_des_devis);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        // A new DevisActivity is built each time the content is requested, and only its layout is
        // returned.
        return new DevisActivity(this, () -> startRCFragmentActivity(new Intent(getApplicationContext(), VenteActivity.class)))
                .getContentLayout(inflater, container);
    }
}
