/*
 * Reuses the tablet login screen to change the seller in session in place. The seller list leaves
 * out the current seller. A successful login stores the new seller and recreates the current
 * activity instead of opening the home screen.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.view.ViewGroup;

import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Changes the seller in session without leaving the screen: the other sellers are offered, the
 * chosen one's password is checked and the screen is rebuilt for them.
 */
public class SwitchVendeurComponent extends LoginActivity.TabletLoginScreen {

    public SwitchVendeurComponent(Activity activity, ViewGroup parentView) {
        super(activity, parentView, false);
    }

    public static int compareVendeurs(LMBVendeur v1, LMBVendeur v2) {
        return LoginScreen.compareVendeurs(v1, v2);
    }

    @Override
    protected List<LMBVendeur> getVendeurs() {
        List<LMBVendeur> others = new ArrayList<>();
        for (LMBVendeur vendeur : super.getVendeurs()) {
            // The seller already in session is skipped, so the list only offers others.
            if (vendeur.getKeyValue() != VendeurHolder.getCurrentId()) {
                others.add(vendeur);
            }
        }
        Collections.sort(others, SwitchVendeurComponentVendeurComparator.INSTANCE);
        return others;
    }

    @Override
    protected void onLogged(LMBVendeur vendeur) {
        VendeurHolder.getInstance().setCurrentVendeur(vendeur);
        // recreate rebuilds the activity so its views are built again for the new seller.
        activity.recreate();
    }
}
