/*
 * Marks a printer that drives a customer display. haveDisplayer needs a non-null displayer, and
 * when the object is an LMBAbstractPrinter its isAfficheur flag must also be set.
 */
package fr.zalritia.core.printer.displayer;

import fr.zalritia.core.printer.printers.LMBAbstractPrinter;

/**
 * Imprimante reliée à un afficheur client.
 */
public interface WithDisplayer {

    LMBDisplayer getDisplayer();

    /** L'afficheur n'est utilisé que s'il a été activé sur l'imprimante. */
    default boolean haveDisplayer() {
        if (this instanceof LMBAbstractPrinter) {
            return ((LMBAbstractPrinter) this).isAfficheur() && getDisplayer() != null;
        }
        return getDisplayer() != null;
    }
}
