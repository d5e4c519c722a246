/*
 * Base activity shared by the screens: onCreate sets the theme, and onResume first checks that a
 * seller is in session. It then registers for automatic-promotion messages and refreshes the
 * customer display. Listeners registered with addActivityListener receive activity results, after
 * the payment terminal code, and destruction. Subclasses change behaviour by overriding the hooks
 * vendeurHasToBeLogged, executeOnBackPressed, isRefreshSecondaryScreenAuto and amRefresh.
 */
package fr.zalritia.commons.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import nfc.NFC;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.commons.afficheur.Afficheur;
import fr.zalritia.commons.popup.popupView.PopupView;
import fr.zalritia.core.holder.VendeurHolder;
import fr.zalritia.core.internal.MSHandler;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.utils.activity.ActivityListener;
import fr.zalritia.tpe.RCTpe;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen: applies the flavour's theme, sends back to login when no seller is in
 * session, routes back presses through executeOnBackPressed, keeps the customer display in step
 * and hands activity results and destruction to registered listeners.
 */
public abstract class RCFragmentActivity extends FragmentActivity implements NFC.ActivityListenable {

    /** Message code posted when automatic promotions were applied to the current document. */
    public static final int MSG_AM_APPLIED = 256;

    /**
     * Owned by this activity; emptied in onDestroy once every listener has been told.
     */
    private final List<ActivityListener> activityListeners = new ArrayList<>();

    /**
     * Registered only between onResume and onPause, so only the screen in front reacts to applied
     * promotions.
     */
    private final MSHandler amHandler = new MSHandler(RCFragmentActivity.class, MSG_AM_APPLIED) {
        @Override
        public void handle(Message msg) {
            if (msg.what == MSG_AM_APPLIED) {
                amRefresh();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be applied before super.onCreate builds the window, otherwise the views
        // would be created with the default theme.
        initTheme();
        super.onCreate(savedInstanceState);
    }

    protected void initTheme() {
        if (RCCommons.getAppTheme() != null) {
            RCCommons.getAppTheme().initializeForActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a seller the screen is replaced by login. It returns before registering the
        // handler or refreshing the display.
        if (vendeurHasToBeLogged() && VendeurHolder.getCurrentVendeur() == null) {
            LoginActivity.open(this);
            finish();
            return;
        }
        RoverCashMessageService.getInstance().register(amHandler);
        if (isRefreshSecondaryScreenAuto()) {
            refreshSecondaryScreen();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RoverCashMessageService.getInstance().unregister(amHandler);
    }

    /**
     * Screens reachable without a seller in session (launch, login, setup) return false.
     */
    protected boolean vendeurHasToBeLogged() {
        return true;
    }

    /**
     * Called on back; true when the screen handled it (the activity then stays).
     */
    protected boolean executeOnBackPressed() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // A subclass returning true keeps the activity open; false falls back to the normal back
        // behaviour.
        if (!executeOnBackPressed()) {
            super.onBackPressed();
        }
    }

    public Activity getActivity() {
        return this;
    }

    public void startRCFragmentActivity(Intent intent) {
        startActivity(intent);
    }

    /**
     * The target opens once this screen faded out (see AKTabletActivity.startActivityForResult).
     */
    public static void startActivityWithFadeOut(Activity activity, Intent intent) {
        intent.putExtra("FADE_OUT", true);
        activity.startActivity(intent);
    }

    /**
     * Shows the current basket on the customer display.
     */
    public void refreshSecondaryScreen() {
        Afficheur.AfficherPanier(this);
    }

    protected boolean isRefreshSecondaryScreenAuto() {
        return true;
    }

    /**
     * Automatic promotions changed the current document: screens showing it refresh.
     */
    protected void amRefresh() {
        refreshSecondaryScreen();
    }

    public void pop(PopupView popupView) {
        PopupView.popInPopup(this, popupView);
    }

    @Override
    public void addActivityListener(ActivityListener activityListener) {
        activityListeners.add(activityListener);
    }

    @Override
    public void removeActivityListener(ActivityListener activityListener) {
        activityListeners.remove(activityListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Answers of the payment terminals' own apps (PAX, myPOS) go back to their terminal.
        RCTpe.onActivityResult(requestCode, resultCode, data);
        // The list is copied so a listener can remove itself while being called. The first
        // listener returning true consumes the result and later ones are skipped.
        for (ActivityListener listener : new ArrayList<>(activityListeners)) {
            if (listener.dispatchActivityResult(requestCode, resultCode, data)) {
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Every listener is told whatever it returns, then the list is cleared so the activity
        // holds no listener after destruction.
        for (ActivityListener listener : new ArrayList<>(activityListeners)) {
            listener.dispatchDestroy();
        }
        activityListeners.clear();
    }
}
