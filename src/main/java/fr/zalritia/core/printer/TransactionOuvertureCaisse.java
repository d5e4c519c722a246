/*
 * Immutable holder for the label of a till operation: the constructor sets it once and getLibelle
 * only reads it.
 */
package fr.zalritia.core.printer;

/**
 * Opération de caisse à l'origine d'une ouverture du tiroir (encaissement, apport, prélèvement).
 */
public class TransactionOuvertureCaisse {

    private final String libelle;

    public TransactionOuvertureCaisse(String libelle) {
        this.libelle = libelle;
    }

    public String getLibelle() {
        return libelle;
    }
}
