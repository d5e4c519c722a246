/*
 * Builds three blocs for the client preferences page: one switch per client category read from the
 * database, one switch per characteristic of client usage, and two switches for global variables
 * about new clients. The class is abstract and does not override getConfigBlocs here, so these
 * protected builders return their bloc to a subclass that picks which blocs to show and in what
 * order. Each builder reads its data when it is called, so a bloc reflects the database as of that
 * call.
 */
package fr.zalritia.commons.activities.configurationsNew.preferences;

import android.app.Activity;

import fr.zalritia.commons.Appium;
import fr.zalritia.commons.R;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationVariableBlocWindow;
import fr.zalritia.commons.activities.configurationsNew.ConfigurationWindowManager;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigBloc;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleLine;
import fr.zalritia.commons.activities.configurationsNew.configComponants.ConfigToggleColumnLine;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelect;
import fr.zalritia.core.logger.Log_User;
import fr.zalritia.core.model.caracteristique.LMBCaracteristique;
import fr.zalritia.core.model.clients.LMBClientCategorie;

import java.util.ArrayList;
import java.util.List;

/**
 * Client preferences: client categories, client characteristics, quick creation of clients.
 */
public abstract class PreferencesClients extends ConfigurationVariableBlocWindow {

    /**
     * The level is passed through unchanged; the title resource and the Appium id tie this window
     * to the clients entry of the preferences menu.
     */
    public PreferencesClients(Activity activity, ConfigurationWindowManager windowManager, int level) {
        super(activity, R.string.config_pref_clients, windowManager, level, Appium.AppiumId.CONFIG_PREFERENCES_BTN_CLIENTS);
    }

    protected ConfigBloc getHandleCategs() {
        List<ConfigLine> lines = new ArrayList<>();
        // The select is built without conditions here. Each line gets the record, its table name
        // and the column actif, is labelled with the category's toString, and is tagged with the
        // client category Log_User element.
        for (LMBClientCategorie categorie : UIFront.getListOf(new LMBSimpleSelect<>(LMBClientCategorie.class))) {
            lines.add(new ConfigToggleColumnLine(categorie.toString(), categorie, categorie.getSQLTable(), "actif", Log_User.Element.CONFIG_TOGGLE_LINE_CLIENT_CATEG));
        }
        return new ConfigBloc<>(activity.getString(R.string.config_clients_categories), lines);
    }

    protected ConfigBloc getHandleCaracsClient() {
        List<ConfigLine> lines = new ArrayList<>();
        // The unchecked cast assumes getListOfCaracs returns LMBCaracteristique objects for the
        // client usage; any other element type would throw ClassCastException inside this loop.
        for (LMBCaracteristique carac : (List<LMBCaracteristique>) LMBCaracteristique.getListOfCaracs(LMBCaracteristique.Usages.client)) {
            lines.add(new ConfigToggleColumnLine(carac.getLib(), carac, carac.getSQLTable(), "actif", Log_User.Element.CONFIG_TOGGLE_LINE_CLIENT_CARAC));
        }
        return new ConfigBloc<>(activity.getString(R.string.config_clients_caracs), lines);
    }

    protected ConfigBloc getNewClients() {
        List<ConfigLine> lines = new ArrayList<>();
        lines.add(new ConfigToggleLine(activity, R.string.config_clients_creation_rapide, RoverCashVariableInstance.ALLOW_CREATE_CLIENT_RAPID));
        lines.add(new ConfigToggleLine(activity, R.string.config_clients_enregistrer_commandes, RoverCashVariableInstance.ENREGISTRER_NOUVELLE_COMMANDES_CLIENTS));
        return new ConfigBloc<>(activity.getString(R.string.config_clients_nouveaux), lines);
    }
}
