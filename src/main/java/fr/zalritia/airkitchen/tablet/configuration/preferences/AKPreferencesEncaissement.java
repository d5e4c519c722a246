/*
 * Builds the encaissement preference screen as an ordered list of blocs. The sales-mode bloc is
 * defined here; getEncaissementLibre, getActivePayments and getAutoValidation come from the
 * parent, and getGestionAvoirs is added only for an LMB profile. Each sales-mode toggle is bound
 * to an AKVariablesInstances variable. When ConstraintBooleanConfigBloc reports a constraint, the
 * listener shows a toast and switches the reporting toggle back on.
 */
package fr.zalritia.airkitchen.tablet.configuration.preferences;

import android.app.Activity;
import android.widget.Toast;

import fr.zalritia.airkitchen.R;
import fr.zalritia.airkitchencore.AKVariablesInstances;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConstraintBooleanConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.preferences.PreferencesEncaissement;
import fr.zalritia.commons.popup.communication.RCToast;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;
import fr.zalritia.core.profile.ProfileHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Classe AKPreferencesEncaissement
 * <p>
 * Gestion des préférences pour les encaissements : Mode de vente, validation auto ...
 */
public class AKPreferencesEncaissement extends PreferencesEncaissement {

    public AKPreferencesEncaissement(Activity activity, ConfigurationWindowManager configWindowManager, int title) {
        super(activity, configWindowManager, title);
    }

    /**
     * getActivePayments() contributes a collection of blocs, possibly empty, inserted as a group
     * between the profile-dependent bloc and auto-validation.
     */
    @Override
    protected List<ConfigBloc> getConfigBlocs() {
        List<ConfigBloc> configBlocs = new ArrayList<>();
        configBlocs.add(getAffichageMode());
        configBlocs.add(getEncaissementLibre());
        // getActiveProfile() is dereferenced directly, so a profile must be active before this
        // list is built.
        if(ProfileHolder.getInstance().getActiveProfile().isLMBProfile()) {
            configBlocs.add(getGestionAvoirs());
        }
        configBlocs.addAll(getActivePayments());
        configBlocs.add(getAutoValidation());

        return configBlocs;
    }

    /**
     * Yields two to five toggles. The AK_COMMANDE_A_EMPORTER and AK_COMMANDE_A_LIVRER lines appear
     * only with commandeAirkitchen, AK_VENTE_A_TABLE only with commandeTable, and the two comptoir
     * lines are always present. Example: with both flags off, only the two comptoir toggles
     * remain.
     */
    private ConfigBloc getAffichageMode()
    {
        List<ConfigToggleLine> configToggleLines = new ArrayList<>();
        if(Fonctionnalites.vente.commandeAirkitchen.get()) {
            configToggleLines.add(new ConfigToggleLine(getActivity(), R.string.config_pref_activer_commandes_a_emporter, AKVariablesInstances.AK_COMMANDE_A_EMPORTER));
            configToggleLines.add(new ConfigToggleLine(getActivity(), R.string.config_pref_activer_commandes_a_livrer, AKVariablesInstances.AK_COMMANDE_A_LIVRER));
        }
        if(Fonctionnalites.vente.commandeTable.get()) {
            configToggleLines.add(new ConfigToggleLine(getActivity(), R.string.config_pref_activer_sur_place, AKVariablesInstances.AK_VENTE_A_TABLE));
        }
        configToggleLines.add(new ConfigToggleLine(getActivity(), R.string.config_pref_activer_vente_sp, AKVariablesInstances.AK_VENTE_COMPTOIR_SUR_PLACE));
        configToggleLines.add(new ConfigToggleLine(getActivity(), R.string.config_pref_activer_vente_ae, AKVariablesInstances.AK_VENTE_COMPTOIR_EMPORTER));

        return new ConstraintBooleanConfigBloc(CommonsCore.getResourceString(activity, R.string.config_modes_vente_activated), configToggleLines, new ConstraintBooleanConfigBloc.ConstraintAlertListener()
        {
            @Override
            public void alertConstraint(ConfigToggleLine configToggleLine)
            {
                // The toast gives the reason, and setToggle(true) re-enables the very line that
                // triggered the alert instead of leaving it off.
                RCToast.makeText(activity, CommonsCore.getResourceString(activity, R.string.config_pref_activer_au_moins_un_mode_vente), Toast.LENGTH_SHORT);
                configToggleLine.setToggle(true);
            }
        });
    }

}
