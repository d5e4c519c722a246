/*
 * Wraps the shared HistoriqueVendeur screen in the tablet activity frame, passing the title, the
 * content and back handling to it.
 */
package fr.zalritia.airkitchen.tablet.historique.vendeur;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.tablet.AKTabletActivity;
import fr.zalritia.commons.activities.historique.vendeur.HistoriqueVendeur;

public class HistoriqueVendeurActivity extends AKTabletActivity {

    public static void open(Activity activity){
        activity.startActivity(new Intent(activity, HistoriqueVendeurActivity.class));
    }

    private HistoriqueVendeur historiqueVendeur;

    /**
     * Relies on getContentLayout having created historiqueVendeur first; called before that, this
     * throws a NullPointerException.
     */
    @Override
    public String getPageTitle() {
        return historiqueVendeur.getPageTitle();
    }

    @Override
    protected Class getPreviousClassActivity() {
        return null;
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup parent) {
        historiqueVendeur = new HistoriqueVendeur(this);
        return historiqueVendeur.getContentLayout(inflater, parent);
    }

    @Override
    public boolean executeOnBackPressed() {
        historiqueVendeur.onBackPressed();
        return false;
    }
}
