/*
 * At cart time, the effect compares one document caracteristic with the allowed values from the
 * params. It validates on a match and cancels otherwise.
 */
package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.model.document.LMDocumentWithCarac;
import fr.zalritia.core.utils.GetterUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * L'article ne se vend que si une caractéristique du document (type de vente...) a une des
 * valeurs autorisées : params {"id_carac": .., "valeurs": [..]}.
 */
public class ConditionVente extends ArticleEffetFilter implements OnAjoutPanier {

    @Override
    public RefArticleEffet getRefEffet() {
        return RefArticleEffet.condition_vente;
    }

    @Override
    public void onAjoutPanier() {
        JSONObject params = getJsonParams();
        long idCarac = GetterUtil.getLong(params, "id_carac");
        JSONArray valeurs = GetterUtil.getJsonArray(params, "valeurs");
        // If id_carac is missing or not positive, or the list is empty, there is no condition and
        // the effect validates.
        if (idCarac <= 0 || valeurs.length() == 0) {
            validate(null);
            return;
        }
        // A document that does not carry caracteristics gives null, and null matches no entry, so
        // that case ends in cancel.
        String valeur = document instanceof LMDocumentWithCarac ? ((LMDocumentWithCarac) document).getDocCaracValue(idCarac) : null;
        for (int i = 0; i < valeurs.length(); i++) {
            // Values are compared as exact strings: with valeurs ["A","B"], "B" validates and "b"
            // cancels.
            if (valeurs.optString(i).equals(valeur)) {
                validate(null);
                return;
            }
        }
        cancel();
    }
}
