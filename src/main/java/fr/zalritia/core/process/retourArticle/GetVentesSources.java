/*
 * Returns the sales the returned articles came from, exactly as LMBVente.getVentesSources gives
 * them.
 */
package fr.zalritia.core.process.retourArticle;

import fr.zalritia.core.model.document.LMBVente;

import java.util.List;

/**
 * Ventes d'origine des articles retournés d'une vente.
 */
public class GetVentesSources {

    public static List<LMBVente> start(LMBVente vente) {
        return vente.getVentesSources();
    }
}
