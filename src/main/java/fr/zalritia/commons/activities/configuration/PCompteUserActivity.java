/*
 * Phone page that shows the seller's account view built by CompteUserActivity, with the footer
 * hidden, a back arrow in the header and a title taken from menu_compte_user.
 */
package fr.zalritia.commons.activities.configuration;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;

/**
 * The seller's account page on phone.
 */
public class PCompteUserActivity extends LMBPhoneActivity {

    @Override
    protected String getActivityTitle() {
        return getString(R.string.menu_compte_user);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        hideFooter();
        setHeaderOnBackArrow();
        // A new builder is made on each call, with this activity as its context.
        return new CompteUserActivity(this).getContentLayout(inflater, container);
    }
}
