/*
 * The seller login screen of the active profile. onCreate sets the layout, shows the profile label
 * when both the view and the profile exist, and builds the login component from the deep-link
 * extra. It then replaces whatever is in the container with that component's view. Subclasses can
 * change the layout, container and component through three protected hooks; getLoginComponent
 * relies on getLoginContainer, so both must agree. The nested TabletLoginScreen fills the hooks of
 * LoginScreen: a grid of sellers that highlights the chosen one, together with the view ids for
 * the password, search, connect button and empty message.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.profile.RoverCashProfile;

import java.util.List;

/**
 * Seller login of the active profile. The flavour may give its own layout and login component
 * (portrait login); the default is the tablet one: a grid of the sellers and a password.
 */
public class LoginActivity extends RCActivity {

    /**
     * A boolean extra; when it is absent, the login is treated as not coming from a deep link.
     */
    public static final String EXTRA_DEEP_LINK = "login_deep_link";

    protected LoginComponent loginComponent;

    /**
     * Opens the login screen of the flavour (bridge) on a cleared task.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, ActivityBridge.getInstance().getLoginActivity());
        intent.setFlags(CommonsCore.getFullClosingFlags());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResLayoutId());
        RoverCashProfile profile = ProfileHolder.getInstance().getActiveProfile();
        TextView txtProfile = findViewById(R.id.login_txt_profile);
        // The profile label view is optional, so layouts without it still work.
        if (txtProfile != null && profile != null) {
            txtProfile.setText(profile.getDisplayableLabel());
        }
        loginComponent = getLoginComponent(getIntent().getBooleanExtra(EXTRA_DEEP_LINK, false));
        LinearLayout container = getLoginContainer();
        // The container is emptied so that it only ever holds the current component's view.
        container.removeAllViews();
        container.addView(loginComponent.getView());
    }

    /**
     * A subclass can return its own layout; it must still contain the container that
     * getLoginContainer looks up.
     */
    protected int getResLayoutId() {
        return R.layout.login_activity;
    }

    protected LinearLayout getLoginContainer() {
        return findViewById(R.id.login_activity_container);
    }

    protected LoginComponent getLoginComponent(boolean isCallFromDeepLink) {
        return new TabletLoginScreen(this, getLoginContainer(), isCallFromDeepLink);
    }

    @Override
    protected boolean vendeurHasToBeLogged() {
        return false;
    }

    @Override
    protected boolean isRefreshSecondaryScreenAuto() {
        return false;
    }

    @Override
    protected boolean executeOnBackPressed() {
        // No way back from the login: back leaves the app.
        finishAffinity();
        return true;
    }

    /**
     * Tablet login: the sellers as a grid of names, the chosen one highlighted, then a password.
     */
    public static class TabletLoginScreen extends LoginScreen {

        private GridView gridVendeurs;

        public TabletLoginScreen(Activity activity, ViewGroup parentView, boolean isByDeepLink) {
            super(activity, parentView, isByDeepLink);
        }

        @Override
        public View inflateView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.login_component, parent, false);
        }

        @Override
        protected void bindView() {
            // Grabs the grid from the view that inflateView inflated.
            gridVendeurs = itemView.findViewById(R.id.login_grid_vendeurs);
        }

        @Override
        protected void displayBadgeMode() {
            // In badge mode the grid is hidden and manual identification is not shown.
            gridVendeurs.setVisibility(View.GONE);
            displayIdentificationManuelle(false);
        }

        @Override
        protected void displayVendeurs(final List<LMBVendeur> list) {
            gridVendeurs.setVisibility(View.VISIBLE);
            gridVendeurs.setAdapter(new ArrayAdapter<LMBVendeur>(activity, R.layout.login_vendeur_item, R.id.login_vendeur_item_txt, list) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    // Compares by reference, so the highlighted entry must be the same object that
                    // was passed to setSelectedVendeur.
                    boolean selected = list.get(position) == getSelectedVendeur();
                    view.setBackgroundColor(ContextCompat.getColor(activity, selected ? RCCommons.getColor() : R.color.gris_clair));
                    return view;
                }
            });
            // A tap selects the seller, redraws the grid so the highlight moves, and moves focus
            // to the password field.
            gridVendeurs.setOnItemClickListener((parent, view, position, id) -> {
                setSelectedVendeur(list.get(position));
                ((ArrayAdapter) gridVendeurs.getAdapter()).notifyDataSetChanged();
                edtPassword.requestFocus();
            });
            // A lone seller is selected at once; with several sellers, or none, nothing is
            // selected.
            setSelectedVendeur(list.size() == 1 ? list.get(0) : null);
        }

        @Override
        protected int getPasswordResId() {
            return R.id.login_password;
        }

        @Override
        protected int getNfcResId() {
            // -1 means this layout has no NFC view.
            return -1;
        }

        @Override
        protected int getIdentifiantSearchEditTextResId() {
            return R.id.login_search;
        }

        @Override
        protected int getConnectionResId() {
            return R.id.login_connect;
        }

        @Override
        protected int getMessageNoVendeurResId() {
            return R.id.login_message_no_vendeur;
        }

        @Override
        public int getLimit() {
            return 12;
        }
    }
}
