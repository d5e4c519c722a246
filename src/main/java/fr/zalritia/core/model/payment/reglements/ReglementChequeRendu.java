/*
 * A payment subtype that fixes its GL identifier and exposes the origin cheque number kept in its
 * extras. Construction from JSON or from an amount, and Parcel round-trips, all go through
 * Reglement. CREATOR rebuilds instances from a Parcel through the protected constructor.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementChequeRendu extends Reglement {

    public ReglementChequeRendu(ReglementMode mode, JSONObject vars) {
        super(mode, vars);
    }

    public ReglementChequeRendu(ReglementMode mode, BigDecimal amt) {
        super(mode, amt);
    }

    protected ReglementChequeRendu(Parcel in) {
        super(in);
    }

    @Override
    public String getReglementIdGL() {
        // The same fixed code string is returned for every instance, whatever mode or amount it
        // was built with.
        return "4100";
    }

    public String getNumeroChequeOrigine() {
        // Returns the raw extra stored under numero_cheque_origine. The result for a missing key
        // is whatever Reglement.getExtra gives.
        return getExtra("numero_cheque_origine");
    }

    public static final Parcelable.Creator<ReglementChequeRendu> CREATOR = new Parcelable.Creator<ReglementChequeRendu>() {
        @Override
        public ReglementChequeRendu createFromParcel(Parcel in) {
            return new ReglementChequeRendu(in);
        }

        @Override
        public ReglementChequeRendu[] newArray(int size) {
            return new ReglementChequeRendu[size];
        }
    };
}
