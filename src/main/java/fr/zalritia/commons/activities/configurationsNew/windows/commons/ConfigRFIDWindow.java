/*
 * Builds the RFID preference page: one bloc titled with the RFID string, holding a single toggle
 * bound to the EPC search mode variable. The parent ConfigurationVariableBlocWindow renders
 * whatever getConfigBlocs returns, so this class only supplies the title, the identifier and the
 * bloc list.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;

import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.Appium;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;

import java.util.Collections;
import java.util.List;

/**
 * RFID reading: searching articles by their EPC tag in the basket.
 */
public class ConfigRFIDWindow extends ConfigurationVariableBlocWindow {

    public ConfigRFIDWindow(Activity activity, ConfigurationWindowManager windowManager, int level) {
        // The same string resource serves as both window title and bloc title. The Appium
        // identifier passed is CONFIG_PREFERENCES_BTN_PANIER.
        super(activity, R.string.config_rfid, windowManager, level, Appium.AppiumId.CONFIG_PREFERENCES_BTN_PANIER);
    }

    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        return Collections.singletonList(new ConfigBloc<>(activity.getString(R.string.config_rfid),
                Collections.singletonList(new ConfigToggleLine(activity, R.string.config_panier_recherche_epc, RoverCashVariableInstance.EPC_SEARCH_MODE))));
    }
}
