/*
 * When the article is added to the cart, the effect validates if the document has a client.
 * Otherwise it writes the error code client_non_identifie into detailStatut and cancels.
 */
package fr.zalritia.core.process.effetArticle;

/**
 * L'article ne se vend qu'à un client identifié : sans client sur le document, l'ajout est
 * refusé.
 */
public class ClientIdentifie extends ArticleEffetFilter implements OnAjoutPanier {

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.client_identifie;
    }

    @Override
    public void onAjoutPanier() {
        if (document != null && document.getClient() != null) {
            validate(null);
        } else {
            // A failure while recording the error is ignored, so cancel still runs.
            try {
                detailStatut.put("erreur", "client_non_identifie");
            } catch (Exception ignored) {
            }
            cancel();
        }
    }
}
