/*
 * Gives an activity the flavour's popup theme, no title bar, and no closing when the user touches
 * outside it.
 */
package fr.zalritia.commons.activities;

import android.os.Bundle;
import android.view.Window;

import fr.zalritia.commons.RCCommons;
import fr.zalritia.commons.ui.RCFragmentActivity;

/**
 * A screen shown as a popup over the current one (dialog theme of the flavour, no title).
 */
public abstract class RCPopupActivity extends RCFragmentActivity {

    @Override
    protected void initTheme() {
        // With no theme installed yet, no popup theme is applied.
        if (RCCommons.getAppTheme() != null) {
            RCCommons.getAppTheme().initializeForPopup(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called right after super.onCreate, so subclasses must set their content after it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Only the popup's own controls can close it.
        setFinishOnTouchOutside(false);
    }

    @Override
    protected boolean isRefreshSecondaryScreenAuto() {
        return false;
    }
}
