/*
 * A payment subtype that fixes its GL identifier, reports itself as tied to a client, and reads a
 * points count from the inherited infosSupp. Construction and parceling are delegated to
 * Reglement. CREATOR rebuilds instances from a Parcel.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementFidelite extends Reglement {

    public ReglementFidelite(ReglementMode mode, JSONObject vars) {
        super(mode, vars);
    }

    public ReglementFidelite(ReglementMode mode, BigDecimal amt) {
        super(mode, amt);
    }

    protected ReglementFidelite(Parcel in) {
        super(in);
    }

    @Override
    public String getReglementIdGL() {
        return "8000";
    }

    @Override
    public boolean isRelatedToClient() {
        // Always true for this subtype, so any caller testing isRelatedToClient treats every
        // instance as client-bound.
        return true;
    }

    public BigDecimal getNbPoints() {
        // Parses the nb_points entry of infosSupp as a BigDecimal through GetterUtil. The result
        // for a missing key is whatever GetterUtil returns.
        return fr.zalritia.core.utils.GetterUtil.getBigDecimal(infosSupp, "nb_points");
    }

    public static final Parcelable.Creator<ReglementFidelite> CREATOR = new Parcelable.Creator<ReglementFidelite>() {
        @Override
        public ReglementFidelite createFromParcel(Parcel in) {
            return new ReglementFidelite(in);
        }

        @Override
        public ReglementFidelite[] newArray(int size) {
            return new ReglementFidelite[size];
        }
    };
}
