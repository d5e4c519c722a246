/*
 * Seller login form built on the lazy view of its parent class. Once the view exists, onViewReady
 * finds the shared widgets by the ids the subclass returns, wires the connect button and the Enter
 * key, then loads the sellers. The subclass shows the list through displayVendeurs and reports the
 * user's pick through setSelectedVendeur. connect then checks that seller against the active
 * profile with the typed password. On success, onLogged stores the seller in VendeurHolder and
 * opens the home screen; subclasses may replace that step.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.config.manager.RoverCashLogin;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.model.LMBVendeur;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Seller login form: lists the profile's sellers, checks the password of the chosen one against
 * the profile and opens the home screen. Layouts differ (tablet, phone): the subclass binds its
 * views by id.
 */
public abstract class LoginScreen extends LoginComponent {

    protected final boolean isByDeepLink;
    protected EditText edtPassword;
    protected TextView txtMessageNoVendeur;
    protected EditText edtIdentifiantSearch;
    private LMBVendeur selectedVendeur;
    /**
     * Starts empty and is replaced by loadVendeurs. The search filter always works on this full
     * list, not on what is displayed.
     */
    private List<LMBVendeur> vendeurs = new ArrayList<>();

    public LoginScreen(Activity activity, ViewGroup parentView, boolean isByDeepLink) {
        super(activity, parentView);
        this.isByDeepLink = isByDeepLink;
    }

    protected abstract void displayBadgeMode();

    protected abstract void displayVendeurs(List<LMBVendeur> list);

    protected abstract int getPasswordResId();

    /** -1 when the layout has no NFC view. */
    protected abstract int getNfcResId();

    /** -1 when the layout has no identifier search field. */
    protected abstract int getIdentifiantSearchEditTextResId();

    protected abstract int getConnectionResId();

    protected abstract int getMessageNoVendeurResId();

    /**
     * Above this number of sellers, the identifier search field (if any) filters the list.
     */
    public abstract int getLimit();

    @Override
    protected void onViewReady() {
        edtPassword = itemView.findViewById(getPasswordResId());
        txtMessageNoVendeur = itemView.findViewById(getMessageNoVendeurResId());
        // When the layout has an NFC view, it is always hidden here.
        if (getNfcResId() != -1) {
            itemView.findViewById(getNfcResId()).setVisibility(View.GONE);
        }
        itemView.findViewById(getConnectionResId()).setOnClickListener(v -> connect());
        // Enter on the password field submits just as the button does. Returning true consumes the
        // event; false leaves other keys to the default handling.
        edtPassword.setOnEditorActionListener((v, actionId, event) -> {
            if (KeyboardUtils.pressedEnter(actionId, event)) {
                connect();
                return true;
            }
            return false;
        });
        loadVendeurs();
    }

    /**
     * The sellers offered; all of the profile by default.
     */
    protected List<LMBVendeur> getVendeurs() {
        // A select on the seller class alone, so every seller row in no set order; subclasses
        // narrow or sort it.
        return UIFront.getListOf(new LMBSimpleSelect<>(LMBVendeur.class));
    }

    /**
     * Sellers in alphabetical order of their names, case ignored.
     */
    public static int compareVendeurs(LMBVendeur v1, LMBVendeur v2) {
        // String.valueOf compares the sellers' text forms, so a null seller becomes the text null
        // rather than failing.
        return StringUtils.compareIgnoreCase(String.valueOf(v1), String.valueOf(v2));
    }

    protected void loadVendeurs() {
        vendeurs = getVendeurs();
        // Without sellers the message shows, the password form is hidden and the search field is
        // left unbound.
        if (vendeurs.isEmpty()) {
            txtMessageNoVendeur.setVisibility(View.VISIBLE);
            displayIdentificationManuelle(false);
            return;
        }
        txtMessageNoVendeur.setVisibility(View.GONE);
        // The search field is bound only if the layout has one, and shown only above getLimit.
        // With a limit of 10, 12 sellers show it and 10 sellers hide it.
        if (getIdentifiantSearchEditTextResId() != -1) {
            edtIdentifiantSearch = itemView.findViewById(getIdentifiantSearchEditTextResId());
            edtIdentifiantSearch.setVisibility(vendeurs.size() > getLimit() ? View.VISIBLE : View.GONE);
            edtIdentifiantSearch.addTextChangedListener(new android.text.TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(android.text.Editable s) {
                    // Each edit redisplays the matches for the whole text typed so far.
                    displayVendeurs(filter(s.toString()));
                }
            });
        }
        // A copy is passed so the subclass may sort or change the displayed list without touching
        // vendeurs.
        displayVendeurs(new ArrayList<>(vendeurs));
    }

    /**
     * Case-insensitive substring match on each seller's toString, kept in list order. An empty
     * search matches every seller, so clearing the field restores the full list.
     */
    private List<LMBVendeur> filter(String search) {
        List<LMBVendeur> result = new ArrayList<>();
        for (LMBVendeur vendeur : vendeurs) {
            if (StringUtils.containsIgnoreCase(vendeur.toString(), search)) {
                result.add(vendeur);
            }
        }
        return result;
    }

    public void setSelectedVendeur(LMBVendeur vendeur) {
        this.selectedVendeur = vendeur;
        // The field may not exist yet when a seller is chosen before the view is ready. Otherwise
        // a new choice clears the previous password and error.
        if (edtPassword != null) {
            edtPassword.setText("");
            edtPassword.setError(null);
        }
    }

    public LMBVendeur getSelectedVendeur() {
        return selectedVendeur;
    }

    /**
     * Shows or hides the password form (hidden in badge mode or without sellers).
     */
    protected void displayIdentificationManuelle(boolean display) {
        int visibility = display ? View.VISIBLE : View.GONE;
        edtPassword.setVisibility(visibility);
        itemView.findViewById(getConnectionResId()).setVisibility(visibility);
    }

    /**
     * Checks the password of the chosen seller; on success the seller is in session and the home
     * screen opens, otherwise the password field says it is wrong.
     */
    protected void connect() {
        // With no seller chosen, the error is shown on the password field and no login is tried.
        if (selectedVendeur == null) {
            edtPassword.setError(CommonsCore.getResourceString(activity, R.string.login_choisir_vendeur));
            return;
        }
        String password = edtPassword.getText().toString();
        // Checked against the active profile with the seller's key and the raw typed text. Any
        // result other than OK counts as a failure.
        RoverCashLogin.LoginResult result = RoverCashLogin.login(ProfileHolder.getInstance().getActiveProfile(), selectedVendeur.getKeyValue(), password);
        if (result == RoverCashLogin.LoginResult.OK) {
            KeyboardUtils.hideKeyboard(activity, edtPassword);
            onLogged(selectedVendeur);
        } else {
            // A failed attempt empties the field so the next try starts from blank.
            edtPassword.setText("");
            edtPassword.setError(CommonsCore.getResourceString(activity, R.string.invalid_pwd));
        }
    }

    /**
     * The password was right: the seller is put in session and the home screen opens.
     */
    protected void onLogged(LMBVendeur vendeur) {
        VendeurHolder.getInstance().setCurrentVendeur(vendeur);
        Intent intent = new Intent(activity, ActivityBridge.getInstance().getAccueilActivityClass());
        intent.setFlags(CommonsCore.getFullClosingFlags());
        activity.startActivity(intent);
        // finish removes the login activity, so Back from home does not reach it.
        activity.finish();
    }
}
