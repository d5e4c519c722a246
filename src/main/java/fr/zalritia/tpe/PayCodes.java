/*
 * Kinds of payment operation: debit, credit and cancellation.
 */
package fr.zalritia.tpe;

/** Codes des opérations monétiques. */
public class PayCodes {

    public enum PaymentOperation {
        DEBIT,
        CREDIT,
        ANNULATION
    }
}
