/*
 * Single-method callback a worker calls after each pass, with the number of items that pass
 * handled.
 */
package fr.zalritia.core.connecteurs.esb2.images;

/** Fin d'un tour de travail d'un démon, avec le nombre d'éléments traités. */
public interface WorkCallback {
    void worked(int count);
}
