/*
 * Maps a discount to the way it is shown. getTypeOfRemise picks one of three constants from the
 * discount's type and value, and callers read the four flags to decide which of label, amount and
 * percentage to show. TAUX and MONTANT differ only in the percentage flag.
 */
package fr.zalritia.core.utils;

import android.content.Context;

import fr.zalritia.core.remises.Remise;

/**
 * Façon d'afficher une remise sur le panier et les tickets : libellé, montant, pourcentage.
 * Une remise en taux montre son pourcentage ; une remise qui n'est pas active ne montre rien et
 * n'est pas déduite à part.
 */
public enum TypePromo {
    TAUX(true, true, true, true),
    MONTANT(true, true, true, false),
    AUCUNE(false, false, false, false);

    private final boolean enabled;
    private final boolean displayLibelle;
    private final boolean displayMontant;
    private final boolean displayPourcent;

    TypePromo(boolean enabled, boolean displayLibelle, boolean displayMontant, boolean displayPourcent) {
        this.enabled = enabled;
        this.displayLibelle = displayLibelle;
        this.displayMontant = displayMontant;
        this.displayPourcent = displayPourcent;
    }

    public static TypePromo getTypeOfRemise(Context context, Remise remise) {
        // A missing discount, a missing value or a value of zero (signum 0) all give AUCUNE, so a
        // zero-rate discount shows nothing.
        if (remise == null || remise.getValue() == null || remise.getValue().signum() == 0) {
            return AUCUNE;
        }
        // Any type other than TAUX is displayed as an amount.
        return remise.getType() == Remise.Type.TAUX ? TAUX : MONTANT;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDisplayLibelle() {
        return displayLibelle;
    }

    public boolean isDisplayMontant() {
        return displayMontant;
    }

    public boolean isDisplayPourcent() {
        return displayPourcent;
    }
}
