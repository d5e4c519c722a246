/*
 * Holds one process-wide licence tier and answers feature checks by comparing tier ranks. The tier
 * starts at the lowest one and is replaced through setCurrentLicense. Cas ties each feature to a
 * minimum tier, and creation of limited models is checked against a database count.
 */
package fr.zalritia.core;

import android.content.Context;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.Limitable;

/**
 * Licence of the active profile, as last answered by the licence server (LMBGetLicenceTask). With
 * no licence answered it stays at the lowest tier, "decouverte".
 */
public class RoverCashLicense {

    /**
     * Tiers; the rank orders them from the lowest to the highest.
     */
    public enum Licences {
        /**
         * Several tiers share a rank and so pass every check alike: rc_starter and ak_starter are
         * both 1, and oem, rc_standard and ak_standard are all 2.
         */
        decouverte(0, "Découverte"),
        rc_starter(1, "Starter"),
        ak_starter(1, "Starter"),
        oem(2, "OEM"),
        rc_standard(2, "Standard"),
        ak_standard(2, "Standard"),
        rc_plus(3, "Plus"),
        ak_plus(3, "Plus");

        private final int rank;
        private final String label;

        Licences(int rank, String label) {
            this.rank = rank;
            this.label = label;
        }

        public int getRank() {
            return rank;
        }

        public String getLabel() {
            return label;
        }
    }

    /**
     * Cases handled only from a given tier.
     */
    public enum Cas {
        SET_NB_COUVERT(Licences.rc_starter),
        ZONE_DE_PREPARATION(Licences.rc_standard),
        OPEN_CLOSE_CAISSE(Licences.rc_starter);

        private final Licences minimum;

        Cas(Licences minimum) {
            this.minimum = minimum;
        }
    }

    private static RoverCashLicense INSTANCE;

    private Licences license = Licences.decouverte;

    public static synchronized RoverCashLicense getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RoverCashLicense();
        }
        return INSTANCE;
    }

    public Licences getLicense() {
        return license;
    }

    public void setCurrentLicense(Licences license) {
        // A null licence falls back to the lowest tier, so license is never null.
        this.license = license == null ? Licences.decouverte : license;
    }

    public String getLicenseName(Context context) {
        return license.getLabel();
    }

    public boolean isHigherThan(Licences other) {
        // The comparison is strict: holding rc_standard, isHigherThan(oem) is false because both
        // rank 2.
        return license.getRank() > other.getRank();
    }

    public boolean isBasic() {
        // True for decouverte and for both starter tiers (rank 0 or 1).
        return license.getRank() <= Licences.rc_starter.getRank();
    }

    /**
     * Standard tier and above.
     */
    public boolean isRoverCashPro() {
        return license.getRank() >= Licences.rc_standard.getRank();
    }

    public boolean hasToHandle(Cas cas) {
        // Example: ZONE_DE_PREPARATION needs rank 2, so oem passes and either starter tier fails.
        return license.getRank() >= cas.minimum.getRank();
    }

    /**
     * A limited model can be created while its count is below the licensed maximum (0: no
     * maximum).
     */
    public boolean userIsAllowedToCreate(LMBMetaModel model) {
        if (!(model instanceof Limitable)) {
            return true;
        }
        int max = ((Limitable) model).getMaxValue();
        // Example: with a maximum of 5 and 5 rows stored, creation is refused. The count query
        // runs only when there is a positive maximum.
        return max <= 0 || QueryExecutor.getCountOf(model) < max;
    }
}
