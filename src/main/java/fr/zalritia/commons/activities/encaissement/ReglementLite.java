/*
 * Immutable pair of a payment number and an amount, returned by voucher entry views before the
 * actual payments are built.
 */
package fr.zalritia.commons.activities.encaissement;

import java.math.BigDecimal;

/**
 * A payment to add, before it is built for its mode: its number (barcode of a voucher, may be
 * empty) and its amount.
 */
public class ReglementLite {

    public final String numero;
    public final BigDecimal montant;

    public ReglementLite(String numero, BigDecimal montant) {
        this.numero = numero;
        this.montant = montant;
    }
}
