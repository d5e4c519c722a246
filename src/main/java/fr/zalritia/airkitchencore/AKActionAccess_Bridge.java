/*
 * Adds permission checks for note sharing, tables and orders. They are based on the license level,
 * the active profile, settings and the current document.
 */
package fr.zalritia.airkitchencore;

import fr.zalritia.airkitchencore.modele.AKSalle;
import fr.zalritia.core.RoverCashLicense;
import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.holder.DocHolder;
import fr.zalritia.core.profile.ProfileHolder;

public class AKActionAccess_Bridge extends AKActionAccess {

    public static AKActionAccess_Bridge getInstance() {
        return (AKActionAccess_Bridge) INSTANCE;
    }

    public boolean manageNoteSharing(){
        return RoverCashLicense.getInstance().isHigherThan(RoverCashLicense.Licences.rc_starter) || ProfileHolder.isActiveProfileDemo();
    }

    public boolean changerTable() {
        // The conditions short-circuit, so the AKSalle count query runs only when table sales are
        // enabled, and placerTable is checked only if at least one record exists.
        return  AKVariablesInstances.AK_VENTE_A_TABLE.get() &&  QueryExecutor.getCountOf(new AKSalle()) > 0 && placerTable();
    }

    public boolean transfererCommande() {
        return DocHolder.getInstance().isCommande();
    }

    public boolean placerTable() {
        return RoverCashLicense.getInstance().isHigherThan(RoverCashLicense.Licences.rc_starter);
    }

    public boolean sauvegardes(){
        return true;
    }
}
