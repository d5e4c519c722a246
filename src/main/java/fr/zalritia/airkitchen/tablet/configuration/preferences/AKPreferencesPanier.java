/*
 * Defines the Panier preference screen as three blocs in a fixed order. It overrides
 * openConfigFavoris so the favoris editor is AKConfigFavorisActivity. It also builds the
 * menu-identification bloc, whose check lines are bound to the IDENTIFICATION_MENUS variable.
 */
package fr.zalritia.airkitchen.tablet.configuration.preferences;

import android.app.Activity;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchen.tablet.configuration.AKConfigFavorisActivity;
import fr.zalritia.airkitchencore.AKVariablesConstantes;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableCheckLine;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableString;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesPanier;
import fr.zalritia.core.CommonsCore;

import java.util.ArrayList;
import java.util.List;

public class AKPreferencesPanier extends PreferencesPanier {

    public AKPreferencesPanier(Activity activity, ConfigurationWindowManager configWindowManager, int title) {
        super(activity, configWindowManager, title);
    }

    /**
     * A new list is built per call. The two inherited blocs come first and the identification bloc
     * defined below comes last.
     */
    @Override
    public List<ConfigBloc> getConfigBlocs() {
        List<ConfigBloc> configBlocs = new ArrayList<>();
        configBlocs.add(getPrefAmount());
        configBlocs.add(getPrefPanierDisplay());
        configBlocs.add(getPrefIdentificationMenus());
        return configBlocs;
    }

    /**
     * Overridden so that the favoris configuration reached from this screen is
     * AKConfigFavorisActivity, opened from the current activity.
     */
    @Override
    protected void openConfigFavoris()
    {
        AKConfigFavorisActivity.open(getActivity());
    }

    /**
     * Each option pairs an enum constant's name() string with a label read from resources.
     * getConfigCheckLines then turns the option list into check lines tied to
     * IDENTIFICATION_MENUS.
     */
    protected ConfigBloc getPrefIdentificationMenus()
    {
        List<ConfigVariableString> configVariableStrings = new ArrayList<>();

        // Keys are the enum names "none", "manuelle" and "auto", so renaming a
        // MENU_IDENTIFICATION_VALUES constant changes the string this bloc uses for that option.
        configVariableStrings.add(new ConfigVariableString(AKVariablesConstantes.MENU_IDENTIFICATION_VALUES.none.name(),
                CommonsCore.getResourceString(activity, R.string.config_pref_panier_identification_menu_none)));
        configVariableStrings.add(new ConfigVariableString(AKVariablesConstantes.MENU_IDENTIFICATION_VALUES.manuelle.name(),
                CommonsCore.getResourceString(activity, R.string.config_pref_panier_identification_menu_manu)));
        configVariableStrings.add(new ConfigVariableString(AKVariablesConstantes.MENU_IDENTIFICATION_VALUES.auto.name(),
                CommonsCore.getResourceString(activity, R.string.config_pref_panier_identification_menu_auto)));

        // setRefreshOnChanged() is chained on the new bloc, and the value of that chained call is
        // what is returned.
        return new ConfigBloc<>(CommonsCore.getResourceString(activity, R.string.config_pref_panier_identification_menu),
                ConfigVariableCheckLine.getConfigCheckLines(AKVariablesInstances.IDENTIFICATION_MENUS, configVariableStrings)).setRefreshOnChanged();
    }

}
