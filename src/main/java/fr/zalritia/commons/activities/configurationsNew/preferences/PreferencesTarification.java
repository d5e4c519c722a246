/*
 * Builds the setting blocks of the pricing preferences window. These are the tariff shown on
 * article tiles, a read-only line naming the default sales tariff, and one toggle per other tariff
 * to enable it. Tariff data comes from static LMBTarifs lookups or from the list passed in.
 * Subclasses decide which blocks to show.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigDisplayLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleColumnLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigVariableCheckLine;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariable;
import fr.zalritia.commons.activities.configurationsNew.configVariables.ConfigVariableInteger;
import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.config.variable.instance.RoverCashConfigConstants;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.articles.LMBTarifs;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferencesTarification extends ConfigurationVariableBlocWindow {

    public PreferencesTarification(Activity activity, ConfigurationWindowManager windowManager, int layout) {
        super(activity, R.string.config_tarification_gestion_tarification, windowManager, layout, Appium.AppiumId.CONFIG_PREFERENCES_BTN_TARIFICATION);
    }

    /**
     * The first option is the constant DISPLAY_TARIF_PAR_DEFAUT. Each given tariff then adds one
     * option whose integer key is its key value narrowed to int, so a tariff with key 5 becomes
     * option 5. The choice is stored in DISPLAY_TARIF_CATALOGUE.
     */
    protected ConfigBloc getAffichageTarifOld(List<LMBTarifs> tarifs) {
        List<ConfigVariable> params = new ArrayList<>();

        params.add(new ConfigVariableInteger(RoverCashConfigConstants.DISPLAY_TARIF_PAR_DEFAUT, activity.getResources().getString(R.string.config_tarification_par_defaut)));

        for (LMBTarifs modelTarif : tarifs) {
            // The cast to int keeps only the low 32 bits of the long key.
            params.add(new ConfigVariableInteger((int) Long.valueOf(modelTarif.getKeyValue()).longValue(), activity.getResources().getString(R.string.config_tarification_toujours_afficher_tarif, modelTarif.toString())));
        }

        return new ConfigBloc<>(activity.getResources().getString(R.string.config_tarification_affichage_prix_vignete_article), ConfigVariableCheckLine.getConfigCheckLines(RoverCashVariableInstance.DISPLAY_TARIF_CATALOGUE, params, true)).setRefreshOnChanged();
    }

    protected ConfigBloc getDefautTarif() {
        List<ConfigLine> lines = new ArrayList<>();
        // LMBTarifs.get may return null for the default id; the text line then formats an empty
        // name instead.
        LMBTarifs tarifDefaut = LMBTarifs.get(LMBTarifs.getDefautId());
        lines.add(new ConfigDisplayLine(CommonsCore.getResourceString(activity, R.string.config_tarification_defaut_vente, tarifDefaut != null ? tarifDefaut.toString() : "")));
        // The block is given an empty title, so only the text line identifies it.
        return new ConfigBloc<>("", lines);
    }

    protected ConfigBloc getListTarifs() {
        List<ConfigLine> lines = new ArrayList<>();
        for (LMBTarifs modelTarif : LMBTarifs.getListTarifs()) {
            // Every tariff except the default one gets a toggle built with the "tarifs" and
            // "actif" names. The default tariff therefore cannot be switched off here.
            if (modelTarif.getKeyValue() != LMBTarifs.getDefautId()) {
                lines.add(new ConfigToggleColumnLine(modelTarif.toString(), modelTarif, "tarifs", "actif", Log_User.Element.CONFIG_TOGGLE_LINE_OTHER_TARIF));
            }
        }
        // The plural heading is chosen from the number of toggles actually added. For example,
        // with three tariffs including the default, the count passed is 2.
        return new ConfigBloc<>(activity.getResources().getQuantityString(R.plurals.config_tarification_autre_tarifs, lines.size()), lines).setRefreshOnChanged();
    }

}
