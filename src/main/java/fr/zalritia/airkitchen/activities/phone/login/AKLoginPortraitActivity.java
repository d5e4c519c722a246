/*
 * Portrait login screen that supplies its layout and container view, plus an AKPhoneLoginComposant
 * created with no parent view and given the deep-link flag.
 */
package fr.zalritia.airkitchen.activities.phone.login;

import android.widget.LinearLayout;

import fr.zalritia.airkitchen.R;
import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.commons.activities.login.LoginComponent;

public class AKLoginPortraitActivity extends LoginActivity {

    @Override
    protected LinearLayout getLoginContainer() {
        return findViewById(R.id.p_login_activity_container);
    }

    @Override
    protected LoginComponent getLoginComponent(boolean isCallFromDeepLink) {
        return new AKPhoneLoginComposant(this, null, isCallFromDeepLink);
    }

    @Override
    protected int getResLayoutId() {
        return R.layout.ak_p_login_activity;
    }

}
