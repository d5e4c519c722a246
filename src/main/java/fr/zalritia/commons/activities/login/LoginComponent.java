/*
 * Builds a screen part's view lazily. The first getView call inflates it through the subclass,
 * then lets the subclass bind its views and finish setup. Later calls return the same view.
 */
package fr.zalritia.commons.activities.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A part of a screen that builds its own view (login form...).
 */
public abstract class LoginComponent {

    protected final Activity activity;
    protected final ViewGroup parentView;
    protected View itemView;

    public LoginComponent(Activity activity, ViewGroup parentView) {
        this.activity = activity;
        this.parentView = parentView;
    }

    public abstract View inflateView(LayoutInflater inflater, ViewGroup parent);

    protected abstract void bindView();

    /**
     * Builds the view once and binds it.
     */
    public View getView() {
        // itemView is set before bindView and onViewReady so both can look views up in it. The
        // null check makes a second call return the cached view without binding again.
        if (itemView == null) {
            itemView = inflateView(LayoutInflater.from(activity), parentView);
            bindView();
            onViewReady();
        }
        return itemView;
    }

    protected void onViewReady() {
    }
}
