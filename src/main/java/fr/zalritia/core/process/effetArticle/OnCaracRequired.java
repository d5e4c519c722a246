/*
 * Callback that receives the required caracteristics that are still missing, so that they can be
 * asked for.
 */
package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.model.caracteristique.LMBCaracteristique;

import java.util.List;

/**
 * Demande de saisie de caractéristiques obligatoires manquantes.
 */
public interface OnCaracRequired {
    void onCaracRequired(List<LMBCaracteristique> caracs);
}
