/*
 * Builds, stores and triggers the effect records attached to sale lines. When a line's article is
 * added, each active effect associated with that article produces one vente_effets row per unit of
 * quantity. Each row is triggered on vente_solde, starts as not_applied, and carries a JSON check
 * from the effect type's verifier. An update deletes the line's rows and regenerates them, while a
 * removal only deletes them. declencher hands ArticlesEffetsProcess a query for the sale's rows
 * matching a trigger and the not_applied status, along with this table's name and key.
 */
package fr.zalritia.core.model.articlesEffets;

import android.database.DatabaseUtils;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.logger.Log_Dev;
import fr.zalritia.core.model.LMBMetaModel;
import fr.zalritia.core.model.document.LMBDocLine;
import fr.zalritia.core.model.document.LMBDocLineVente;
import fr.zalritia.core.model.document.LMDocument;
import fr.zalritia.core.process.ArticlesEffetsProcess;
import fr.zalritia.core.utils.GetterUtil;
import fr.zalritia.tpe.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link LMBArticleEffet} Les enregistrements de cette table sont issus de {@link LMBArticleEffet} .
 * La table contiens l'identifiant en {@link LMBVenteEffet#DECLENCHEMENT} de l'action qui doit être effectuée afin de traiter l'effet.
 */

public class LMBVenteEffet extends LMBMetaModel{
    public static final String SQL_TABLE = "vente_effets";
    public static final String PRIMARY = "id_vente_effet";

    public static final String ID_VENTE = "id_vente";
    public static final String ID_ARTICLE_EFFET = "id_article_effet";
    public static final String UUID_LM = "uuid_lm";
    public static final String ID_VENTE_CONTENU = "id_vente_contenu";
    public static final String DECLENCHEMENT = "declenchement";

    public LMBVenteEffet() {
        super();
        // Only the no-argument constructor sets not_applied. That is the status declencher filters
        // on, so freshly generated rows are the ones it finds. The JSON constructor keeps whatever
        // data it receives.
        setData("statut", ArticlesEffetsProcess.Statut.not_applied.name());
    }

    public LMBVenteEffet(JSONObject data) {
        super(data);
    }

    @Override
    public String[] getDBModel() {
        return new String[]{PRIMARY, ID_VENTE, ID_ARTICLE_EFFET, ID_VENTE_CONTENU, DECLENCHEMENT, "params", "statut", "details_statut", DECLENCHEMENT, UUID_LM};
    }

    @Override
    public String getSQLTable() {
        return SQL_TABLE;
    }

    /**
     * Règles de génération de cet enregistrement (pour la ligne de vente en cours) :
     * - Si l'article lié à la ligne de vente a un effet : Insertion de l'effet
     * - - Déclenchement = Vente_solde
     */
    private static List<LMBVenteEffet> getEffetsFromDocLine(LMBDocLineVente docLine) {
        List<LMBVenteEffet> res = new ArrayList<>();
        // A key of zero or below stops the method before any query, so the line gets no effects.
        long idArticle = docLine.getArticle().getKeyValue();
        long idVente = docLine.getIdDocument();

        if (idArticle <= 0) {
            return new ArrayList<>();
        }

        String query = "SELECT AE.*, AEA." + LMBArticleEffetAssocie.PRIMARY + " "
                + "FROM " + LMBArticleEffet.SQL_TABLE + " as AE ";

        // The article filter sits in the ON clause of an INNER JOIN, so it restricts the results
        // the same way a WHERE condition would. An effect associated twice with the same article
        // yields two result rows.
        query += "INNER JOIN " + LMBArticleEffetAssocie.SQL_TABLE + " as AEA ON " + "AEA." + LMBArticleEffet.PRIMARY + " = " + "AE." + LMBArticleEffet.PRIMARY + " ";
        query += "AND AEA." + LMBArticleEffetAssocie.ID_ARTICLE + " = " + idArticle + " ";

        query += "WHERE AE." + LMBArticleEffet.ACTIF + " = 1";

        List<HashMap<String, Object>> r = QueryExecutor.rawSelect(query);

        for (HashMap<String, Object> effet : r) {
            /*
             * Ajout d'autant d'enregistrement d'effet que de quantité d'articles (pour pouvoir être cumulé)
             */
            try {
                // intValue truncates the quantity: 3 gives three records, 2.5 gives two, and zero
                // or a negative value gives none. An exception is logged and ends the copies for
                // that effect only; the other effects still run.
                for(int q = 0, max = docLine.getQuantity().intValue(); q < max ; q++){
                    addVenteEffet(docLine, res, idVente, GetterUtil.getLong(effet, LMBArticleEffet.PRIMARY), GetterUtil.getString(effet, LMBArticleEffet.PARAMS));
                }
            } catch (Exception e) {
                Log_Dev.vente.e(LMBVenteEffet.class, "getEffetsFromDocLine", e);
            }
        }

        return res;
    }

