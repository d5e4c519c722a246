/*
 * Phone variant of the seller login form, adding only a constructor and a static comparator that
 * delegates to LoginScreen's name order.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.view.ViewGroup;

import fr.zalritia.core.model.LMBVendeur;

/**
 * Login form of the phone screens (a seller list and a password), laid out by the flavour.
 */
public abstract class PhoneLoginComponent extends LoginScreen {

    public PhoneLoginComponent(Activity activity, ViewGroup parentView, boolean isByDeepLink) {
        super(activity, parentView, isByDeepLink);
    }

    /**
     * Static, so this hides rather than overrides LoginScreen.compareVendeurs; both give the same
     * order.
     */
    public static int compareVendeurs(LMBVendeur v1, LMBVendeur v2) {
        return LoginScreen.compareVendeurs(v1, v2);
    }
}
