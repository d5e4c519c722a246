/*
 * Static holder of one application-supplied bridge whose methods return the activity class for
 * each screen role; core code reaches it through getInstance. It also builds the sales-summary
 * wrapper for a period.
 */
package fr.zalritia.core.appBridge;

import fr.zalritia.core.printer.wrappers.SyntheseVentesWrapper;

import java.util.Date;

/**
 * Maps each screen role to the activity class of the running application. The application
 * installs its bridge at start (setInstance).
 */
public abstract class ActivityBridge {

    /**
     * Null until setInstance runs, and getInstance returns that null, so the bridge must be
     * installed before any screen lookup.
     */
    private static ActivityBridge INSTANCE;

    public static ActivityBridge getInstance() {
        return INSTANCE;
    }

    public static void setInstance(ActivityBridge bridge) {
        INSTANCE = bridge;
    }

    public abstract Class getAccueilActivityClass();

    public abstract Class getLoginActivity();

    public abstract Class getLaunchActivity();

    public abstract Class getSynchroActivity();

    public abstract Class getCaisseActivity();

    public abstract Class getEditOrCreateArticeActivity();

    public abstract Class getMaintenanceActivity();

    public abstract Class getWebViewActivity();

    public abstract Class getHistoriqueVendeurActivity();

    public abstract Class getModulesActivity();

    public abstract Class getEncaissementActivity();

    public abstract Class getFicheArticleActivity();

    public abstract Class getRetourActivity();

    public abstract Class getConfigurationsActivity();

    public abstract Class getHistoriqueActivity();

    public abstract Class getClientsActivity();

    public abstract Class getConnecteurStateActivity();

    public abstract Class getTestImpressionActivity();

    /**
     * Class holding the application's own configuration variables (static fields).
     */
    public abstract Class getVariableInstanceChildClass();

    /**
     * Builds the sales-summary wrapper for a period. date_A comes first and date_DE second, and
     * callers must keep that order.
     */
    public abstract SyntheseVentesWrapper getSyntheseVenteWrapper(Date date_A, Date date_DE);
}
