/*
 * Base of every record signature. Subclasses list their fields in ajouterContenus, this class
 * joins them and appends the chaining to the previous signature, and the resulting signature is
 * computed once and cached.
 */
package fr.zalritia.core.nf525.modele.fr.signature;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.model.LMBVendeur;

/**
 * Signature d'un enregistrement : les contenus (ajouterContenus) joints par ',' puis ",O," et la
 * signature précédente (",N," pour le premier enregistrement), signés par SignatureUtils.
 */
public abstract class SignatureNF {

    protected final LMBVendeur vendeur;
    protected final String impressionID;
    protected final String lastSignature;
    /**
     * Creation time, used only by getFormattedDate and never part of the signed text.
     */
    private final Date date = new Date();
    private final List<String> contenus = new ArrayList<>();
    private String signature;

    protected SignatureNF(LMBVendeur vendeur, String impressionID, String lastSignature) {
        this.vendeur = vendeur;
        this.impressionID = impressionID;
        // A null previous signature becomes empty, which marks the record as the first in the
        // chain.
        this.lastSignature = lastSignature == null ? "" : lastSignature;
    }

    protected abstract void ajouterContenus();

    protected void ajouterContenu(Object contenu) {
        // Null gives an empty field, and a BigDecimal is written without an exponent, so 1E+2 is
        // signed as '100'.
        contenus.add(contenu == null ? "" : contenu instanceof BigDecimal ? ((BigDecimal) contenu).toPlainString() : contenu.toString());
    }

    public String getFormattedDate() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.FRANCE).format(date);
    }

    public String getCodeCaisse() {
        return "C:" + RoverCashVariableInstance.CAISSE_ID.get();
    }

    /** Texte signé : contenus puis chaînage avec la signature précédente. */
    public String getContenuSigne() {
        // The list is cleared first so that repeated calls do not accumulate fields. Fields 12.50
        // and T1 with previous signature S give '12.50,T1,O,S'; with no previous signature they
        // give '12.50,T1,N,'.
        contenus.clear();
        ajouterContenus();
        return String.join(",", contenus) + "," + (lastSignature.isEmpty() ? "N" : "O") + "," + lastSignature;
    }

    public synchronized String getSignatureFormatted() {
        // The signature is computed on the first request only, so later changes to the source
        // object do not alter the cached value.
        if (signature == null) {
            signature = SignatureUtils.sign(getContenuSigne());
        }
        return signature;
    }

    public String getLastSignature() {
        return lastSignature;
    }

    @Override
    public String toString() {
        return getSignatureFormatted();
    }
}
