/*
 * Extends the shared access rules. Each sale mode is allowed only when its licensed feature and
 * its matching app setting are both on, and save management is also refused on pad devices.
 */
package fr.zalritia.airkitchencore;

import fr.zalritia.core.ActionAccess;
import fr.zalritia.core.clientServeur.devices.TabletDevice;
import fr.zalritia.core.model.licencesFonctionnalites.Fonctionnalites;

public class AKActionAccess extends ActionAccess{

    /**
     * Casts the shared INSTANCE, so this works only when that instance was created as an
     * AKActionAccess; otherwise a ClassCastException is thrown.
     */
    public static AKActionAccess getInstance() {
        return (AKActionAccess) INSTANCE;
    }

    /** ACCESS CONDITIONNELS*/
    public boolean commandeATable(){
        return Fonctionnalites.vente.commandeTable.get() && AKVariablesInstances.AK_VENTE_A_TABLE.get();
    }

    public boolean commandeALivrer(){
        return Fonctionnalites.vente.commandeAirkitchen.get() && AKVariablesInstances.AK_COMMANDE_A_LIVRER.get();
    }

    public boolean commandeAEmporter(){
        return Fonctionnalites.vente.commandeAirkitchen.get() && AKVariablesInstances.AK_COMMANDE_A_EMPORTER.get();
    }

    @Override
    public boolean manageSaveManager() {
        return super.manageSaveManager() && AKUtils_Bridge.getDeviceType() != TabletDevice.DeviceType.pad;
    }
}
