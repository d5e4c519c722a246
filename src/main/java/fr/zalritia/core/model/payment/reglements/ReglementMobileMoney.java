/*
 * A payment subtype that fixes its GL identifier and exposes two extras: an operation number and
 * an operator. JSON loading, construction from an amount and Parcel round-trips through CREATOR
 * are all inherited from Reglement.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementMobileMoney extends Reglement {

    public ReglementMobileMoney(ReglementMode mode, JSONObject vars) {
        super(mode, vars);
    }

    public ReglementMobileMoney(ReglementMode mode, BigDecimal amt) {
        super(mode, amt);
    }

    protected ReglementMobileMoney(Parcel in) {
        super(in);
    }

    @Override
    public String getReglementIdGL() {
        return "7000";
    }

    public String getNumeroOperation() {
        // Both getters return raw strings from the Reglement extras by key. Nothing here validates
        // or normalises them.
        return getExtra("numero_operation");
    }

    public String getOperateur() {
        return getExtra("operateur");
    }

    public static final Parcelable.Creator<ReglementMobileMoney> CREATOR = new Parcelable.Creator<ReglementMobileMoney>() {
        @Override
        public ReglementMobileMoney createFromParcel(Parcel in) {
            return new ReglementMobileMoney(in);
        }

        @Override
        public ReglementMobileMoney[] newArray(int size) {
            return new ReglementMobileMoney[size];
        }
    };
}
