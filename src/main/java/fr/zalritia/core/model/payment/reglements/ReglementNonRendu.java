/*
 * A payment subtype for change not handed back, which fixes its GL identifier. It adds a
 * constructor that chooses its payment mode itself. The other constructors and CREATOR delegate to
 * Reglement, as in the sibling subtypes.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementNonRendu extends Reglement {

    public ReglementNonRendu(ReglementMode mode, JSONObject vars) {
        super(mode, vars);
    }

    public ReglementNonRendu(ReglementMode mode, BigDecimal amt) {
        super(mode, amt);
    }

    protected ReglementNonRendu(Parcel in) {
        super(in);
    }

    @Override
    public String getReglementIdGL() {
        return "9000";
    }

    /**
     * Monnaie non rendue au client (écart de caisse), dans le premier mode espèces sortant.
     */
    public ReglementNonRendu(BigDecimal montant) {
        // The mode is looked up with ReglementMode.getFirstOfType for the outgoing-cash type id.
        // It therefore depends on the modes loaded at the moment this constructor runs, not on any
        // mode passed in by the caller.
        super(ReglementMode.getFirstOfType(fr.zalritia.core.model.payment.ReglementType.getEspeceSortantID()), montant);
    }

    public static final Parcelable.Creator<ReglementNonRendu> CREATOR = new Parcelable.Creator<ReglementNonRendu>() {
        @Override
        public ReglementNonRendu createFromParcel(Parcel in) {
            return new ReglementNonRendu(in);
        }

        @Override
        public ReglementNonRendu[] newArray(int size) {
            return new ReglementNonRendu[size];
        }
    };
}
