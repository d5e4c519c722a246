/*
 * When the sale is validated, the effect copies the line's LmUuid and the partenaire parameter
 * into detailStatut, then always validates.
 */
package fr.zalritia.core.process.effetArticle;

/**
 * Coffret cadeau vendu : à la validation, son code d'activation (numéro de série de la ligne) est
 * noté dans le détail de l'effet pour être transmis au fournisseur du coffret.
 */
public class CoffretSmartbox extends ArticleEffetFilter implements ArticleEffetFilter.OnVenteValidation {

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.coffret_smartbox;
    }

    @Override
    public void onVenteValidation() {
        // Any exception from the puts is swallowed, so validate(null) is reached in every case.
        try {
            detailStatut.put("code_activation", docLine == null ? "" : docLine.getLmUuid());
            // optString gives an empty string when partenaire is missing from the params.
            detailStatut.put("partenaire", getJsonParams().optString("partenaire"));
        } catch (Exception ignored) {
        }
        validate(null);
    }
}
