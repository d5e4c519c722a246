/*
 * Base of an article effect run as a step of ArticleEffetProcessNew. The process sets the context
 * fields (activity, trigger, article, document, line, quantity) and the JSON parameters, then runs
 * the effect. The effect must end with exactly one call: validate, which hands the payload and the
 * effect to the process's next step, or cancel, which stops the chain. Copies made with clone
 * share every context reference but get their own detailStatut.
 */
package fr.zalritia.core.process.effetArticle;

import android.app.Activity;

import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.articlesEffets.LMBArticleEffetAssocie;
import fr.zalritia.core.model.document.LMBDocLineStandard;
import fr.zalritia.core.model.document.LMDocument;

import java.math.BigDecimal;

import org.json.JSONObject;

/**
 * Effet d'article exécuté par ArticleEffetProcessNew : il reçoit le contexte (article, document,
 * ligne, quantité, déclenchement) et ses paramètres (JSON de articles_effets), fait son travail puis
 * rend la main par validate (l'ajout continue) ou cancel (l'ajout est refusé).
 */
public abstract class ArticleEffet implements Runnable, Cloneable {

    /**
     * This is never null. setJsonParam replaces null or empty with "{}".
     */
    protected String jsonParam = "{}";
    protected Activity activity;
    protected LMBArticleEffetAssocie.Declenchement declenchement;
    protected LMBArticle article;
    protected LMDocument document;
    protected LMBDocLineStandard docLine;
    protected BigDecimal quantity;
    /**
     * This defaults to 0. It is exposed through getOrdre for the process.
     */
    protected Integer ordre = 0;
    protected JSONObject detailStatut = new JSONObject();

    public abstract RefArticleEffet getRefEffet();

    /**
     * Lit jsonParam dans les paramètres propres à l'effet.
     */
    protected void doSerializeParams() {
    }

    /**
     * This calls the doSerializeParams hook. The base version does nothing, so effects without
     * parameters need no override.
     */
    protected void serializeParams() {
        doSerializeParams();
    }

    /**
     * L'effet a fini : l'ajout continue avec ce que la charge donne (article, quantité...).
     */
    protected void validate(PayloadInfo payload) {
        // Both the process and this effect are passed to the singleton, which continues from this
        // step.
        ArticleEffetProcessNew.getInstance().next(payload, this);
    }

    /**
     * L'effet refuse : l'ajout s'arrête et les effets restants ne sont pas joués.
     */
    protected void cancel() {
        ArticleEffetProcessNew.getInstance().cancel();
    }

    /**
     * Refus de l'effet (l'article ne peut pas être ajouté tel quel).
     */
    protected void refuse() {
        // Refusing ends the chain in exactly the same way as cancel.
        cancel();
    }

    @Override
    public ArticleEffet clone() throws CloneNotSupportedException {
        // super.clone is a shallow copy, so the article, document and line references stay shared
        // with the original.
        ArticleEffet copy = (ArticleEffet) super.clone();
        // Each copy starts with an empty status, so one run's status never leaks into another's.
        copy.detailStatut = new JSONObject();
        return copy;
    }

    public void setJsonParam(String jsonParam) {
        this.jsonParam = jsonParam == null || jsonParam.isEmpty() ? "{}" : jsonParam;
    }

    public JSONObject getJsonParams() {
        try {
            // The string is parsed again on every call, so each caller gets its own object.
            // Invalid JSON gives an empty object instead of an exception.
            return new JSONObject(jsonParam);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public Integer getOrdre() { return ordre; }
    public void setOrdre(int ordre) { this.ordre = ordre; }
    public void setActivity(Activity activity) { this.activity = activity; }
    public LMBArticleEffetAssocie.Declenchement getDeclenchement() { return declenchement; }
    public void setDeclenchement(LMBArticleEffetAssocie.Declenchement declenchement) { this.declenchement = declenchement; }
    public LMBArticle getArticle() { return article; }
    public void setArticle(LMBArticle article) { this.article = article; }
    public LMDocument getDocument() { return document; }
    public void setDocument(LMDocument document) { this.document = document; }
    public LMBDocLineStandard getDocLine() { return docLine; }
    public void setDocLine(LMBDocLineStandard docLine) { this.docLine = docLine; }
    public BigDecimal getQuantity() { return quantity; }
    public void setQuantity(BigDecimal quantity) { this.quantity = quantity; }
    public JSONObject getDetailStatut() { return detailStatut; }
}
