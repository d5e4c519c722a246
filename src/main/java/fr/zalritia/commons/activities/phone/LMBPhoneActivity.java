/*
 * Builds the frame shared by the phone screens around a drawer layout. onCreate inflates the
 * frame, caches the header, footer, content and loading views, and wires the menu button. It then
 * asks the subclass for its title and content through the two abstract methods. Subclasses call
 * the header and footer helpers from getContentLayout, which runs inside onCreate after the views
 * are cached, so those helpers work only from that point on. Each resume hands the screen's pad
 * listener to the shared daemon, and the side menu is rebuilt by initDrawerMenu each time it
 * opens.
 */
package fr.zalritia.commons.activities.phone;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.launch.LaunchActivity;
import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.commons.graphics.typeface.ImageViewColored;
import fr.zalritia.commons.popup.communication.YesNoPopupNice;
import fr.zalritia.commons.ui.RCFragmentActivity;
import fr.zalritia.core.clientServeur.services.PadCommunicationDaemon;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;
import fr.zalritia.core.utils.DisplayUtils;

/**
 * Base of the phone and pad screens: a header (back, title, right button, menu), the page
 * content, a footer line and the side menu; the flavour fills the menu in initDrawerMenu.
 */
public abstract class LMBPhoneActivity extends RCFragmentActivity {

    /**
     * Icons of the header's right button.
     */
    public enum IMAGE_RIGHT_HEADER_THEME {
        /**
         * Each constant pairs a drawable, a color resource and a string resource, and
         * setHeaderRightTheme applies all three together.
         */
        PLUS_RED(R.drawable.ic_plus, R.color.ak_red, R.string.add),
        COUPON(R.drawable.ic_coupon, R.color.ak_red, R.string.coupons),
        WAITING_TICKET(R.drawable.ic_waiting_ticket, R.color.blanc, R.string.tickets_en_attente);

        /**
         * These are resource ids, not pixel or color values, and they are package-private, so only
         * code in this package reads them directly.
         */
        final int drawable;
        final int color;
        /** The word beside the icon. */
        final int label;

        IMAGE_RIGHT_HEADER_THEME(int drawable, int color, int label) {
            this.drawable = drawable;
            this.color = color;
            this.label = label;
        }
    }

    protected DrawerLayout drawerLayout;
    protected ListView menuView;
    protected ImageViewColored serviceStateImg;
    private FrameLayout contentContainer;
    private ImageViewColored imgRightHeader;
    private TextView txtRightHeader;
    private TextView txtTitle;
    private TextView txtFooter;
    private View waitingView;
    /** Button opening the side menu (a screen may point it at its own button). */
    protected View btnMenu;
    /**
     * Kept as a shared field so a subclass that replaces btnMenu can attach the same behaviour.
     * The menu is rebuilt before the drawer opens, so its entries match the state at that moment.
     */
    protected final View.OnClickListener onOpenDrawer = v -> {
        initDrawerMenu();
        drawerLayout.openDrawer(Gravity.END);
    };

    /**
     * Called once from onCreate, before getContentLayout, to fill the header title.
     */
    protected abstract String getActivityTitle();

    /**
     * Returning null leaves the container empty until setContentLayout is called. The shown
     * subclasses inflate with attachToRoot false, because onCreate adds the returned view itself.
     */
    protected abstract View getContentLayout(LayoutInflater inflater, ViewGroup container);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent and then passed to setContentView, which gives the root
        // match-parent size inside the window.
        drawerLayout = (DrawerLayout) getLayoutInflater().inflate(R.layout.p_lmb_phone_activity, null, false);
        setContentView(drawerLayout);
        // Every lookup comes after setContentView, since findViewById searches the content just
        // set.
        menuView = findViewById(R.id.p_drawer_menu);
        serviceStateImg = findViewById(R.id.p_service_state);
        contentContainer = findViewById(R.id.p_content);
        imgRightHeader = findViewById(R.id.p_header_img_right);
        txtRightHeader = findViewById(R.id.p_header_txt_right);
        txtTitle = findViewById(R.id.p_header_title);
        txtFooter = findViewById(R.id.p_footer_text);
        waitingView = findViewById(R.id.p_loading);

