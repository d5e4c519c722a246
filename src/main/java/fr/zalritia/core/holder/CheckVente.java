/*
 * Lets DocHolder ask what kind of document its type stands for before any document exists.
 */
package fr.zalritia.core.holder;

/**
 * Kind of document a DocHolder type stands for.
 */
public interface CheckVente {
    boolean isVente();

    boolean isCommande();

    boolean isDevis();

    boolean isBonLivraison();
}