    private static void addVenteEffet(LMBDocLineVente docLine, List<LMBVenteEffet> res, long idVente, long idEffet, String params){
        LMBVenteEffet venteEffet = new LMBVenteEffet();
        venteEffet.setData(ID_VENTE, idVente);
        venteEffet.setData(ID_VENTE_CONTENU, docLine.getKeyValue());
        // The uuid column name comes from the line itself, so the record stores the line's uuid
        // under the same column.
        venteEffet.setData(docLine.getUuidCol(), docLine.getLmUuid());
        venteEffet.setData(ID_ARTICLE_EFFET, idEffet);
        venteEffet.setData("params", params);

        // Every generated record is triggered on vente_solde, whatever the association says.
        venteEffet.setData(DECLENCHEMENT, LMBArticleEffetAssocie.Declenchement.vente_solde.name());

        // Each copy resolves the type again through a database query on the effect id.
        verifier(docLine, venteEffet, idEffet, params);

        res.add(venteEffet);
    }

    private static void verifier(LMBDocLine docLine, LMBVenteEffet venteEffet, long idEffet, String params) {
        LMBArticleEffet.Type effet = LMBArticleEffet.Type.get(idEffet);
        JSONObject check;

        // An effect id whose effet_type does not map to a constant produces a check holding a
        // single error in an "errors" array.
        if(effet == null){
            check = new JSONObject();
            JSONArray errors = new JSONArray();
            errors.put("L'identifiant du type effet est incorrect");
            Utils.JSONUtils.put(check, "errors", errors);
        }else {
            check = effet.verifier(Utils.JSONUtils.getJSONObject(params), docLine).toJSON();
        }

        // The check is stored as a string under "check", which is not one of the names getDBModel
        // lists.
        venteEffet.setData("check", check.toString());
    }

    /**
     * Enregistre les effets liés à l'article de la {@link LMBDocLineVente}
     */
    public static void onArticleAdded(LMBDocLineVente docLine) {
        List<LMBVenteEffet> effets = getEffetsFromDocLine(docLine);
        for (LMBVenteEffet effet : effets) {
            QueryExecutor.insert(effet);
        }
    }


    public static void onArticleUpdated(LMBDocLineVente docLine) {
        // Removal comes first so that regeneration does not duplicate rows. Any status already
        // reached by the old rows is lost, since the new ones start as not_applied.
        onArticleRemoved(docLine);
        onArticleAdded(docLine);
    }

    /**
     * Suppression du VenteEffet liés à la ligne de vente
     */
    public static void onArticleRemoved(LMBDocLineVente docLine) {
        // Deletes every row for the line, whatever its trigger or status.
        QueryExecutor.rawQuery("DELETE FROM " + SQL_TABLE + " WHERE " + ID_VENTE_CONTENU + " = " + docLine.getKeyValue());
    }

    public static void declencher(final LMBArticleEffetAssocie.Declenchement declenchement, final LMDocument document, ArticlesEffetsProcess.ListenerArticlesEffets listener) {

        new ArticlesEffetsProcess(document, listener) {

            @Override
            protected List<HashMap<String, Object>> getEffects() {
                // Only rows of this sale that are still not_applied for the given trigger are
                // handed to the process.
                return LMBVenteEffet.getEffects(declenchement, document, ArticlesEffetsProcess.Statut.not_applied);
            }

            @Override
            protected String getPrimaryKey() {
                return LMBVenteEffet.PRIMARY;
            }

            @Override
            protected String getSqlTable() {
                return LMBVenteEffet.SQL_TABLE;
            }
        };
    }

    public static List<HashMap<String, Object>> getEffects(final LMBArticleEffetAssocie.Declenchement declenchement, final LMDocument document, final ArticlesEffetsProcess.Statut statut) {
        return QueryExecutor.rawSelect("SELECT *" + "FROM " + SQL_TABLE + " " + getWhere(declenchement, document, statut));
    }

    public static String getWhere(LMBArticleEffetAssocie.Declenchement declenchement, LMDocument document, ArticlesEffetsProcess.Statut statut) {
        // For example, vente_solde, a document with key 42 and not_applied give: WHERE
        // declenchement = 'vente_solde' AND id_vente = 42 AND statut = 'not_applied', with a
        // trailing space.
        String query = "WHERE " + DECLENCHEMENT + " = " + DatabaseUtils.sqlEscapeString(declenchement.name()) + " ";
        query += "AND " + ID_VENTE + " = " + document.getKeyValue() + " ";
        query += "AND " + "statut" + " = " + DatabaseUtils.sqlEscapeString(statut.name()) + " ";
        return query;
    }
}
