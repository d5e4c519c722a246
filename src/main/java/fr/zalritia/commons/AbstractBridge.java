package fr.zalritia.commons;

import fr.zalritia.commons.activities.login.LoginActivity;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.appBridge.ActivityBridge;

/**
 * Activity bridge of the UI library: picks the home screen by tablet or phone mode and gives the
 * library's login screen; the flavour maps the other roles.
 */
public abstract class AbstractBridge extends ActivityBridge {

    protected abstract Class getTabletAccueilActivityClass();

    protected abstract Class getPhoneAccueilActivityClass();

    @Override
    public Class getAccueilActivityClass() {
        return CommonsCore.isTabMode() ? getTabletAccueilActivityClass() : getPhoneAccueilActivityClass();
    }

    @Override
    public Class getLoginActivity() {
        return LoginActivity.class;
    }
}
