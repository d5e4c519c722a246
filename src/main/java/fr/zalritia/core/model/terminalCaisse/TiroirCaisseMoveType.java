/*
 * Holds the drawer movement kinds, which are stored by name and read back with valueOf.
 */
package fr.zalritia.core.model.terminalCaisse;

/**
 * Types de mouvements du tiroir-caisse.
 */
public class TiroirCaisseMoveType {
    public enum MOUVEMENT_TYPE { vente, ouverture, fermeture, apport, prelevement, correction, erreur }
}
