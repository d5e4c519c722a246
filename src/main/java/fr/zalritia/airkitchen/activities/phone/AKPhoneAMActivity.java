/*
 * Phone marketing screen that shows AnimationMarketingView, which is given finish so it can close
 * the activity. A coupon image in the header switches the same activity to the view's ticket-scan
 * screen. The switch also hides that image and retitles the page.
 */
package fr.zalritia.airkitchen.activities.phone;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.zalritia.airkitchen.AKPhoneActivity;
import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.activities.phone.LMBPhoneActivity;
import fr.zalritia.commons.composantView.AnimationMarketingView;
import fr.zalritia.commons.utils.PerformedClickListener;

public class AKPhoneAMActivity extends AKPhoneActivity {

    private AnimationMarketingView animationMarketingView;

    @Override
    protected String getActivityTitle() {
        return getResources().getString(R.string.animation_marketing);
    }

    @Override
    protected View getContentLayout(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        hideFooter();
        hideMenu();

        setHeaderOnBackArrow();

        // Shows the coupon image on the right of the header, wires it to onClickCoupon and resizes
        // it to 30 and 45.
        setHeaderRightTheme(LMBPhoneActivity.IMAGE_RIGHT_HEADER_THEME.COUPON, true);
        setHeaderRightImgListener(onClickCoupon);
        updateImgRightHeight(30, 45);

        animationMarketingView = new AnimationMarketingView(this, this::finish);

        return animationMarketingView.getContentLayout(layoutInflater, viewGroup);
    }

    /**
     * Relies on animationMarketingView, which getContentLayout creates, so the image only works
     * once the layout has been built.
     */
    private PerformedClickListener onClickCoupon = new PerformedClickListener(null) {
        @Override
        public void performClick(View v) {
            hideHeaderImgRight();
            setHeaderTitle(getResources().getString(R.string.title_use_coupon));
            //On affiche la vue de scan de ticket
            setContentLayout(animationMarketingView.getScanTicketView());
        }
    };
}
