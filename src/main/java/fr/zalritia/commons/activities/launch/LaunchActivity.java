/*
 * The first screen when there is no profile: a demo, synchronisation with the back-office from a
 * typed code, or account creation. Subclasses supply the synchronisation and the account form. The
 * account form answers through onActivityResult and, on RESULT_OK, leads straight to asking the
 * synchronisation code. The static open is the entry point elsewhere: it sends the user to the
 * bridge's login activity when a profile is active and not overridden, and to the bridge's launch
 * activity otherwise, always on a cleared task. No seller has to be logged in here, and back
 * leaves the app.
 */
package fr.zalritia.commons.activities.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.RCActivity;
import fr.zalritia.commons.activities.configuration.DemoStartActivity;
import fr.zalritia.commons.popup.communication.InputPopupNice;
import fr.zalritia.commons.ui.utils.KeyboardUtils;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;
import fr.zalritia.core.profile.ProfileHolder;

import org.apache.commons.lang3.StringUtils;

/**
 * First screen without a profile: link the till to the back-office (synchronisation code), try
 * a demo or create an account (then linked by its code). With an open profile, open() goes
 * straight to the seller login.
 */
public abstract class LaunchActivity extends RCActivity {

    /** Onboarding slides at the first launch (VideoLancement): off. */
    public static final boolean TEST_NEW_ONBOARDING = false;

    /**
     * These values are passed to launchSynchroLMB, chosen by CommonsCore.isTabMode.
     */
    public static final String DEVICE_TYPE_TABLET = "tablet";
    public static final String DEVICE_TYPE_PHONE = "phone";

    /** The account creation screen answers RESULT_OK when the till is to be linked. */
    protected static final int REQUEST_CREATION_COMPTE = 1;

    /**
     * Opens the login of the active profile, or the launch screen when there is none (or when
     * forced), on a cleared task.
     */
    public static void open(Activity activity, boolean forceLaunchScreen) {
        Class target;
        // The login is chosen only when a profile is active and the launch screen is not forced.
        if (!forceLaunchScreen && ProfileHolder.getActive() != null) {
            target = ActivityBridge.getInstance().getLoginActivity();
        } else {
            target = ActivityBridge.getInstance().getLaunchActivity();
        }
        Intent intent = new Intent(activity, target);
        // The closing flags from CommonsCore replace any flags already set on the intent.
        intent.setFlags(CommonsCore.getFullClosingFlags());
        activity.startActivity(intent);
    }

    /**
     * Opens the synchronisation with the back-office for the code typed.
     */
    protected abstract void launchSynchroLMB(String mdp, String deviceType, boolean isConfigured);

    /**
     * Opens the account creation form, for result REQUEST_CREATION_COMPTE.
     */
    protected abstract void openCreationCompte();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_activity);

        ((TextView) findViewById(R.id.launch_txt_app_name)).setText(RCCommons.getAppName(this));
        ((TextView) findViewById(R.id.launch_txt_version)).setText(CommonsCore.getRoverCashVersion());
        findViewById(R.id.launch_btn_demo).setOnClickListener(v -> openDemos());
        findViewById(R.id.launch_btn_synchro).setOnClickListener(v -> askSynchroCode());
        findViewById(R.id.launch_btn_compte).setOnClickListener(v -> openCreationCompte());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful account creation goes on to linking; any other result leaves the user
        // on this screen.
        if (requestCode == REQUEST_CREATION_COMPTE && resultCode == RESULT_OK) {
            askSynchroCode();
        }
    }

    protected void openDemos() {
        startActivity(new Intent(this, DemoStartActivity.class));
    }

    protected void askSynchroCode() {
        InputPopupNice popup = new InputPopupNice(getString(R.string.launch_saisir_code_synchro), getString(R.string.launch_synchroniser));
        // The popup is set to force input.
        popup.setForceInput(true);
        popup.setOnValidateListener(code -> {
            KeyboardUtils.hideKeyboard(this);
            // Blank codes are ignored. Other codes are trimmed, so " AB12 " is sent as "AB12", and
            // the isConfigured argument is always false from here.
            if (StringUtils.isNotBlank(code)) {
                launchSynchroLMB(code.trim(), CommonsCore.isTabMode() ? DEVICE_TYPE_TABLET : DEVICE_TYPE_PHONE, false);
            }
        });
        popup.show(this);
    }

    @Override
    protected boolean vendeurHasToBeLogged() {
        // Nobody is logged in yet on this screen, so no seller session is required.
        return false;
    }

    @Override
    protected boolean isRefreshSecondaryScreenAuto() {
        return false;
    }

    @Override
    protected boolean executeOnBackPressed() {
        // First screen: back leaves the app.
        finishAffinity();
        return true;
    }
}
