/*
 * Hook for copying loaded row data into a model's own fields.
 */
package fr.zalritia.airkitchencore.modele;

public interface AKObject {
    void convertLMBtoAK();
}
