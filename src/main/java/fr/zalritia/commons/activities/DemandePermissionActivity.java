/*
 * Shows a screen explaining why the app needs storage access, with the app name inserted into the
 * text. It returns RESULT_OK only through its button, and the opener handles the result under
 * request 567.
 */
package fr.zalritia.commons.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.RCCommons;

/**
 * Explains why the app needs the storage permission before the system asks for it; the first
 * screen asks once this screen returns (request 567).
 */
public class DemandePermissionActivity extends RCActivity {

    /**
     * The opener matches this code in onActivityResult.
     */
    public static final int REQUEST_DEMANDE_PERMISSION = 567;

    public static void open(Activity activity) {
        activity.startActivityForResult(new Intent(activity, DemandePermissionActivity.class), REQUEST_DEMANDE_PERMISSION);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demande_permission_activity);
        ((TextView) findViewById(R.id.demande_permission_txt)).setText(getString(R.string.demande_permission_explication, RCCommons.getAppName(this)));
        findViewById(R.id.demande_permission_btn).setOnClickListener(v -> {
            // Only the button sets RESULT_OK; leaving with back keeps Android's default
            // RESULT_CANCELED.
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    protected boolean vendeurHasToBeLogged() {
        // Can be shown before any seller has logged in.
        return false;
    }

    @Override
    protected boolean isRefreshSecondaryScreenAuto() {
        return false;
    }
}
