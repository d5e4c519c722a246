/*
 * Rebuilds a horizontal row of 24 dp icons for a client. An icon may be followed by a count: a
 * card with the loyalty points when the client has a loyalty account, a coupon icon with the
 * coupon count, then plain icons for the two flags.
 */
package fr.zalritia.commons.graphics.typeface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.core.model.clients.GLClient;
import fr.zalritia.core.model.fidelity.LMBFideliteCompteClient;

/**
 * Row of icons telling a loyalty client's state: loyalty card (with its points), coupons (with
 * their number), staff client, confidential client.
 */
public class FideliteImagesCompoundView extends LinearLayout {

    public FideliteImagesCompoundView(Context context) {
        this(context, null);
    }

    public FideliteImagesCompoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void display(GLClient client) {
        // Views are cleared first, so a new call replaces the icons; a null client leaves the row
        // empty.
        removeAllViews();
        if (client == null) {
            return;
        }
        LMBFideliteCompteClient compte = client.getFideliteCompte();
        if (compte != null) {
            // stripTrailingZeros plus toPlainString writes 12.50 as "12.5" and 100.00 as "100"
            // rather than "1E+2"; null points give the icon with no text.
            addIcon(R.drawable.fid_card_search, compte.getNbFidelityPoints() != null ? compte.getNbFidelityPoints().stripTrailingZeros().toPlainString() : null);
        }
        // The coupon icon appears only for a positive count.
        if (client.getNbCoupons() > 0) {
            addIcon(R.drawable.ic_coupon, String.valueOf(client.getNbCoupons()));
        }
        if (client.isClientRH()) {
            addIcon(R.drawable.restaurant_card, null);
        }
        if (client.isConfidentiel()) {
            addIcon(R.drawable.padlock, null);
        }
    }

    private void addIcon(int drawable, String text) {
        // 24 dp in pixels; for example, density 2 gives 48 px.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(drawable);
        addView(icon, new LayoutParams(size, size));
        if (text != null) {
            TextView label = new TextView(getContext());
            label.setText(text);
            // With 48 px icons, the text gets 8 px of left padding and 24 px of right padding.
            label.setPadding(size / 6, 0, size / 2, 0);
            addView(label);
        }
    }
}
