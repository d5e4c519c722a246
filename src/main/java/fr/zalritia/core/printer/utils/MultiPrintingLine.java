/*
 * Immutable value pairing a printer with the wrapper to print on it and its label. The constructor
 * stores all three as given, without checks.
 */
package fr.zalritia.core.printer.utils;

import fr.zalritia.core.printer.printers.LMBAbstractPrinter;
import fr.zalritia.core.printer.wrappers.LMBWrapper;

/**
 * Un document à imprimer sur une imprimante donnée (ex. un bon de préparation par imprimante de
 * zone), avec le libellé affiché pendant l'impression.
 */
public class MultiPrintingLine {

    public final LMBAbstractPrinter printer;
    public final LMBWrapper wrapper;
    public final String lib;

    public MultiPrintingLine(LMBAbstractPrinter printer, LMBWrapper wrapper, String lib) {
        this.printer = printer;
        this.wrapper = wrapper;
        this.lib = lib;
    }
}
