/*
 * Dispatches an effect by its trigger. run checks the current trigger against the interface the
 * effect implements and calls the matching method. Exactly one branch runs. When the effect does
 * not handle the trigger, or the trigger is null, it validates with a null payload so the chain
 * moves on.
 */
package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;

/**
 * Effet qui agit selon le déclenchement : chaque déclenchement est une interface que l'effet
 * implémente (OnAjoutPanier, OnPersonnalisation, OnEncaissement...). Un déclenchement que
 * l'effet ne traite pas le laisse passer.
 */
public abstract class ArticleEffetFilter extends ArticleEffet {

    public interface OnEncaissement {
        void onEncaissement();
    }

    public interface OnVenteSolde {
        void onVenteSolde();
    }

    public interface OnVenteValidation {
        void onVenteValidation();
    }

    @Override
    public void run() {
        LMBArticleEffetAssocie.Declenchement d = getDeclenchement();
        // Each branch needs both the matching trigger and the interface. An effect implementing
        // several interfaces only reacts to the current trigger.
        if (d == LMBArticleEffetAssocie.Declenchement.ajout_panier && this instanceof OnAjoutPanier) {
            ((OnAjoutPanier) this).onAjoutPanier();
        } else if (d == LMBArticleEffetAssocie.Declenchement.personnalisation && this instanceof OnPersonnalisation) {
            ((OnPersonnalisation) this).onPersonnalisation();
        } else if (d == LMBArticleEffetAssocie.Declenchement.encaissement && this instanceof OnEncaissement) {
            ((OnEncaissement) this).onEncaissement();
        } else if (d == LMBArticleEffetAssocie.Declenchement.vente_solde && this instanceof OnVenteSolde) {
            ((OnVenteSolde) this).onVenteSolde();
        } else if (d == LMBArticleEffetAssocie.Declenchement.vente_validation && this instanceof OnVenteValidation) {
            ((OnVenteValidation) this).onVenteValidation();
        } else {
            // With a null payload, the next step continues with nothing changed by this effect.
            validate(null);
        }
    }
}
