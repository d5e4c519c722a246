/*
 * Looks up the JSON parameters of article effects stored in articles_effets and linked to articles
 * through articles_effets_associes. getParamsFor and hasEffect match each constant against the
 * effet_type column by its name(), so a stored type is found only when it equals a constant name
 * exactly. getArticleEffects returns every linked effect, whatever its type.
 */
package fr.zalritia.core.process.effetArticle;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.utils.GetterUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public enum RefArticleEffet {

    client_identifie,//client identifié
    condition_vente,
    default_quantity, //quantité par défaut
    required_permissions,
    remboursement_avoir,
    saisie_ngp_obligatoire,//Obligatoire de saisir une NGP
    personnalisation_obligatoire,
    permission_edit_perso_option,
    permission_change_condition_vente,
    impression_ticket_supp,
    coffret_smartbox,
    pp_edition_specifique,
    update_vente_tva,//Change la TVA de la ligne en fonction de la carac du document
    remboursement_porte_monnaie,
    menu_application_tva;

    /**
     * Delegates using the article's key value as the article id.
     */
    public static JSONObject getParamsFor(RefArticleEffet refEffet, LMBArticle article){
        return getParamsFor(refEffet, article.getKeyValue());
    }

    public static JSONObject getParamsFor(RefArticleEffet refEffet, long idArticle){
        final String sql = "SELECT ae.params"
                + " FROM articles_effets ae"
                + " JOIN articles_effets_associes aes ON ae.id_article_effet = aes.id_article_effet"
                + " AND aes.id_article = " + idArticle;

        // Only the first matching row is read, so an article with several effects of one type
        // yields a single params value; a null result gives null rather than an empty object.
        String result = QueryExecutor.rawSelectValue(sql + " WHERE ae.effet_type = '" + refEffet.name() + "' limit 1");
        return result != null ? GetterUtil.getJson(result) : null;
    }

    public static boolean hasEffect(RefArticleEffet refEffet, long idArticle){
        return getParamsFor(refEffet, idArticle) != null;
    }

    public static List<HashMap<String, Object>> getArticleEffects(LMBArticle article){
        final String sql = "SELECT ae.effet_type, ae.params"
                + " FROM articles_effets ae"
                + " JOIN articles_effets_associes aes ON ae.id_article_effet = aes.id_article_effet"
                + " AND aes.id_article = " + article.getKeyValue();
        return QueryExecutor.rawSelect(sql);
    }

}