        // btnMenu is wired before the subclass hook runs, so getContentLayout can hide it, rewire
        // it or point it at another view.
        btnMenu = findViewById(R.id.p_header_menu);
        btnMenu.setOnClickListener(onOpenDrawer);
        // The default title is set before getContentLayout, so a subclass that calls
        // setHeaderTitle there overrides it.
        setActivityTitle(getActivityTitle());
        View content = getContentLayout(getLayoutInflater(), contentContainer);
        if (content != null) {
            setContentLayout(content);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listener is replaced on every resume, so the screen in front receives pad events.
        // The base default of null is passed on as it is.
        PadCommunicationDaemon.getInstance().setOnPadListener(getPadCommunicationListener());
    }

    /**
     * Override to receive pad events while this screen is resumed.
     */
    protected PadCommunicationDaemon.PadDaemonListener getPadCommunicationListener() {
        return null;
    }

    /**
     * The flavour builds the side menu's entries on each opening.
     */
    public void initDrawerMenu() {
        // The base leaves the menu empty; an override sets its own adapter each time the drawer
        // opens.
        menuView.setAdapter(null);
    }

    public void closeMainDrawer() {
        drawerLayout.closeDrawer(Gravity.END);
    }

    protected Class getClassEditOrCreateArticle() {
        return null;
    }

    /**
     * Opens the article creation screen of the flavour.
     */
    protected void launchCreateArticle() {
        // With the default null class, nothing is started.
        Class editClass = getClassEditOrCreateArticle();
        if (editClass != null) {
            // The result comes back to this activity's onActivityResult with request code 254.
            startActivityForResult(new Intent(this, editClass), 254);
        }
    }

    public void setContentLayout(View view) {
        // Previous content is removed first, so the container never holds more than one page view.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
    }

    public void setActivityTitle(String title) {
        txtTitle.setText(title);
    }

    public void setHeaderTitle(String title) {
        setActivityTitle(title);
    }

    public void hideHeader() {
        findViewById(R.id.p_header).setVisibility(View.GONE);
    }

    public void hideHeaderMenu() {
        findViewById(R.id.p_header_menu).setVisibility(View.GONE);
    }

