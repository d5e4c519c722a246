/*
 * Bank-cheque payment. The detailed constructor records the number, bank, holder and due date as
 * extra data, which travel with the payment's JSON and are read back by key.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementCheque extends Reglement {

    public ReglementCheque(ReglementMode mode, JSONObject vars) {
        super(mode, vars);
    }

    public ReglementCheque(ReglementMode mode, BigDecimal amt) {
        super(mode, amt);
    }

    protected ReglementCheque(Parcel in) {
        super(in);
    }

    @Override
    public String getReglementIdGL() {
        return "4000";
    }

    /**
     * Starts from the plain constructor, so the date, uuid and current currency are set before the
     * extras are added.
     */
    public ReglementCheque(ReglementMode mode, BigDecimal amt, String numero, String banque, String porteur, String dateEcheance) {
        super(mode, amt);
        // These keys must match the readers; for example, getNumeroCheque reads numero_cheque.
        setExtra("numero_cheque", numero);
        setExtra("banque", banque);
        setExtra("porteur", porteur);
        setExtra("date_echeance", dateEcheance);
    }

    public String getNumeroCheque() {
        return getExtra("numero_cheque");
    }

    /**
     * Rebuilds the payment through the Parcel constructor, extras included, since they are part of
     * the parcelled JSON.
     */
    public static final Parcelable.Creator<ReglementCheque> CREATOR = new Parcelable.Creator<ReglementCheque>() {
        @Override
        public ReglementCheque createFromParcel(Parcel in) {
            return new ReglementCheque(in);
        }

        @Override
        public ReglementCheque[] newArray(int size) {
            return new ReglementCheque[size];
        }
    };
}
