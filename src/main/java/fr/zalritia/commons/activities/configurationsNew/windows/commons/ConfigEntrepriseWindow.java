/*
 * Builds two blocs, company and shop, from tables of label resource and string variable pairs.
 * getLines checks once per call whether the active profile is an LMB profile. If it is, every
 * field becomes a display line showing its current value; otherwise it becomes an editable text
 * line bound to its variable. The read-only text is captured when the blocs are built, so a value
 * changed later appears only after a rebuild.
 */
package fr.zalritia.commons.activities.configurationsNew.windows.commons;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigDisplayLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigTextLine;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Company and shop: name, address, legal numbers; these are printed on the tickets. A profile
 * linked to the back office gets them from it and shows them read-only.
 */
public abstract class ConfigEntrepriseWindow extends ConfigurationVariableBlocWindow {

    public ConfigEntrepriseWindow(Activity activity, ConfigurationWindowManager windowManager) {
        super(activity, R.string.config_entreprise, windowManager, 0, Appium.AppiumId.CONFIG_PREFERENCES_BTN_DIVERS);
    }

    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        List<ConfigBloc> blocs = new ArrayList<>();
        // Each row is {string resource id, RoverCashVariable<String>}; getLines reads index 0 as
        // the label and index 1 as the variable, so rows must keep that order and those types.
        blocs.add(new ConfigBloc<>(activity.getString(R.string.config_entreprise_societe), getLines(new Object[][]{
                {R.string.config_entreprise_nom, RoverCashVariableInstance.COMPANY_NAME},
                {R.string.config_entreprise_adresse, RoverCashVariableInstance.COMPANY_ADDRESS},
                {R.string.config_entreprise_cp, RoverCashVariableInstance.COMPANY_CP},
                {R.string.config_entreprise_ville, RoverCashVariableInstance.COMPANY_CITY},
                {R.string.config_entreprise_pays, RoverCashVariableInstance.COMPANY_COUNTRY},
                {R.string.config_entreprise_siret, RoverCashVariableInstance.COMPANY_SIRET},
                {R.string.config_entreprise_tva, RoverCashVariableInstance.COMPANY_TVA},
                {R.string.config_entreprise_ape, RoverCashVariableInstance.COMPANY_APE}})));
        blocs.add(new ConfigBloc<>(activity.getString(R.string.config_entreprise_magasin), getLines(new Object[][]{
                {R.string.config_entreprise_nom, RoverCashVariableInstance.MAGASIN_NAME},
                {R.string.config_entreprise_ville, RoverCashVariableInstance.MAGASIN_CITY}})));
        return blocs;
    }

    @SuppressWarnings("unchecked")
    private List<ConfigLine> getLines(Object[][] champs) {
        // Read once before the loop so all lines of a bloc share the same mode.
        boolean lectureSeule = ProfileHolder.isActiveProfileLMB();
        List<ConfigLine> lines = new ArrayList<>();
        for (Object[] champ : champs) {
            String lib = activity.getString((Integer) champ[0]);
            // The cast to RoverCashVariable<String> is unchecked, so the compiler cannot catch a
            // row holding another kind of variable; index 0 must be an Integer or the cast on the
            // line above throws ClassCastException.
            fr.zalritia.core.config.variable.definition.RoverCashVariable<String> variable =
                    (fr.zalritia.core.config.variable.definition.RoverCashVariable<String>) champ[1];
            if (lectureSeule) {
                // Label and value are joined with " : ", so a label Ville with value Lyon shows as
                // "Ville : Lyon".
                lines.add(new ConfigDisplayLine(lib + " : " + variable.get()));
            } else {
                lines.add(new ConfigTextLine(lib, variable));
            }
        }
        return lines;
    }
}