    public void hideMenu() {
        hideHeaderMenu();
        // Besides hiding the button, the drawer is locked closed, so an edge swipe cannot open it
        // either.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * The header's back arrow closes the screen.
     */
    public void setHeaderOnBackArrow() {
        View back = findViewById(R.id.p_header_back);
        back.setVisibility(View.VISIBLE);
        // Going through onBackPressed lets any override of back behaviour apply to the arrow too.
        back.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Back arrow as above; showTxtBack false hides the "Retour" text beside it.
     */
    public void setHeaderOnBackArrow(boolean showTxtBack) {
        setHeaderOnBackArrow();
        if (!showTxtBack) {
            hideTxtBack();
        }
    }

    /**
     * Listener of the header's left image (the back arrow's place).
     */
    public void setHeaderLeftImgListener(View.OnClickListener listener) {
        // Only the listener changes; visibility is left as it is, so setHeaderOnBackArrow may be
        // needed to show the image.
        findViewById(R.id.p_header_back).setOnClickListener(listener);
    }

    public void hideTxtBack() {
        findViewById(R.id.p_header_txt_back).setVisibility(View.GONE);
    }

    protected void setHeaderRightThemePlus(boolean isClickable) {
        setHeaderRightTheme(IMAGE_RIGHT_HEADER_THEME.PLUS_RED, isClickable);
    }

    public void setHeaderRightTheme(IMAGE_RIGHT_HEADER_THEME theme, boolean isClickable) {
        imgRightHeader.setVisibility(View.VISIBLE);
        imgRightHeader.setImageResource(theme.drawable);
        imgRightHeader.setColorId(theme.color);
        // When not clickable, the image is disabled and both image and label are drawn at 40%
        // opacity. The label stays enabled.
        imgRightHeader.setEnabled(isClickable);
        imgRightHeader.setAlpha(isClickable ? 1f : 0.4f);
        txtRightHeader.setVisibility(View.VISIBLE);
        txtRightHeader.setText(theme.label);
        txtRightHeader.setAlpha(isClickable ? 1f : 0.4f);
    }

    public void setHeaderRightImgListener(View.OnClickListener listener) {
        // The listener stays attached while the button is disabled; a disabled view does not
        // deliver clicks.
        imgRightHeader.setOnClickListener(listener);
    }

    public void hideHeaderImgRight() {
        imgRightHeader.setVisibility(View.GONE);
        txtRightHeader.setVisibility(View.GONE);
    }

    /**
     * Size of the right button, in dp.
     */
    public void updateImgRightHeight(int widthDp, int heightDp) {
        ViewGroup.LayoutParams params = imgRightHeader.getLayoutParams();
        params.width = DisplayUtils.convertDpToPixelInt(widthDp, this);
        params.height = DisplayUtils.convertDpToPixelInt(heightDp, this);
        // setLayoutParams is called again so the new size triggers a layout pass.
        imgRightHeader.setLayoutParams(params);
    }

    /**
     * A dot on the header's right button (pending options), tapping it runs the listener.
     */
    public void showDot(boolean show, View.OnClickListener listener) {
        View dot = findViewById(R.id.p_header_dot);
        // With show false the dot is hidden, but the listener is still set on it.
        dot.setVisibility(show ? View.VISIBLE : View.GONE);
        dot.setOnClickListener(listener);
    }

    /**
     * Footer of the basket page: the flavour shows the article count of the current sale there.
     */
    public void showNbTickets() {
    }

    public void hideFooter() {
        findViewById(R.id.p_footer).setVisibility(View.GONE);
    }

    public void setFooterText(String text) {
        // Setting text also makes the footer visible again, undoing an earlier hideFooter.
        findViewById(R.id.p_footer).setVisibility(View.VISIBLE);
        txtFooter.setText(text);
    }

    public void setFooterLeftText(String text) {
        setFooterText(text);
    }

    public void setFooterTextListener(View.OnClickListener listener) {
        // The listener covers the whole footer, not only its text.
        findViewById(R.id.p_footer).setOnClickListener(listener);
    }

    public void hideFooterLeftImg() {
        findViewById(R.id.p_footer_left_img).setVisibility(View.GONE);
    }

    public void hideFooterRightImg() {
        findViewById(R.id.p_footer_right_img).setVisibility(View.GONE);
    }

    public void showWaiting() {
        // Posted to the UI thread so background work can call it directly.
        runOnUiThread(() -> waitingView.setVisibility(View.VISIBLE));
    }

    public void dismissWaiting() {
        runOnUiThread(() -> waitingView.setVisibility(View.GONE));
    }

    public void startLMBPhoneActivity(Intent intent) {
        // The drawer is closed first so it isn't still open when the user comes back.
        closeMainDrawer();
        startActivity(intent);
    }

    public void startLMBPhoneActivityForResult(Intent intent, int requestCode) {
        closeMainDrawer();
        startActivityForResult(intent, requestCode);
    }

    /**
     * Asks, then closes the seller's session (leaving the demo for a demo profile).
     */
    public void askDeconnectionFromApp() {
        closeMainDrawer();
        RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();
        // With no active profile, the flow is treated as a normal logout, not a demo exit.
        final boolean isDemo = profile != null && profile.isDemo();
        YesNoPopupNice popup = new YesNoPopupNice(getString(isDemo ? R.string.ask_leave_demo : R.string.ask_deconnexion));
        popup.setOnValidateListener(isOk -> {
            // A refusal changes nothing, apart from the drawer already closed above.
            if (!isOk) {
                return;
            }
            // The seller session is cleared before the next screen opens.
            VendeurHolder.getInstance().logout();
            if (isDemo) {
                // A demo profile is unselected and the launch screen opens; any other profile goes
                // to the login screen.
                ProfileHolder.getInstance().unselectActiveProfile();
                LaunchActivity.open(this, false);
            } else {
                LoginActivity.open(this);
            }
            // This screen is finished so back cannot return to it after logout.
            finish();
        });
        popup.show(this);
    }
}
