package fr.zalritia.core.printer.ticket_modele.param;

/**
 * Informations passées aux blocs d'un modèle de ticket pendant sa génération ; les blocs peuvent
 * y noter ce qu'ils impriment.
 */
public class LMBModelParam {
}
