/*
 * Lists the kinds of operation that can change the contents of a cash drawer.
 */
package fr.zalritia.core.caisse;

/**
 * Opérations sur le contenu de la caisse.
 */
public class OperationsDeCaisse {
    public enum OperationType { apport, prelevement, correction, transfert, controle }
}
