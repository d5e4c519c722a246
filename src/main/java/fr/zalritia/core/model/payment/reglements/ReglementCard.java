/*
 * Card payment with a fixed code and a reader that turns the card type stored in the extra data
 * into an enum value.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementCard extends Reglement {

    public ReglementCard(ReglementMode mode, JSONObject vars) {
        super(mode, vars);
    }

    public ReglementCard(ReglementMode mode, BigDecimal amt) {
        super(mode, amt);
    }

    protected ReglementCard(Parcel in) {
        super(in);
    }

    @Override
    public String getReglementIdGL() {
        return "3000";
    }

    public enum TypeCard { CB, VISA, MASTERCARD, AMEX, AUTRE }

    /**
     * Type de carte lu par le terminal (CB, VISA, AMEX...).
     */
    public TypeCard getTypeCard() {
        try {
            // The text is upper-cased before matching, so "visa" gives VISA, and any text outside
            // the enum names gives AUTRE.
            return TypeCard.valueOf(getExtra("type_carte").toUpperCase());
        } catch (IllegalArgumentException e) {
            return TypeCard.AUTRE;
        }
    }

    /**
     * Rebuilds the payment through the Parcel constructor, which reads the mode id and then the
     * JSON.
     */
    public static final Parcelable.Creator<ReglementCard> CREATOR = new Parcelable.Creator<ReglementCard>() {
        @Override
        public ReglementCard createFromParcel(Parcel in) {
            return new ReglementCard(in);
        }

        @Override
        public ReglementCard[] newArray(int size) {
            return new ReglementCard[size];
        }
    };
}
