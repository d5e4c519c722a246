/*
 * Maps the articles_effets_associes table, whose rows link an article to an effect by id with an
 * order column. Two nested enums parse stored strings: Contexte for the context and Declenchement
 * for the moment an effect fires.
 */
package fr.zalritia.core.model.articlesEffets;

import fr.zalritia.core.model.LMBMetaModel;

import org.json.JSONObject;

public class LMBArticleEffetAssocie extends LMBMetaModel {

    public static final String SQL_TABLE = "articles_effets_associes";
    public static final String PRIMARY = "id_article_effet_associe";
    public static final String ID_ARTICLE = "id_article";

    public static final String ID_ARTICLE_EFFET = "id_article_effet";
    public static final String ORDRE = "ordre";

    public LMBArticleEffetAssocie() {
        super();
    }

    public LMBArticleEffetAssocie(JSONObject data) {
        super(data);
    }

    public enum Contexte{
        vente;

        /**
         * Returns null for any string that is not a constant name, including null, because the
         * valueOf exception is swallowed.
         */
        public static Contexte get(String dbValue){
            try {
                return valueOf(dbValue);
            }catch (Exception e){

            }
            return null;
        }
    }
    /**
     * These names are stored as plain text in vente_effets.declenchement, where LMBVenteEffet
     * writes vente_solde and filters on name().
     */
    public enum Declenchement {
        personnalisation,
        ajout_panier,
        encaissement,
        vente_solde,
        vente_validation;

        public static Declenchement get(String dbValue){
            try {
                return valueOf(dbValue);
            }catch (Exception e){

            }
            return null;
        }
    }

    @Override
    public String[] getDBModel() {
        // Columns persisted for an association row.
        return new String[]{ PRIMARY, ID_ARTICLE, ID_ARTICLE_EFFET, ORDRE };
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }
}
