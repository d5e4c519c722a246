/*
 * Callback with one method per outcome of adding an article to a document. Every method is a no-op
 * or returns false by default, so a caller overrides only the outcomes it handles; raison only
 * labels the instance.
 */
package fr.zalritia.core.model.document;

import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articles.liaisons.ArticleLinkedObject;

import java.math.BigDecimal;

/**
 * Retour de l'ajout d'un article à un document. Chaque issue a un comportement par défaut neutre ;
 * les méthodes booléennes disent si l'appelant a pris la main (édition, personnalisation, menu).
 */
public abstract class OnResultAddDocLine {

    private final String raison;

    public OnResultAddDocLine(String raison) {
        this.raison = raison;
    }

    /**
     * Adapte un écouteur d'ajout simple : il reçoit la clé de la ligne ajoutée ou mise à jour.
     */
    public static OnResultAddDocLine wrap(final LMBAbstractDocument.RCResultAddArticleListener listener) {
        // Only ADDED and UPDATED reach the listener, both with the line key. Every refusal stays a
        // no-op, so the listener is not called when nothing was added.
        return new OnResultAddDocLine("wrap") {
            @Override
            public void ADDED(LMBDocLineWithCarac line) {
                listener.onDone(line.getKeyValue());
            }

            @Override
            public void UPDATED(LMBDocLineWithCarac line) {
                listener.onDone(line.getKeyValue());
            }
        };
    }

    public String getRaison() {
        return raison;
    }

    public void ADDED(LMBDocLineWithCarac line) {
    }

    public void UPDATED(LMBDocLineWithCarac line) {
    }

    public void DONE_MANAGE_ASSOCIATED_ARTICLES(ArticleLinkedObject liaison, BigDecimal qteParent, LMBDocLineWithCarac line) {
    }

    /**
     * Returning false, the default, means the caller did not take over; the other boolean methods
     * follow the same rule.
     */
    public boolean ADDED_HAS_OPTIONS(LMBDocLineWithCarac line) {
        return false;
    }

    public void ASK_SERIAL(LMBDocLineWithCarac line) {
    }

    public void NOT_ADDED() {
    }

    public void NOT_ADDED_CONFLICT() {
    }

    public void NOT_ADDED_QTE_NOT_UPDATABLE() {
    }

    public void NOT_ADDED_PARENT_ARTICLE() {
    }

    public boolean NOT_ADDED_MUST_BE_EDITED(LMBArticle article) {
        return false;
    }

    public boolean NOT_ADDED_PERSONNALISATION(LMBDocLineWithCarac line) {
        return false;
    }

    public boolean NOT_ADDED_IS_MENU(LMBDocLineWithCarac line) {
        return false;
    }
}
