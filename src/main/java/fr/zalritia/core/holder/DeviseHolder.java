/*
 * Resolves the till's currency lazily and caches it only once it has been loaded successfully. The
 * EUR fallback is not cached, so every call retries the configured id until it can be read.
 * setCurrentDevise overrides the value and reset forces a new read.
 */
package fr.zalritia.core.holder;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.LMBDevise;

/**
 * Currency of the till: the one whose id CURRENT_CAISSE_DEVISE_ID holds, the euro when it cannot
 * be read.
 */
public class DeviseHolder {

    private static DeviseHolder INSTANCE;

    private LMBDevise currentDevise;

    /**
     * Synchronized so concurrent first calls still share one instance.
     */
    public static synchronized DeviseHolder getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new DeviseHolder();
        }
        return INSTANCE;
    }

    public LMBDevise getCurrentDevise() {
        if (currentDevise == null) {
            LMBDevise devise = null;
            // Any failure reading the variable or loading the currency is treated the same as not
            // found.
            try {
                devise = LMBDevise.getByID(RoverCashVariableInstance.CURRENT_CAISSE_DEVISE_ID.get());
            } catch (Exception ignored) {
            }
            if (devise == null) {
                // Returned without caching, so a later call can still pick up the configured
                // currency.
                return LMBDevise.EUR;
            }
            currentDevise = devise;
        }
        return currentDevise;
    }

    public void setCurrentDevise(LMBDevise devise) {
        currentDevise = devise;
    }

    /**
     * Forgets the currency so the next read takes the profile's one.
     */
    public void reset() {
        currentDevise = null;
    }

    public static long getCurrentId() {
        return getInstance().getCurrentDevise().getKeyValue();
    }

    public static int getNbDeviseDecimals() {
        return getInstance().getCurrentDevise().getNbDecimals();
    }
}
