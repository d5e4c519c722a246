/*
 * Puts the account creation fragment over the whole content area and reacts to its callbacks. Each
 * failure builds a new fragment from the details already entered, puts it in place of the old one,
 * then shows a popup on top. A successful creation shows a toast, then goes the same way as
 * linking an existing account.
 */
package fr.zalritia.airkitchen.tablet.launch;

import android.os.Bundle;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.popup.communication.MessagePopupNice;
import fr.zalritia.commons.popup.communication.RCToast;

/**
 * Hosts the account creation form of the launch screen. A failed creation shows its message and
 * the form again, refilled; once the account is made, or to link an existing one, the launch
 * screen asks for the synchronisation code (RESULT_OK).
 */
public class LaunchCreationCompteActivity extends RCActivity implements LaunchCreationCompteFragment.OnCompteValidation {

    /**
     * Always the form that showForm last put on screen; onLaunchValidation starts the creation on
     * it.
     */
    private LaunchCreationCompteFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showForm(new LaunchCreationCompteFragment());
    }

    private void showForm(LaunchCreationCompteFragment form) {
        fragment = form;
        // replace rather than add, so a refilled form takes the place of the old one instead of
        // stacking on it.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, form).commit();
    }

    @Override
    public void onLaunchValidation(boolean validState) {
        // Only a valid form starts the creation; otherwise nothing happens here.
        if (validState) {
            fragment.launchCreationCompte();
        }
    }

    @Override
    public void onFailNoConnection(LaunchCreationCompteFragment.CompteInfos compteInfos) {
        showForm(new LaunchCreationCompteFragment(compteInfos));
        MessagePopupNice.show(this, getString(R.string.creation_compte_sans_connexion), getString(R.string.creation_compte));
    }

    @Override
    public void onFailEmailExisting(LaunchCreationCompteFragment.CompteInfos infos) {
        showForm(new LaunchCreationCompteFragment(infos));
        MessagePopupNice.show(this, getString(R.string.creation_compte_mail_existant, infos.mail), getString(R.string.creation_compte));
    }

    @Override
    public void onCompteCreationSuccessful(LaunchCreationCompteFragment.CompteInfos infos) {
        RCToast.makeText(this, getString(R.string.creation_compte_reussie, infos.mail));
        onGoToConnexion();
    }

    @Override
    public void onGoToConnexion() {
        // The only way this screen closes with RESULT_OK; both success and linking an existing
        // account come through here.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected boolean vendeurHasToBeLogged() {
        // Returning false lets this screen open with no seller logged in.
        return false;
    }

    @Override
    protected boolean isRefreshSecondaryScreenAuto() {
        return false;
    }
}
