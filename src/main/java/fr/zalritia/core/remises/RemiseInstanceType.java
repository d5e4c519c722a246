/*
 * Lists the discount levels; their lowercase names also serve as the JSON keys that
 * RemisesInstanceObject reads and writes.
 */
package fr.zalritia.core.remises;

/**
 * Niveau auquel une remise s'applique : au prix unitaire, à la ligne, à plusieurs lignes ou au
 * document entier.
 */
public enum RemiseInstanceType {
    unitaire, ligne, multilignes, globale
}
