/*
 * Shows the fiscal certification details in a fixed layout: the certificate number from
 * Legislation, the app version, and the company name from its stored variable. Its single button
 * opens the company window supplied by the subclass, where that name is edited. The texts are read
 * each time getView is called.
 */
package fr.zalritia.commons.activities.configurationsNew.windows;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.WindowManagerButton;
import fr.zalritia.commons.activities.configurationsNew.windows.commons.ConfigEntrepriseWindow;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.nf525.Legislation;

/**
 * Fiscal certification (NF525): certificate number, software version and the company the
 * records are signed for; the button opens the company window.
 */
public abstract class ConfigCertificationWindow extends ConfigurationWindow {

    public ConfigCertificationWindow(Activity activity, int titleResId, ConfigurationWindowManager windowManager) {
        // Level 0 is passed explicitly instead of the default 1 that the shorter
        // ConfigurationWindow constructors use.
        super(activity, titleResId, windowManager, 0);
        // getEntrepriseWindow is called on each tap rather than in the constructor, so the
        // subclass implementation never runs before the subclass is fully built.
        addButton(new WindowManagerButton(activity.getString(R.string.config_entreprise), v -> getEntrepriseWindow().open()));
    }

    protected abstract ConfigEntrepriseWindow getEntrepriseWindow();

    @Override
    public View getView() {
        View view = inflater.inflate(R.layout.configuration_certification_window, null);
        ((TextView) view.findViewById(R.id.certification_numero)).setText(CommonsCore.getResourceString(activity, R.string.config_certification_numero, Legislation.getInstance().getNumCertificat()));
        ((TextView) view.findViewById(R.id.certification_version)).setText(CommonsCore.getResourceString(activity, R.string.config_certification_version, CommonsCore.getRoverCashVersion()));
        ((TextView) view.findViewById(R.id.certification_entreprise)).setText(RoverCashVariableInstance.COMPANY_NAME.get());
        return view;
    }
}
