/*
 * Builds a vertical screen holding the global discount layout for the current sale, with a back
 * arrow and no footer or right header image. The layout gets this activity's finish as its end
 * callback, so finishing the discount closes the screen.
 */
package fr.zalritia.commons.activities.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.composantView.AddRemiseLayout;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;

/**
 * Phone global discount of the current sale; the seller (or the supervisor who allowed it, extra
 * "superviseur") is the one recorded on the discount.
 */
public class PhoneAddRemiseActivity extends LMBPhoneActivity {

    @Override
    protected String getActivityTitle() {
        return getString(R.string.remise_globale);
    }

    @Override
    protected View getContentLayout(LayoutInflater inflater, ViewGroup container) {
        setHeaderOnBackArrow();
        hideHeaderImgRight();
        hideFooter();
        // A supervisor passed by the caller takes precedence; without one, the current seller from
        // VendeurHolder is recorded.
        LMBVendeur vendeur = getIntent().getParcelableExtra("superviseur");
        if (vendeur == null) vendeur = VendeurHolder.getCurrentVendeur();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(new AddRemiseLayout.AddRemiseGlobaleLayout(this, vendeur, this::finish).generateView(layout));
        return layout;
    }
}
