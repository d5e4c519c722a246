/*
 * Gift-voucher payment. The issuer is recognised from the first letters of a barcode: the static
 * lookup walks the enum in declaration order and returns the first operator whose prefix starts
 * the upper-cased code. The instance lookup applies it to the ticket barcode stored in the extra
 * data.
 */
package fr.zalritia.core.model.payment.reglements;

import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.model.LMBDevise;
import fr.zalritia.core.model.payment.ReglementMode;

import java.math.BigDecimal;

import org.json.JSONObject;

public class ReglementChequeCadeau extends Reglement {

    public ReglementChequeCadeau(ReglementMode mode, JSONObject vars) {
        super(mode, vars);
    }

    public ReglementChequeCadeau(ReglementMode mode, BigDecimal amt) {
        super(mode, amt);
    }

    protected ReglementChequeCadeau(Parcel in) {
        super(in);
    }

    @Override
    public String getReglementIdGL() {
        return "5000";
    }

    /**
     * Émetteurs de chèques cadeaux, reconnus au début du code barre.
     */
    public enum Operateurs {
        /**
         * AUTRE has an empty prefix, so the loop never matches it and it is returned only as the
         * fallback.
         */
        KADEOS("Kadeos", "KAD"), ILLICADO("Illicado", "ILL"), TIR_GROUPE("Tir Groupé", "TIR"), AUTRE("Autre", "");

        private final String lib;
        private final String prefixe;

        Operateurs(String lib, String prefixe) {
            this.lib = lib;
            this.prefixe = prefixe;
        }

        public String getLib() {
            return lib;
        }
    }

    public static Operateurs getOperateur(String codeBarre) {
        if (codeBarre != null) {
            for (Operateurs o : Operateurs.values()) {
                // The code is upper-cased first, so a lowercase barcode still matches; a null or
                // unmatched code gives AUTRE.
                if (!o.prefixe.isEmpty() && codeBarre.toUpperCase().startsWith(o.prefixe)) {
                    return o;
                }
            }
        }
        return Operateurs.AUTRE;
    }

    /**
     * Opérateur du chèque, null quand le chèque n a pas de code barre.
     */
    public Operateurs getOperateur() {
        String code = getExtra("code_barre_ticket");
        // Reads code_barre_ticket, not the code_barre key that getCodeBarre uses. An empty value
        // returns null rather than AUTRE.
        return code.isEmpty() ? null : getOperateur(code);
    }

    /**
     * Rebuilds the payment through the Parcel constructor, so the barcode extra survives
     * parcelling.
     */
    public static final Parcelable.Creator<ReglementChequeCadeau> CREATOR = new Parcelable.Creator<ReglementChequeCadeau>() {
        @Override
        public ReglementChequeCadeau createFromParcel(Parcel in) {
            return new ReglementChequeCadeau(in);
        }

        @Override
        public ReglementChequeCadeau[] newArray(int size) {
            return new ReglementChequeCadeau[size];
        }
    };
}
