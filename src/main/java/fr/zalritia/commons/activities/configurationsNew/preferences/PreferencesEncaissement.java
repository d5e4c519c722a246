/*
 * Provides the checkout preference blocs: free-amount lines, the client signature for credit
 * notes, one switch per payment mode plus when the drawer opens, and automatic validation of a
 * paid sale. The class is abstract and leaves getConfigBlocs to a subclass, which picks among
 * these builders. getActivePayments returns two blocs at once, so it is added as a list rather
 * than a single bloc. Payment modes are read from ReglementMode.get() on each call.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleColumnLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableCheckLine;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableString;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.payment.ReglementMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Checkout preferences: free-amount lines, credit notes, the payment modes offered, the drawer
 * and the automatic validation of a paid sale.
 */
public abstract class PreferencesEncaissement extends ConfigurationVariableBlocWindow {

    public PreferencesEncaissement(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, R.string.config_pref_encaissement, windowManager, level, Appium.AppiumId.CONFIG_PREFERENCES_BTN_ENCAISSEMENT);
    }

    /**
     * Collections.singletonList gives an immutable one-line list, so any later attempt to add a
     * line to this list would throw UnsupportedOperationException.
     */
    protected ConfigBloc getEncaissementLibre() {
        return new ConfigBloc<>(activity.getString(R.string.config_encaissement_libre), Collections.singletonList(
                new ConfigToggleLine(activity, R.string.config_encaissement_libre_active, RoverCashVariableInstance.CAISSE_ENCAISSEMENT_LIBRE_ACTIVE)));
    }

    protected ConfigBloc getGestionAvoirs() {
        List<ConfigLine> lines = new ArrayList<>();
        lines.add(new ConfigToggleLine(activity, R.string.config_encaissement_signature, RoverCashVariableInstance.DEMANDER_SIGNATURE_CLIENT));
        return new ConfigBloc<>(activity.getString(R.string.config_encaissement_avoirs), lines);
    }

    /**
     * One switch per payment mode ("actif" of reglements_modes), then when the drawer opens.
     */
    protected List<ConfigBloc> getActivePayments() {
        List<ConfigBloc> blocs = new ArrayList<>();
        List<ConfigLine> modes = new ArrayList<>();
        for (ReglementMode mode : ReglementMode.get()) {
            // Unlike the client lines, the table is given as the literal reglements_modes instead
            // of being read from the record, and the label comes from getLibelle.
            modes.add(new ConfigToggleColumnLine(mode.getLibelle(), mode, "reglements_modes", "actif", Log_User.Element.CONFIG_TOGGLE_LINE_REGLEMENT_MODE));
        }
        blocs.add(new ConfigBloc<>(activity.getString(R.string.config_encaissement_modes), modes));
        // Each ConfigVariableString pairs a stored value (open_chaiser_on_especes or
        // open_chaiser_on_all) with its label; getConfigCheckLines turns the pairs into check
        // lines for the single variable OPEN_CHASIER_PARAM, one line per value.
        List<ConfigVariable<String>> tiroir = new ArrayList<>();
        tiroir.add(new ConfigVariableString("open_chaiser_on_especes", activity.getString(R.string.config_encaissement_tiroir_especes)));
        tiroir.add(new ConfigVariableString("open_chaiser_on_all", activity.getString(R.string.config_encaissement_tiroir_tous)));
        blocs.add(new ConfigBloc<>(activity.getString(R.string.config_encaissement_tiroir),
                ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.OPEN_CHASIER_PARAM, tiroir)));
        return blocs;
    }

    /**
     * Same immutable one-line pattern as getEncaissementLibre.
     */
    protected ConfigBloc getAutoValidation() {
        return new ConfigBloc<>(activity.getString(R.string.config_encaissement_validation), Collections.singletonList(
                new ConfigToggleLine(activity, R.string.config_encaissement_validation_auto, RoverCashVariableInstance.ENCAISSEMENT_AUTO_VALIDATE_PAYMENT)));
    }
}
