/*
 * Enumerates the possible LyfPay payment states, from pending to a final outcome.
 */
package fr.zalritia.core.marketPlace.modules.lyfPay;

/** États d'un paiement LyfPay (débiteur ou facture). */
public enum Status {
    PENDING, VALIDATED, REFUSED, CANCELLED, EXPIRED
}
