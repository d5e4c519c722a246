/*
 * Collects the payments of the sales that a given sale was built from. It works through a
 * replaceable singleton, so an application can change the lookup while callers keep using the
 * static entry point.
 */
package fr.zalritia.core.model.payment;

import fr.zalritia.core.model.document.LMBVente;
import fr.zalritia.core.model.payment.reglements.Reglement;

import java.util.ArrayList;
import java.util.List;

/**
 * Règlements liés à une vente : pour un retour, les règlements des ventes d'origine des articles
 * retournés. L'application peut installer sa propre version (setInstance).
 */
public class ReglementUtils {

    /**
     * Les groupes de modes affichés à l'encaissement viennent du réglage de la caisse (groupe_rc)
     * plutôt que du back-office.
     */
    public static boolean currentModeGroupFromRC = true;

    /**
     * Swap this instance at startup, because every later call to getAllRelatedReglements goes
     * through whichever instance is current.
     */
    private static ReglementUtils instance = new ReglementUtils();

    public static void setInstance(ReglementUtils utils) {
        instance = utils;
    }

    public static List<Reglement> getAllRelatedReglements(LMBVente vente) {
        return instance.getRelatedReglements(vente);
    }

    protected List<Reglement> getRelatedReglements(LMBVente vente) {
        List<Reglement> ret = new ArrayList<>();
        // Each source sale adds its payments in order, and a sale with no sources gives an empty
        // list.
        for (LMBVente source : vente.getVentesSources()) {
            ret.addAll(source.getReglements().getList());
        }
        return ret;
    }
}
