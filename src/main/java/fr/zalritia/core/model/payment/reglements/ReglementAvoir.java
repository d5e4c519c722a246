/*
 * Credit-note payment, counted as a client-linked payment. AvoirUse is the variant tied to a
 * credit note known to the register: its constructor writes the note's id and barcode into the
 * extra data. Reglement.fromJSON checks that id_avoir key to rebuild an AvoirUse rather than a
 * plain ReglementAvoir, and getAvoir reads it to load the note.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementAvoir extends Reglement {

    /**
     * Règlement par un avoir client connu de la caisse (il sera consommé au solde de la vente).
     */
    public static class AvoirUse extends ReglementAvoir {
        public AvoirUse(ReglementMode mode, JSONObject vars) {
            super(mode, vars);
        }

        public AvoirUse(ReglementMode mode, BigDecimal amt, fr.zalritia.core.model.clients.LMBClientAvoir avoir) {
            super(mode, amt);
            try {
                // Both keys are needed: without id_avoir, reloading from JSON yields a plain
                // ReglementAvoir and getAvoir finds no note to load.
                infosSupp.put("id_avoir", avoir.getKeyValue());
                infosSupp.put("code_barre", avoir.getCodeBarre());
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }

        protected AvoirUse(Parcel in) {
            super(in);
        }

        /**
         * Gives unparcelled objects back as AvoirUse; the parent's creator would build a plain
         * ReglementAvoir.
         */
        public static final Parcelable.Creator<AvoirUse> CREATOR = new Parcelable.Creator<AvoirUse>() {
            @Override
            public AvoirUse createFromParcel(Parcel in) {
                return new AvoirUse(in);
            }

            @Override
            public AvoirUse[] newArray(int size) {
                return new AvoirUse[size];
            }
        };
    }

    public ReglementAvoir(ReglementMode mode, JSONObject vars) {
        super(mode, vars);
    }

    public ReglementAvoir(ReglementMode mode, BigDecimal amt) {
        super(mode, amt);
    }

    protected ReglementAvoir(Parcel in) {
        super(in);
    }

    @Override
    public String getReglementIdGL() {
        // Fixed code returned for every credit-note payment, AvoirUse included.
        return "6000";
    }

    @Override
    public boolean isRelatedToClient() {
        return true;
    }

    /**
     * Avoir client consommé, null pour un bon d avoir saisi sans avoir connu.
     */
    public fr.zalritia.core.model.clients.LMBClientAvoir getAvoir() {
        long id = fr.zalritia.core.utils.GetterUtil.getLong(infosSupp, "id_avoir");
        // Only ids above zero trigger a database lookup.
        return id > 0 ? fr.zalritia.core.database.UIFront.getById(fr.zalritia.core.model.clients.LMBClientAvoir.class, id) : null;
    }

    public static final Parcelable.Creator<ReglementAvoir> CREATOR = new Parcelable.Creator<ReglementAvoir>() {
        @Override
        public ReglementAvoir createFromParcel(Parcel in) {
            return new ReglementAvoir(in);
        }

        @Override
        public ReglementAvoir[] newArray(int size) {
            return new ReglementAvoir[size];
        }
    };
}
