/*
 * Represents a supplier-order line stored in achats_cdf_contenu, built from raw values, from JSON
 * or from an Android Parcel. Its details field holds a JSON array with one entry per reception,
 * using the keys in DetailImpactingRcp. getDetailImpactingRcpAsArray parses that array, and the id
 * helpers walk it to find the receptions that touch this line. The parent order is either held in
 * docFournisseur or loaded by idDocFournisseur when asked for.
 */
package fr.zalritia.core.model.docFournisseur;

import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;

import fr.zalritia.core.database.QueryExecutor;
import fr.zalritia.core.database.UIFront;
import fr.zalritia.core.database.query.LMBSimpleSelectById;
import fr.zalritia.core.database.query.LMBSimpleSelectByIds;
import fr.zalritia.core.model.articles.LMBArticle;
import fr.zalritia.core.model.document.LMBCommande;
import fr.zalritia.core.utils.GetterUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LMBCmdFournisseurLine extends LMDocFournisseurLine {

    public static final String SQL_TABLE = "achats_cdf_contenu";
    public static final String PRIMARY = "id_cdf_contenu";
    public static final String ID_COMMANDE_FOURNISSEUR = "id_cdf";
    public static final String QTE_COMMANDEE = "qte_commandee";
    public static final String DETAILS = "detail_reception";

    public LMBCmdFournisseurLine(LMDocFournisseur commandeFournisseur, LMBArticle article) {
        // A new line defaults to quantity 1, nothing received and the article's purchase price.
        super(commandeFournisseur, article, article.getPaHT(), BigDecimal.ONE, BigDecimal.ZERO);
    }


    public LMBCmdFournisseurLine(LMDocFournisseur commandeFournisseur, LMBArticle article, BigDecimal qte) {
        // Same defaults as above, except that the caller chooses the quantity.
        super(commandeFournisseur, article, article.getPaHT(), qte, BigDecimal.ZERO);
    }

    public LMBCmdFournisseurLine(LMDocFournisseur commandeFournisseur, LMBArticle article, BigDecimal pa_ht, BigDecimal qte, BigDecimal qteReceptionnee, int lineNb, String details) {
        super(commandeFournisseur, article, pa_ht, qte, qteReceptionnee, lineNb, details);
    }

    public LMBCmdFournisseurLine(JSONObject json) {
        super(json);
    }

    protected LMBCmdFournisseurLine(Parcel in) {
        super(in);
    }

    /**
     * Android rebuilds lines from a Parcel through this CREATOR, which delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<LMBCmdFournisseurLine> CREATOR = new Parcelable.Creator<LMBCmdFournisseurLine>() {
        @Override
        public LMBCmdFournisseurLine createFromParcel(Parcel source) {
            return new LMBCmdFournisseurLine(source);
        }

        @Override
        public LMBCmdFournisseurLine[] newArray(int size) {
            return new LMBCmdFournisseurLine[size];
        }
    };

    @Override
    public LMDocFournisseur getDocFournisseurRelated() {
        // When no order object is held, it is fetched by idDocFournisseur on every call, because
        // the result is not stored back.
        if(docFournisseur != null){
            return docFournisseur;
        } else {
            return UIFront.getById(new LMBSimpleSelectById(LMBCommandeFournisseur.class, idDocFournisseur));
        }
    }

    @Override
    public String getSqlTableName() {
        return SQL_TABLE;
    }

    @Override
    public String getTableName() {
        return SQL_TABLE;
    }

    @Override
    public long getKeyValue() {
        return id;
    }

    @Override
    public String getKeyName() {
        return PRIMARY;
    }

    @Override
    public String getDocFournisseurKeyName() {
        return ID_COMMANDE_FOURNISSEUR;
    }

    @Override
    public String getQteCommandeColName() {
        return QTE_COMMANDEE;
    }

    @Override
    public String getDetailColName() {
        return DETAILS;
    }

    /**
     * Renvoie les réceptions impactant cette ligne de commande
     */
    public List<LMBReceptionFournisseur> getImpactingReceptions() {
        // Loads only the receptions that actually received some quantity, as selected by
        // getImpactingReceptionsIds.
        return UIFront.getByIds(new LMBSimpleSelectByIds(LMBReceptionFournisseur.class, getImpactingReceptionsIds()));
    }

    /**
     * Récupèrer la liste des ids des receptions associées à cette ligne de commande
     * @return List<Long>
     */
    @Override
    public List<Long> getRelatedsDocIds(){
        // Collects the id of every entry, including entries with zero quantity. An entry that is
        // not a JSON object is skipped after its stack trace is printed, and the loop continues.
        List<Long> receptionsEnAttente = new ArrayList<>();
        JSONArray jArray = getDetailImpactingRcpAsArray();
        for(int i=0; i<jArray.length(); i++){
            try {
                JSONObject detailRcp = jArray.getJSONObject(i);
                long idRcpF = GetterUtil.getLong(detailRcp, DetailImpactingRcp.idRcpF);
                receptionsEnAttente.add(idRcpF);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return receptionsEnAttente;
    }

    /**
     * Récupèrer la liste des ids des receptions associées à cette ligne de commande
     * ayant une quantité reçue non nulle
     * @return List<Long>
     */
    public List<Long> getImpactingReceptionsIds() {
        List<Long> receptionsEnAttente = new ArrayList<>();
        JSONArray jArray = getDetailImpactingRcpAsArray();
        for(int i=0; i<jArray.length(); i++){
            try {
                JSONObject detailRcp = jArray.getJSONObject(i);
                long idRcpF = GetterUtil.getLong(detailRcp, DetailImpactingRcp.idRcpF);
                BigDecimal qteRecue = GetterUtil.getBigDecimal(detailRcp, DetailImpactingRcp.recue);
                // Keeps an entry only if its id is positive and its quantity is non-zero. For
                // example, [{id_rcpF:5, qte_recue:0}, {id_rcpF:7, qte_recue:2}] yields [7].
                if(idRcpF > 0 && qteRecue.compareTo(BigDecimal.ZERO) != 0){
                    receptionsEnAttente.add(idRcpF);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return receptionsEnAttente;
    }

    public float requestQteRestanteInCommandesForArticle(){
        // The sum starts at zero, so an article with no matching customer order lines returns 0.
        float qteRestante = 0f;

        // Reads the undelivered quantity (qte minus qte_livree) of customer orders for this
        // article, leaving out cancelled and processed orders. The quantities of all rows are
        // summed.
        String query = "SELECT commandes_contenu.qte - commandes_contenu.qte_livree AS qteRestante" +
                " FROM commandes, commandes_contenu, articles" +
                " WHERE commandes.id_commande = commandes_contenu.id_commande" +
                " AND commandes_contenu.id_article = articles.id_article" +
                " AND articles.id_article = " + getArticle().getKeyValue() + // requeter les articles liés
                " AND commande_statut != " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.annulee.toString()) +
                " AND commande_statut != " + DatabaseUtils.sqlEscapeString(LMBCommande.CmdStatus.traitee.toString());
        List<HashMap<String, Object>> mapList = QueryExecutor.rawSelect(query);
        for(HashMap<String, Object> map : mapList){
            // Each row's value is cast to Float and unboxed before it is added to the running
            // total.
            qteRestante += (float) map.get("qteRestante");
        }

        return qteRestante;
    }

    /**
     * Key names used inside each JSON entry of the details array.
     */
    public static class DetailImpactingRcp{
        static String idRcpF = "id_rcpF";
        static String recue = "qte_recue";
    }

    public JSONArray getDetailImpactingRcpAsArray(){
        JSONArray array;
        try{
            // A null details string and an unparseable one both give an empty array, so callers
            // loop zero times instead of throwing.
            array = this.details != null ? new JSONArray(this.details) : new JSONArray();
        } catch (JSONException e){
            array = new JSONArray();
        }
        return array;
    }
}
