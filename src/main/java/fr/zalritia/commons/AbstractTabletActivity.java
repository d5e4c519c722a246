/*
 * Sets up each tablet screen in a fixed order. The subclass builds the root view in
 * getContentView, this class installs it, and then the subclass binds the parts in
 * initBasicContents, which may set pitSolde. The balance button then starts hidden. A screen that
 * implements the network state callback is registered for network changes. On every resume the
 * storage warning strip is rebuilt. askDeconnectionFromApp logs the seller out after a yes/no
 * question.
 */
package fr.zalritia.commons;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.zalritia.commons.activities.devis.DocumentHeaderCompoundView;
import fr.zalritia.commons.activities.launch.LaunchActivity;
import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internet.NetworkChangeReceiver;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

/**
 * Base of the tablet screens: the flavour builds the frame (header, drawer, content) in
 * getContentView and binds it in initBasicContents; this class shows the frame, the header
 * warnings and handles the logout question.
 */
public abstract class AbstractTabletActivity extends RCFragmentActivity {

    /**
     * The root view from getContentView; the alert strip and the header logo are looked up in it.
     */
    protected View mainLayout;
    /**
     * Set by the subclass, if at all. Every use checks it for null, so a screen without a balance
     * button works.
     */
    protected ImageView pitSolde;
    protected boolean isShowModifyButton = false;
    protected DocumentHeaderCompoundView documentHeader;

    protected abstract View getContentView();

    protected abstract void initBasicContents();

    protected abstract void initPitSoldeButton();

    public abstract void hideMenuButton();

    public abstract void showBackButton();

    public abstract void hideBackButton();

    public abstract void refreshPageTitle();

    public abstract TextView getNotificationTv();

    protected abstract int getHeaderLogoId();

    protected abstract int getLayoutAlertResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainLayout = getContentView();
        setContentView(mainLayout);
        initBasicContents();
        // Hidden after initBasicContents, so a button the subclass has just bound starts hidden
        // until showPitGetSolde is called.
        if (pitSolde != null) {
            pitSolde.setVisibility(View.GONE);
        }
        // Only screens that implement OnNetworkStateChange hand themselves to the receiver and
        // register it with the application context.
        if (this instanceof NetworkChangeReceiver.OnNetworkStateChange) {
            NetworkChangeReceiver.getInstance().setOnNetworkStateChange((NetworkChangeReceiver.OnNetworkStateChange) this);
            NetworkChangeReceiver.registerReceiver(getApplicationContext());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAlert();
    }

    /**
     * The header warning strip: shown while the device's storage is nearly full.
     */
    protected void refreshAlert() {
        // A layout without the strip returns here, so a subclass does not have to provide one.
        ViewGroup alert = mainLayout.findViewById(getLayoutAlertResId());
        if (alert == null) {
            return;
        }
        // Cleared first, so repeated resumes do not stack a second message.
        alert.removeAllViews();
        if (CommonsCore.diskIsFull(this)) {
            TextView message = new TextView(this);
            message.setText(R.string.alert_disk_full);
            message.setPadding(16, 8, 16, 8);
            alert.addView(message);
            alert.setVisibility(View.VISIBLE);
        } else {
            alert.setVisibility(View.GONE);
        }
    }

    /**
     * The balance button of the header (gift and loyalty cards): shown on the screens that offer
     * it, once the flavour bound it in initPitSoldeButton.
     */
    public void showPitGetSolde() {
        if (pitSolde != null) {
            pitSolde.setVisibility(View.VISIBLE);
        }
    }

    public void showAppIcon() {
        View logo = mainLayout.findViewById(getHeaderLogoId());
        if (logo != null) {
            logo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks, then closes the seller's session: back to login, or for a demo profile back to the
     * launch screen (leaving the demo).
     */
    public void askDeconnectionFromApp() {
        RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();
        // A missing profile counts as not demo, so the normal logout path is taken.
        final boolean isDemo = profile != null && profile.isDemo();
        YesNoPopupNice popup = new YesNoPopupNice(getString(isDemo ? R.string.ask_leave_demo : R.string.ask_deconnexion));
        popup.setOnValidateListener(isOk -> {
            if (!isOk) {
                return;
            }
            // The seller is logged out before the next screen opens. A demo also unselects the
            // active profile, so the launch screen opens with no profile selected.
            VendeurHolder.getInstance().logout();
            if (isDemo) {
                ProfileHolder.getInstance().unselectActiveProfile();
                LaunchActivity.open(this, false);
            } else {
                LoginActivity.open(this);
            }
            // This screen closes in both cases, after the next one has been opened.
            finish();
        });
        popup.show(this);
    }
}
